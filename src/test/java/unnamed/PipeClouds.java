package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import geom.DoublePoint3;

/** Converted point clouds for the worker tests: one octree node holding the scan of a straight pipe along x. */
final class PipeClouds {

	private PipeClouds() {
	}

	/** A pipe of the radius around the x axis from x0 to x1, a ring of 72 points every 5 mm. */
	static ChainData pipeAlongX(Campaign campaign, double radius, double x0, double x1) {
		// The layout in which the pipe's points are encoded and read back.
		Sizer layout = ConverterBase.convert(AccessMode.create(true, 0, false, 4), 0, AccessMode.DEFAULT)[0];
		BoundingBox2 box = new BoundingBox2();
		// The box spans -1..1 on every axis, and the pipes built here must lie inside it.
		box.include(-1, -1, -1);
		box.include(1, 1, 1);
		CachedShape root = Node8.create();
		root.setBoundingBox(box);
		root.setSource(layout);
		root.setData(pipe(layout, radius, x0, x1));
		// The node and the cloud point at each other: the cloud wraps the root, and the root's
		// surface is the cloud.
		ChainData cloud = new ChainData(root);
		root.setSurface(cloud);
		cloud.setCampaign(campaign);
		return cloud;
	}

	/** A campaign in the folder whose converted cloud, saved in its tree folder as an import saves it, is that pipe. */
	static Campaign savedPipeCampaign(Path dir, double radius, double x0, double x1) throws IOException {
		return savedCampaign(dir, layout -> pipe(layout, radius, x0, x1));
	}

	/**
	 * A campaign whose saved cloud is an L of two pipes of radius 0.1: along x from -0.5 to 0.5, then along y at
	 * x = -0.65 from y = -0.1 to 0.9.
	 */
	static Campaign savedElbowCampaign(Path dir) throws IOException {
		return savedCampaign(dir, layout -> {
			byte[] along = pipe(layout, 0.1, -0.5, 0.5);
			// Upright, so this leg runs along y from -0.1 to 0.9 at x = -0.65.
			byte[] up = pipe(layout, 0.1, -0.1, 0.9, true);
			// Both legs use the same layout, so joining their bytes gives one block of points.
			return ByteBuffer.allocate(along.length + up.length).put(along).put(up).array();
		});
	}

	private static Campaign savedCampaign(Path dir, Function<Sizer, byte[]> points) throws IOException {
		Campaign campaign = new Campaign("test", dir, false);
		RunSettings settings = RunSettings.defaults();
		// The tree goes into the campaign's tree folder, where an import saves it.
		settings.basePath = Path.of(campaign.getTreeFolder());
		ImportTask tree = new ImportTask(new BoundingBox2(new DoublePoint3(-1, -1, -1), new DoublePoint3(1, 1, 1)), settings);
		Node8 root = (Node8) tree.getShape();
		// The folder is created first because the campaign's tree folder may not exist yet.
		root.setPath(Files.createDirectories(settings.basePath).resolve(FileFormat.FORMAT_POINT_CLOUD_DEFAULT.getFileName()));
		// The points are encoded in the settings' tree layout, the one the saved file is written
		// with.
		root.addPending(points.apply(settings.tree));
		root.load();
		Document2<ImportTask> document = new Document2<>(ImportTask.class, settings.basePath, settings);
		document.setResult(tree);
		document.save();
		return campaign;
	}

	private static byte[] pipe(Sizer layout, double radius, double x0, double x1) {
		return pipe(layout, radius, x0, x1, false);
	}

	/** Upright: the pipe runs along y, from x0 to x1, at x = -0.65. */
	private static byte[] pipe(Sizer layout, double radius, double x0, double x1, boolean upright) {
		// There is a ring every 5 mm, with both ends included: a 1 m run gives 200 + 1 = 201
		// rings. Rounding keeps a quotient like 199.9999 from losing a ring.
		int rings = (int) Math.round((x1 - x0) / 0.005) + 1;
		// Each ring has 72 points of one stride each. The byte order must be the one the format
		// reads with.
		ByteBuffer bytes = ByteBuffer.allocate(rings * 72 * layout.getStride()).order(FileFormat.byteOrder);
		for (int i = 0; i < rings; i++) {
			for (int a = 0; a < 72; a++) {
				// The points are 5 degrees apart, and 72 × 5 = 360 makes a full ring.
				double angle = Math.toRadians(5 * a);
				MutableBasePoint point = new MutableBasePoint();
				double along = x0 + 0.005 * i;
				double across = radius * Math.cos(angle);
				// Upright swaps the roles: the ring's cosine offset goes on x around -0.65, and
				// the axis runs along y.
				point.setPosition((float) (upright ? -0.65 + across : along), (float) (upright ? along : across),
						(float) (radius * Math.sin(angle)));
				layout.write(bytes, point);
			}
		}
		return bytes.array();
	}
}
