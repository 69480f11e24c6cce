package unnamed;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Path;

/** Clicking the checked file's name in the results window opens the file with the system's program for it. */
public class PathClickListener extends MouseAdapter {

	private final ItemWindow window;
	private final CheckLookup lookup;

	public PathClickListener(ItemWindow window, CheckLookup lookup) {
		this.window = window;
		this.lookup = lookup;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Path path = lookup.getPath();
		// Without a path, or a desktop that can open files, the click does nothing and shows no
		// message.
		if (path == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
			return;
		try {
			Desktop.getDesktop().open(path.toFile());
		} catch (IOException | IllegalArgumentException ex) {
			Log.logger.error("Cannot open " + path + ": " + ex.getMessage());
			// The failure is logged and also shown in the window.
			window.setMessage(ex.getMessage());
		}
	}
}
