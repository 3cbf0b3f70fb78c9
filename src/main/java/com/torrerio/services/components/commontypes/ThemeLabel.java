/*
 * A label theme whose constructor sets the inherited type to LABEL.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 标签专题图
 */
public class ThemeLabel extends Theme {
	private static final long serialVersionUID = 2705380218413371962L;

	public ThemeLabel() {
		this.type = ThemeType.LABEL;
	}
}
