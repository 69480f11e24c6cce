/*
 * Registers itself at construction as the component's copy-only drop target and hands the File
 * entries of each dropped file list to the consumer. While a file list is dragged over the
 * component, it can wear the highlight border; leaving or dropping puts its earlier border back.
 * Other kinds of data are rejected, and a failed transfer is logged and reported as a failed drop.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Lets files be dropped on a component: hands the dropped files to a consumer. While files are dragged over it,
 * the component can show a highlight border.
 */
public class DropHandler extends DropTargetAdapter {
    private final JComponent component;
    private final Border highlight;
    private final boolean showHighlight;
    private final Consumer<File[]> consumer;
    private Border normal;

    public DropHandler(JComponent component, Consumer<File[]> consumer) {
        this(component, null, false, consumer);
    }

    /** Hands the path of each dropped file to the handler as text. */
    public DropHandler(JComponent component, StringHandler handler) {
        // Paths are handed one call per file, in list order.
        this(component, null, false, files -> {
            for (File file : files) {
                handler.handle(file.getPath());
            }
        });
    }

    public DropHandler(JComponent component, Border highlight, boolean showHighlight, Consumer<File[]> consumer) {
        this.component = component;
        this.highlight = highlight;
        // With a null border the highlight stays off whatever the flag says.
        this.showHighlight = showHighlight && highlight != null;
        this.consumer = consumer;
        // The true flag makes the target active at once.
        new DropTarget(component, DnDConstants.ACTION_COPY, this, true);
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrag();
            return;
        }
        if (showHighlight) {
            // Kept so restore can give back the component's own border.
            normal = component.getBorder();
            component.setBorder(highlight);
        }
    }

    @Override
    public void dragExit(DropTargetEvent event) {
        restore();
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        // Done first, so the border comes back even when the drop is rejected or fails.
        restore();
        if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.rejectDrop();
            return;
        }
        event.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            // Entries that are not File objects are left out, so the consumer may get an empty
            // array.
            File[] dropped = files.stream().filter(File.class::isInstance).map(File.class::cast).toArray(File[]::new);
            consumer.accept(dropped);
            event.dropComplete(true);
        } catch (Exception e) {
            Log.logger.warn("drop failed: " + e.getMessage());
            event.dropComplete(false);
        }
    }

    private void restore() {
        if (showHighlight) {
            component.setBorder(normal);
        }
    }
}
