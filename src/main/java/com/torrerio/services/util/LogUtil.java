/*
 * Hands out slf4j cal10n localized loggers that all share one message conveyor, which is tied to
 * the JVM default locale when the class loads.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 日志辅助类
 */
public final class LogUtil {
	/**
	 * The locale is read only once, so later Locale.setDefault calls do not change the message
	 * language.
	 */
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

	private LogUtil() {
	}

	public static LocLogger getLocLogger(Class<?> clazz) {
		return loggerFactory.getLocLogger(clazz);
	}
}
