/*
 * A serializable 3D data result that carries a URL, raw byte content and a request parameter
 * object.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 三维数据获取结果
 */
public class RealspaceDataResult implements Serializable {
	private static final long serialVersionUID = 6642380290941453177L;
	public String dataUrl;
	public byte[] dataContent;
	public RealspaceDataParam dataParam;
}
