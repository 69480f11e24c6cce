package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** A panel showing a table whose rows start with a byte code, in the columns of a {@link ByteColumnTableModel}. */
class ByteTablePanel extends JPanel {

    ByteTablePanel(Object[][] data, Object[] columnNames) {
        super(new BorderLayout());
        add(new JScrollPane(new JTable(new ByteColumnTableModel(this, data, columnNames))), BorderLayout.CENTER);
    }
}
