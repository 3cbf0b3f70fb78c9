// Stand-in for the GeoAPI 2 FactoryException GeoTools throws: GeoAPI 3 keeps it in org.opengis.util.
package org.opengis.referencing;

/**
 * Only the message-and-cause constructor exists here; GeoAPI 2's class also has others.
 */
public class FactoryException extends org.opengis.util.FactoryException {
    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
