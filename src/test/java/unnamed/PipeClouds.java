package unnamed;

import java.nio.ByteBuffer;

/** Converted point clouds for the worker tests: one octree node holding the scan of a straight pipe along x. */
final class PipeClouds {

	private PipeClouds() {
	}

	/** A pipe of the radius around the x axis from x0 to x1, a ring of 72 points every 5 mm. */
	static ChainData pipeAlongX(Campaign campaign, double radius, double x0, double x1) {
		Sizer layout = ConverterBase.convert(AccessMode.create(true, 0, false, 4), 0, AccessMode.DEFAULT)[0];
		int rings = (int) Math.round((x1 - x0) / 0.005) + 1;
		ByteBuffer bytes = ByteBuffer.allocate(rings * 72 * layout.getStride()).order(FileFormat.byteOrder);
		for (int i = 0; i < rings; i++) {
			for (int a = 0; a < 72; a++) {
				double angle = Math.toRadians(5 * a);
				MutableBasePoint point = new MutableBasePoint();
				point.setPosition((float) (x0 + 0.005 * i), (float) (radius * Math.cos(angle)),
						(float) (radius * Math.sin(angle)));
				layout.write(bytes, point);
			}
		}
		BoundingBox2 box = new BoundingBox2();
		box.include(-1, -1, -1);
		box.include(1, 1, 1);
		CachedShape root = Node8.create();
		root.setBoundingBox(box);
		root.setSource(layout);
		root.setData(bytes.array());
		ChainData cloud = new ChainData(root);
		root.setSurface(cloud);
		cloud.setCampaign(campaign);
		return cloud;
	}
}
