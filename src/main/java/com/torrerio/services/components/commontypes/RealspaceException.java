/*
 * A checked exception for 3D data failures, built with a message and optionally a cause.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Function: 三维数据获取异常
 */
public class RealspaceException extends Exception {
	private static final long serialVersionUID = -4857237009645278134L;

	public RealspaceException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception reachable through getCause.
	 */
	public RealspaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
