/*
 * Abstract contract for producing points from a size, a model-view transform, or two matrices and
 * an origin, each under a filter, with default PNG format, version 2 and color format constants.
 */
package app.resource;

import java.util.List;

import unnamed.Filter;
import unnamed.ImageFormat;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

public abstract class ImageCodec {

	public static final ImageFormat	DEFAULT_FORMAT	= ImageFormat.PNG;
	public static final int			VERSION			= 2;
	public static final ColorFormat	FORMAT			= ColorFormat.FORMAT_V1;

	public abstract DoublePoint3 load(DoubleVector3 size, Filter anyFilter);
	public abstract DoublePoint3 transform(Matrix4 modelView, DoubleVector3 size, Filter anyFilter);
	public abstract List<DoublePoint3> splitAll(Matrix4 modelViewA, Matrix4 modelMatrix, DoublePoint3 origin, Filter anyFilter);

}
