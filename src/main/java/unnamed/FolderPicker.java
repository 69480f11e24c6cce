package unnamed;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Picks the source of an import (see {@link ImportDialog}): {@link #select} chooses what is picked (0 a file, 1 a
 * folder), {@link #open} asks for it and keeps it as the program's import source.
 */
public class FolderPicker {
	private final AppContext settings;
	/**
	 * Folders are picked until select is called.
	 */
	private int mode = JFileChooser.DIRECTORIES_ONLY;

	public FolderPicker(AppContext settings) {
		this.settings = settings;
	}

	/** What is picked: 0 a file, 1 a folder. */
	public FolderPicker select(int kind) {
		// Any kind other than 0 picks folders.
		mode = kind == 0 ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY;
		return this;
	}

	/** Asks for the source, starting at the present one; true when one was chosen and kept. */
	public boolean open() {
		File current = settings.getSourcePath().toFile();
		// Opens in the current source folder, or in the folder that holds the current source file.
		JFileChooser chooser = new JFileChooser(current.isDirectory() ? current : current.getParentFile());
		chooser.setFileSelectionMode(mode);
		// Cancel, an error or an empty selection keep the present source and return false.
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
			return false;
		settings.setSourcePath(chooser.getSelectedFile().toPath());
		return true;
	}
}
