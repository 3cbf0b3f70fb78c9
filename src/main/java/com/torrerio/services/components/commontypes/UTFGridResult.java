/*
 * Serializable UTFGrid tile content: rows of grid characters, the keys those characters index, and
 * attributes stored by key.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Map;

/**
 * @Function: UTFGrid 瓦片内容
 */
public class UTFGridResult implements Serializable {
	private static final long serialVersionUID = 1586013356254036716L;
	/**
	 * 每行一个字符串，每个字符对应 keys 中的一个键
	 */
	public String[] grid;
	public String[] keys;
	/**
	 * 键对应的要素属性
	 */
	public Map<String, Object> data;
}
