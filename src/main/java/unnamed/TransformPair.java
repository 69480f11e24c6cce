/*
 * Holds two Matrix4 values, first and second, both null until assigned.
 */
package unnamed;

import geom.Matrix4;

public class TransformPair {
    public Matrix4 first = null;
    public Matrix4 second = null;
}
