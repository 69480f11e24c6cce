package resource;

import java.util.Map;
import java.util.WeakHashMap;

import app.resource.FileImage;
import unnamed.CachedShape;

/** The cache entries of the point tiles' OpenCL buffers: one entry per tile, made when first asked for. */
public class MeshImages {

	public static final MeshImages REGISTRY = new MeshImages();

	/**
	 * Weak keys let a tile that is no longer used elsewhere drop its entry; the map is not
	 * thread-safe, hence the lock.
	 */
	private final Map<CachedShape, FileImage> images = new WeakHashMap<>();

	/** The entry of the tile's buffers (loaded on demand through it). */
	public synchronized FileImage imageFor(CachedShape shape) {
		return images.computeIfAbsent(shape, FileImage::of);
	}
}
