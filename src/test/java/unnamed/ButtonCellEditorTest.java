/*
 * Checks that ButtonCellEditor shows a button in column 1 and runs its action with the model row
 * of the clicked row as the action command, even after the view is sorted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** A button in a table column runs its action for the clicked row, given as the model row even when sorted. */
class ButtonCellEditorTest {

    @Test
    void clickingTheButtonOfASortedRowRunsTheActionWithItsModelRow() {
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{"b", "go"}, {"a", "go"}}, new Object[] {"name", "act"}));
        table.setAutoCreateRowSorter(true);
        // Sorting column 0 ascending puts "a", which is model row 1, at view row 0.
        table.getRowSorter().toggleSortOrder(0);
        List<String> commands = new ArrayList<>();
        new ButtonCellEditor(table, new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { commands.add(e.getActionCommand()); }
        }, 1);

        // Editing view row 0 puts the editor's button in place.
        table.editCellAt(0, 1);
        JButton button = (JButton) table.getEditorComponent();
        assertEquals("go", button.getText());
        button.doClick();
        // The command is the model row index as a string.
        assertEquals(List.of("1"), commands, "view row 0 ('a') is model row 1");
        // A click ends the edit.
        assertFalse(table.isEditing());
    }
}
