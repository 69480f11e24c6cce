package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import geom.DoublePoint3;

/** Converted point clouds for the worker tests: one octree node holding the scan of a straight pipe along x. */
final class PipeClouds {

	private PipeClouds() {
	}

	/** A pipe of the radius around the x axis from x0 to x1, a ring of 72 points every 5 mm. */
	static ChainData pipeAlongX(Campaign campaign, double radius, double x0, double x1) {
		Sizer layout = ConverterBase.convert(AccessMode.create(true, 0, false, 4), 0, AccessMode.DEFAULT)[0];
		BoundingBox2 box = new BoundingBox2();
		box.include(-1, -1, -1);
		box.include(1, 1, 1);
		CachedShape root = Node8.create();
		root.setBoundingBox(box);
		root.setSource(layout);
		root.setData(pipe(layout, radius, x0, x1));
		ChainData cloud = new ChainData(root);
		root.setSurface(cloud);
		cloud.setCampaign(campaign);
		return cloud;
	}

	/** A campaign in the folder whose converted cloud, saved in its tree folder as an import saves it, is that pipe. */
	static Campaign savedPipeCampaign(Path dir, double radius, double x0, double x1) throws IOException {
		Campaign campaign = new Campaign("test", dir, false);
		RunSettings settings = RunSettings.defaults();
		settings.basePath = Path.of(campaign.getTreeFolder());
		ImportTask tree = new ImportTask(new BoundingBox2(new DoublePoint3(-1, -1, -1), new DoublePoint3(1, 1, 1)), settings);
		Node8 root = (Node8) tree.getShape();
		root.setPath(Files.createDirectories(settings.basePath).resolve(FileFormat.FORMAT_POINT_CLOUD_DEFAULT.getFileName()));
		root.addPending(pipe(settings.tree, radius, x0, x1));
		root.load();
		Document2<ImportTask> document = new Document2<>(ImportTask.class, settings.basePath, settings);
		document.setResult(tree);
		document.save();
		return campaign;
	}

	private static byte[] pipe(Sizer layout, double radius, double x0, double x1) {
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
		return bytes.array();
	}
}
