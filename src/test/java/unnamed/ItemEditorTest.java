package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Window;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JTable;
import java.awt.Component;
import java.awt.Container;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The options window's edit of an action document opens the item picker, whose confirmed row becomes the action's pair. */
class ItemEditorTest {

    @Test
    void editingAnActionOpensThePickerOfItsPair() {
        new App2();
        new App();
        Action2 action = new Action2();
        Pair<Node7, MapObject> second = new Pair<>(null, new MapObject());
        action.setPairs(List.of(new Pair<>(null, new MapObject()), second));

        Timer timer = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ItemPickerDialog picker && picker.isShowing()) {
                    findTable(picker).setRowSelectionInterval(1, 1);
                    picker.confirm();
                }
            }
        });
        timer.start();
        new ItemEditor().editDocument(action, null); // returns once the modal picker is closed
        timer.stop();

        assertSame(second, action.getSelectedPair());
    }

    private static JTable findTable(Container c) {
        for (Component child : c.getComponents()) {
            JTable table = child instanceof JTable t ? t : child instanceof Container box ? findTable(box) : null;
            if (table != null)
                return table;
        }
        return null;
    }
}
