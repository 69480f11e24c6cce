package unnamed;

import java.nio.file.Path;

import javafx.scene.media.Media;

/** A video file attached to a node, played through JavaFX's media player. */
public class VideoItem extends MediaItem {

	/** the file extensions taken as videos */
	static final String[] EXTENSIONS = { ".mp4", ".m4v", ".mov", ".flv", ".fxm", ".mp3", ".wav", ".aif", ".aiff" };

	public VideoItem(Path location) {
		super(location);
	}

	/** @return the JavaFX media of the file */
	public Media getMedia() {
		// Media takes a URI string, so the path goes through toUri. Each call makes a new Media.
		return new Media(getLocation().toUri().toString());
	}
}
