/*
 * Loads a resource bundle by base name and formats its messages with arguments; one shared
 * instance serves the commontypes bundle.
 */
package com.torrerio.services.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * 资源文件中的提示信息
 */
public class ResourceManager {
	/**
	 * Built when the class loads, so a missing bundle fails class initialisation.
	 */
	private static final ResourceManager commontypesResource = new ResourceManager(
			"com.torrerio.services.commontypes");
	private final ResourceBundle bundle;

	public ResourceManager(String baseName) {
		this.bundle = ResourceBundle.getBundle(baseName);
	}

	/**
	 * The text of the key, with its {0}, {1}... placeholders filled by MessageFormat.
	 */
	public String getMessage(String key, Object... args) {
		// An unknown key makes getString throw MissingResourceException; for example, the text {0}
		// not found with the argument roads gives roads not found.
		return MessageFormat.format(bundle.getString(key), args);
	}

	public static ResourceManager getCommontypesResource() {
		return commontypesResource;
	}
}
