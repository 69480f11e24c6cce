package unnamed;

import java.nio.file.Path;

/** A media file attached to a node: an image ({@link ImageItem}) or a video ({@link VideoItem}). */
public abstract class MediaItem implements ListEntry {

	private final Path location;

	protected MediaItem(Path location) {
		this.location = location;
	}

	public Path getLocation() { return location; }

	public String getName() { return location.getFileName().toString(); }

	@Override
	public String getLabel() { return getName(); }

	/** @return the item for the file: a video for video extensions, an image otherwise */
	public static MediaItem of(Path file) {
		// The name is lower-cased in the ROOT locale, so "CLIP.MP4" matches like "clip.mp4".
		// Anything not matched, even a non-image, becomes an image item.
		String n = file.getFileName().toString().toLowerCase(java.util.Locale.ROOT);
		for (String ext : VideoItem.EXTENSIONS)
			if (n.endsWith(ext))
				return new VideoItem(file);
		return new ImageItem(file);
	}

	@Override
	public String toString() { return getName(); }
}
