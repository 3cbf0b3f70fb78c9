package com.torrerio.services.components.commontypes;

/**
 * @Function: 三维数据相对路径的参照
 */
public enum RelativePathType {
	/**
	 * 相对于工作空间
	 */
	Workspace,
	/**
	 * 相对于数据配置文件
	 */
	Config
}
