/*
 * Swaps user.home for a temporary folder before asking for the start directory, creates two
 * subfolders there and names only "beta" in the shared report. It then opens the dialog on the
 * event thread and checks the folder rows and their tick column, and that ticking "alpha" sticks.
 * The real user.home is put back in the finally block.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The folder choice: the subfolders of the start folder, ticked as the saved report names them, with tick boxes. */
class DirectorySelectionDialogTest {

	/**
	 * With skip 0, as used here, it returns the first match found depth first, or null when there
	 * is none.
	 */
	private static <T> T find(java.awt.Container c, Class<T> type, int skip) {
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child) && skip-- == 0)
				return type.cast(child);
			if (child instanceof java.awt.Container) {
				T found = find((java.awt.Container) child, type, skip);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void listsSubfoldersTickedFromReport(@TempDir Path home) throws Exception {
		String oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Path start = SystemInfo.get().getStartDirectory();
			Files.createDirectories(start.resolve("alpha"));
			Files.createDirectories(start.resolve("beta"));
			FileListPanel.report.names = new java.util.ArrayList<>(List.of("beta"));
			SwingUtilities.invokeAndWait(() -> {
				DirectorySelectionDialog dialog = new DirectorySelectionDialog();
				JTable table = find(dialog.getContentPane(), JTable.class, 0);
				// The table has three rows: the two subfolders at rows 1 and 2 plus row 0, whose
				// content is not checked.
				assertEquals(3, table.getRowCount());
				// The listing order of the subfolders is not fixed, so "alpha" is found at row 1
				// or 2 and "beta" is at the other one, 3 − alpha.
				int alpha = table.getValueAt(1, 1).equals("alpha") ? 1 : 2;
				assertEquals("beta", table.getValueAt(3 - alpha, 1));
				assertEquals(true, table.getValueAt(3 - alpha, 0));
				assertEquals(false, table.getValueAt(alpha, 0));
				table.setValueAt(true, alpha, 0);
				assertEquals(true, table.getValueAt(alpha, 0));
				assertEquals("alpha", table.getValueAt(alpha, 1));
				dialog.dispose();
			});
		} finally {
			// Restoring the property in finally keeps a failed assertion from leaving it pointed
			// at the temporary folder.
			System.setProperty("user.home", oldHome);
		}
	}
}
