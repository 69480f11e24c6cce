package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * What a campaign hands the entries of a scene file to when a model is read into another scene (SceneLoader with
 * embedded options): each entry read goes to the exporter instead of into the document (see {@link Campaign#getExporter}).
 */
public interface EntryExporter {

	/**
	 * Exports one entry read from a scene file.
	 *
	 * @param entry        the item read
	 * @param sink         the builder of the document the entry was read for
	 * @param format       the format the entry is written in
	 * @param standalone   whether the model is read on its own rather than into another scene
	 * @param depth        the entry's depth in its tree
	 * @param outputFolder the folder the export goes to
	 * @param files        the zip entries the read scenes' resources come from, by name (null: none)
	 */
	void export(Node7 entry, ElementBuilder sink, Format2 format, boolean standalone, int depth, File outputFolder,
			Map<String, List<ZipEntryPath>> files) throws IOException;
}
