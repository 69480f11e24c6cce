package unnamed;

import geom.DoublePoint3;

/** The solid that bounds a {@link ClipVolume}: cloud points are counted as hits when it holds them. */
public interface VolumeShape {

	/** Whether the solid holds the point, the point being given in the campaign's frame. */
	boolean contains(DoublePoint3 point, Campaign frame);
}
