/*
 * Empty serializable type for machine-learning model details.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 机器学习模型信息
 */
public class MLModelDetailInfo implements Serializable {
	/**
	 * Fixed version id keeps older serialized instances readable.
	 */
	private static final long serialVersionUID = 3301470629218478245L;
}
