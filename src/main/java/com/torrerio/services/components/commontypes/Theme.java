/*
 * A serializable base for themes that holds only the theme type.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * @Function: 专题图
 */
public class Theme implements Serializable {
	private static final long serialVersionUID = -412860330958712546L;
	public ThemeType type;
}
