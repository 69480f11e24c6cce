/*
 * Checks the copy menus by taking each menu out of the mouse listener it is attached to, clicking
 * its first item and reading the system clipboard as text. A plain text area copies its text
 * unchanged, while one given a prefix copies the prefix, a tab and the text. A table copies the
 * string form of the value that its row function returns for the selected row.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import geom.FloatPoint3;

class CopyMenuTest {
    /** The pop-up menu that a right-click on the component shows. */
    private static JPopupMenu menuOf(JComponent component, Class<?> listenerType) throws Exception {
        // Looks up the private field named "menu" by reflection on the first attached listener of
        // the requested type.
        for (MouseListener listener : component.getMouseListeners())
            if (listenerType.isInstance(listener)) {
                Field field = listenerType.getDeclaredField("menu");
                field.setAccessible(true);
                return (JPopupMenu) field.get(listener);
            }
        // Assertions.fail is generic in its return type, so it can stand as the method's result
        // when no listener matches.
        return fail("no menu attached");
    }

    private static String clipboard() throws Exception {
        // Reading the system clipboard needs a display; in a headless environment Toolkit throws
        // HeadlessException.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void copiesTextAreasWithTheirPrefixAndTheSelectedTableRow() throws Exception {
        JTextArea area = new JTextArea("line one\nline two");
        new CopyMenu(area, "copy", "");
        ((JMenuItem) menuOf(area, ComponentMouseListener.class).getComponent(0)).doClick();
        assertEquals("line one\nline two", clipboard());
        JTextArea labelled = new JTextArea("42");
        new CopyMenu(labelled, "copy", "Area");
        ((JMenuItem) menuOf(labelled, ComponentMouseListener.class).getComponent(0)).doClick();
        assertEquals("Area\t42", clipboard());

        FloatPoint3[] rows = { new FloatPoint3(1, 2, 3), new FloatPoint3(4, 5, 6) };
        JTable table = new JTable(2, 3);
        // The row function maps a row index to a point; with row 1 selected, the expected
        // clipboard text is rows[1]'s toString.
        CopyMenu.addTableMenu(table, row -> rows[row], "");
        table.setRowSelectionInterval(1, 1);
        ((JMenuItem) menuOf(table, TableMouseListener.class).getComponent(0)).doClick();
        assertEquals(String.valueOf(rows[1]), clipboard());
    }
}
