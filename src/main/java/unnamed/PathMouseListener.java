/*
 * Drags one fixed file out of whatever component this listener is attached to. A press resets the
 * state and registers the listener for that component's motion events, the first drag of the press
 * gives the component a FileExport handler and starts the export, and the release ends it. The
 * dragging flag keeps it to one export per press, and the window shows a hand cursor until the
 * release or the next press.
 */
package unnamed;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Lets the user drag a file out of the program: dragging from the component hands the file to the drop
 * target (a file manager, another program) as a file list. The window shows the drag cursor meanwhile.
 */
class PathMouseListener extends MouseAdapter {
    private final Path path;
    private final Component window;
    private boolean dragging;

    PathMouseListener(Path path, Component window) {
        this.path = path;
        this.window = window;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A TransferHandler can only be set on a JComponent. Later drag events of the same press
        // return here because the flag is already set.
        if (dragging || !(e.getComponent() instanceof JComponent source)) {
            return;
        }
        dragging = true;
        window.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        source.setTransferHandler(new FileExport(path));
        source.getTransferHandler().exportAsDrag(source, e, TransferHandler.COPY);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragging = false;
        window.setCursor(Cursor.getDefaultCursor());
    }

    @Override
    public void mousePressed(MouseEvent e) {
        dragging = false;
        window.setCursor(Cursor.getDefaultCursor());
        // Removing before adding keeps repeated presses from stacking duplicate registrations,
        // which would run mouseDragged several times per event.
        e.getComponent().removeMouseMotionListener(this);
        e.getComponent().addMouseMotionListener(this);
    }

    /** Hands the file over as a file list. */
    private static final class FileExport extends TransferHandler {
        private final Path path;

        FileExport(Path path) {
            this.path = path;
        }

        @Override
        public int getSourceActions(JComponent c) {
            // Only copying is offered, so a drop target cannot move the file away.
            return COPY;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            List<File> files = List.of(path.toFile());
            return new Transferable() {
                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.javaFileListFlavor.equals(flavor);
                }

                @Override
                public Object getTransferData(DataFlavor flavor) {
                    return files;
                }
            };
        }
    }
}
