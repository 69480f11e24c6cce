package unnamed;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * A row of the batch conversion table ({@link RowTableModel}): a scan or image file to convert, with its colour mode,
 * the format and bit depth of its data, its index and title, and the progress, message and status the table shows
 * while ImageTiler converts it.
 */
public class FileEntry2 {

	/** Switches of the obfuscated control flow of the readers (ValueGrid): the real flow takes flag 0, altFlag not 0. */
	private static int flag;
	private static int altFlag = 1;

	private final RowTableModel tableModel;
	private final File file;
	private final ColorMode colorMode;
	private final String binFormat;
	private final int bits;
	private final int index;
	private final String title;
	private int progress;
	private String message;
	private String status;

	/**
	 * tableModel may be null; the entry then keeps progress and message, but no row is redrawn.
	 */
	public FileEntry2(RowTableModel tableModel, File file, ColorMode colorMode, String binFormat, int bits, int index,
			String title) {
		this.tableModel = tableModel;
		this.file = file;
		this.colorMode = colorMode;
		this.binFormat = binFormat;
		this.bits = bits;
		this.index = index;
		this.title = title;
	}

	public static int getFlag() {
		return flag;
	}

	public static int getAltFlag() {
		return altFlag;
	}

	public File getFile() {
		return file;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public ColorMode getColorMode() {
		return colorMode;
	}

	public ColorMode getColor() {
		return colorMode;
	}

	/** The file's name without its extension. */
	public String getBaseName() {
		return FilenameUtils.getBaseName(file.getName());
	}

	/** The kind of the file by its extension; null for a file of no known kind. */
	public FileKind getKind() {
		// Only "e57" is recognised, in any case, so "SCAN.E57" counts too. Any other extension, or
		// none, gives null. A new FileKind needs its own check here.
		return "e57".equalsIgnoreCase(FilenameUtils.getExtension(file.getName())) ? FileKind.e57 : null;
	}

	/** The image format of the file (the tiles made from it are written in it). */
	public ImageFormat getFormat() {
		return ImageFormat.fromFile(file);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Progress and message changes redraw the row. A status change (setStatus) does not, so it
		// shows only with the next redraw.
		showChange();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		showChange();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** Has the table show the entry's row anew. */
	private void showChange() {
		if (tableModel != null && tableModel.getModel2() != null) {
			// FileEntry2 does not override equals, so this finds this very object. An entry not
			// (or no longer) in the table gives -1 and fires nothing.
			int row = tableModel.getModel2().getRows().indexOf(this);
			if (row >= 0) {
				// The row state is set before the update event, so the repaint sees the new state.
				tableModel.setRowState(this);
				tableModel.fireRowsUpdated(row, row);
			}
		}
	}
}
