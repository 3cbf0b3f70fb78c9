// Stand-in for GeoTools' DefaultCoordinateOperationFactory: only its LOGGER, here Apache SIS' coordinate-operation logger.
package org.geotools.referencing.operation;

import java.util.logging.Logger;

/**
 * LOGGER names the SIS logger rather than the GeoTools one, so level settings made on it reach
 * SIS.
 */
public final class DefaultCoordinateOperationFactory {
    // The name SIS keeps in its internal org.apache.sis.system.Loggers.COORDINATE_OPERATION.
    public static final Logger LOGGER = Logger.getLogger("org.apache.sis.referencing.operation");

    private DefaultCoordinateOperationFactory() {
    }
}
