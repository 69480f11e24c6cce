package unnamed;

/**
 * The content a point-cloud project document holds (its converted point layers). {@link SettingsBase}
 * layers are project content; tools test it for the concrete kind they need (e.g. an {@link Indexer}).
 */
public interface ProjectContent {
	/** Whether the content is loaded and may be shown. */
	boolean isEnabled();
}
