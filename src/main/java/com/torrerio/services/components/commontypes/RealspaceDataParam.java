/*
 * A serializable request for 3D data: the find mode, a data name, a relative path with its
 * reference, and a compression choice.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 三维数据获取参数
 */
public class RealspaceDataParam implements Serializable {
	private static final long serialVersionUID = -2295398532962151658L;
	public DataFindType dataFindType;
	public String dataName;
	public String relativePath;
	public RelativePathType relativePathType;
	public CompressType compressType;
}
