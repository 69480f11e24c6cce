package unnamed;

/** A volume that clips a point cloud: the cloud's nodes and points are kept or dropped by whether they lie in it. */
public interface ClipVolume {

	/** The solid that bounds the volume, or null. */
	VolumeShape getShape();

	/** Whether the volume meets the box, the box being given in the campaign's frame. */
	boolean intersects(BoundingBox2 box, Campaign frame);
}
