/*
 * Checks the import dialog's folder filter. Shared files in folders named alpha and beta are added
 * to the file list panel. After the all-folders box and the filter-by-name box are switched on,
 * typing a folder name into the filter field narrows the list to the file in that folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job: the import dialog lists the shared files and narrows the list to the folders whose name the filter matches. */
class ImportDialogTest {

	/**
	 * Searches a container's children depth first for the component of the given type that comes
	 * after skip[0] earlier matches. The one-element array is shared across the recursion, so the
	 * count carries into nested containers. Null is returned when there are too few matches.
	 */
	private static <T> T find(Container c, Class<T> type, int[] skip) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child) && skip[0]-- == 0)
				return type.cast(child);
			if (child instanceof Container inner) {
				T found = find(inner, type, skip);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void theFilterFieldNarrowsTheListByFolder(@TempDir Path folder) throws Exception {
		AppContext3 context = new AppContext3();
		new AppContext5(null, null);
		FileListPanel list = context.getFileListPanel();
		for (String name : new String[] {"alpha", "beta"}) {
			Path file = Files.createDirectories(folder.resolve(name)).resolve("plan.myp");
			list.addFile(new FileEntry(Files.writeString(file, ""), ItemKind.Subscriptions));
		}
		// The dialog is built and used on the event thread, and each row count is checked there
		// right after the change it follows.
		SwingUtilities.invokeAndWait(() -> {
			ImportDialog dialog = new ImportDialog(context);
			find(dialog.getContentPane(), JCheckBox.class, new int[] {0}).doClick(); // all folders, not the chosen ones
			find(dialog.getContentPane(), JCheckBox.class, new int[] {1}).doClick(); // filter by name
			assertEquals(2, list.table.getRowCount());
			// Text field index 1 is the one that filters: typing "beta" leaves a single row.
			find(dialog.getContentPane(), JTextField.class, new int[] {1}).setText("beta");
			assertEquals(1, list.table.getRowCount());
			// The name column is expected to hold the folder path of the file.
			assertEquals(folder.resolve("beta").toString(), list.table.getValueAt(0, FileColumn2.nameColumn.getIndex()));
			dialog.dispose();
		});
	}
}
