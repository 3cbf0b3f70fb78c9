/*
 * An empty serializable options holder; MapParameter copies share one instance of it.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 压盖显示选项
 */
public class OverlapDisplayedOptions implements Serializable {
	private static final long serialVersionUID = -4190392618845730315L;
}
