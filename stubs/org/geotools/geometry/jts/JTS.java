// Stand-in for GeoTools' JTS utilities: only transform(Geometry, MathTransform), done with an Apache SIS transform.
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {
    private JTS() {
    }

    public static Geometry transform(Geometry geometry, MathTransform transform)
            throws MismatchedDimensionException, TransformException {
        // This stub rejects any transform that is not 2D to 2D and changes only X and Y, whereas
        // GeoTools' version also handles transforms of other dimensions.
        if (transform.getSourceDimensions() != 2 || transform.getTargetDimensions() != 2) {
            throw new MismatchedDimensionException("Not a two-dimensional transform: " + transform);
        }
        Geometry copy = geometry.copy();
        TransformException[] failure = new TransformException[1];
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence sequence, int i) {
                double[] point = {sequence.getX(i), sequence.getY(i)};
                try {
                    transform.transform(point, 0, point, 0, 1);
                } catch (TransformException e) {
                    failure[0] = e;
                    return;
                }
                sequence.setOrdinate(i, CoordinateSequence.X, point[0]);
                sequence.setOrdinate(i, CoordinateSequence.Y, point[1]);
            }

            @Override
            public boolean isDone() {
                return failure[0] != null;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return copy;
    }
}
