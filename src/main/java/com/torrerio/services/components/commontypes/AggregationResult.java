/*
 * An empty serializable result holder that carries only its serialization version.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 聚合统计结果
 */
public class AggregationResult implements Serializable {
	private static final long serialVersionUID = -6116430766339183839L;
}
