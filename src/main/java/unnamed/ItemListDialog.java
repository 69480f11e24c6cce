/*
 * Shows the session's combo items in a scrollable list and, beside it, an editor panel for
 * whichever item is selected. Selecting an entry rebuilds that panel through EditorFactory. A
 * right-click menu can activate the selected item, push it into the session selection, or remove
 * it from the AppContext3 instance. The list, the current panel and the item it edits are shared
 * state, and they are kept consistent by routing every selection change through refreshDetail.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ItemListDialog extends JDialog implements KeyMatcher {
    private static final long serialVersionUID = 1L;
    JList<Item2> list;
    /**
     * The editor component now in the content pane; it is kept so it can be removed before the
     * next one is added, otherwise panels would pile up in the layout.
     */
    private JComponent detailPanel;
    // the item whose editor panel is currently shown
    private EvalContext selectedEditor;

    public ItemListDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        String[] $ = strings;

        Container contentPane = getContentPane();
        String val = $[4];
            // The layout, column and row constraints come from the string table, in MigLayout's
            // argument order.
            var layout = new MigLayout("", val, $[1]);
        contentPane.setLayout(layout);
        list = new JList<>();
        JScrollPane pane = new JScrollPane(list);
        getContentPane().add(pane, $[7]);
        list.setCellRenderer(new ItemRenderer2());
        // The listener is added before reloadList runs, so the initial selection made there
        // already builds an editor panel.
        list.addListSelectionListener(e -> refreshDetail());
        list.addMouseListener(new MouseHandler(this));

        setPreferredSize(new Dimension(600, 600));
        reloadList();
        setLocationRelativeTo(frame);
    }
    
    /**
     * The selected item is read once, when the menu is built, so every action works on that item,
     * which is null when nothing is selected; the method always reports the event as handled.
     */
    protected final boolean showContextMenu(MouseEvent e) {
        Item2 x = list.getSelectedValue();
        String[] $ = strings;
        String val1 = $[9];
            ActionProperty activate = new ActionProperty(new Message2(val1), false, $[3], () -> activate(x));
        String val2 = $[5];
            ActionProperty refresh = new ActionProperty(new Message2(val2), true, $[6], () -> refreshItem(x));
        List<ActionProperty> menuItems = new ArrayList<>();
        menuItems.add(activate);
        menuItems.add(refresh);
        // Removal is offered only for TrashableLabel items, and it goes to the AppContext3
        // instance rather than to this list's model.
        if (x instanceof TrashableLabel k) {
            String text = $[0];
                ActionProperty remove = new ActionProperty(new Message2(text), false, $[2], () -> AppContext3.getInstance().remove(k));
            menuItems.add(remove);
        }
        ActionHandler actions = ActionHandler.create(menuItems);
        new MenuContext(list, actions, e.getPoint(), false).show();
        return true;
    }

    /** override to handle 'activate' event specifically */
    protected void activate(Item2 x) {
        // TrashableLabel items are activated through Library with their own target, while ItemNode
        // items go through TrashableLabel; any other item is not activated, but the list's
        // selection is still written to the session.
        var environment = AppContext5.getInstance().getEnvironment();
        if (x instanceof TrashableLabel k) {
            Library.activate(k, environment, k.getTarget());
        } else if (x instanceof ItemNode) {
            TrashableLabel.activate((ItemNode) x, environment);
        }
        applySelection();
    }

    /**
     * When the dialog is modal, setVisible blocks until the dialog is hidden, so the dialog stays
     * registered with AppContext3 for as long as it is open.
     */
    public void showDialog() {
        AppContext3.getInstance().register(this);
        setVisible(true);
        AppContext3.getInstance().unregister(this);
    }
    
	/**
	 * setModel clears the selection, so the previously selected item is captured first and
	 * selected again afterwards; if it is no longer in the new list, setSelectedValue leaves
	 * nothing selected.
	 */
	void reloadList() {
        Item2 selected = null;
        if (!list.isSelectionEmpty())
            selected = list.getSelectedValue();
        ItemNode node = Session.getSelection().getNode();

        Item2[] array = Session.getAllComboItems(true);
        DefaultListModel<Item2> model = new DefaultListModel<>();

        for (Item2 k : array) {
            model.addElement(k);
        }
        list.setModel(model);

        // With no earlier selection, the first entry equal to the session's current node is
        // selected. For example, if it matches entry 3, index 3 is selected and the loop stops.
        if (selected == null) {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (!node.equals(list.getModel().getElementAt(i)))
                    continue;
                list.setSelectedIndex(i);
                break;
            }
        } else {
            list.setSelectedValue(selected, false);
        }
    }

    private void showSelectedDetail() {
        // The editor is rebuilt only when the selection changes to a different item; a cleared
        // selection leaves the last panel in place.
        EvalContext eval = list.getSelectedValue();
        if (selectedEditor == eval || eval == null)
            return;
        Container contentPanel = getContentPane();
        // remove the previous editor panel
        if (detailPanel != null) {
            contentPanel.remove(detailPanel);
        }
        selectedEditor = eval;

        detailPanel = EditorFactory.createEditor(selectedEditor);
        // add new editor panel
        contentPanel.add(detailPanel, strings[8]);

		// pack resizes the window to fit the new panel; validate and repaint then lay it out and
		// draw it.
		pack();
		contentPanel.validate();
		contentPanel.repaint();

    }
    final void applySelection() {
        refreshItem(list.getSelectedValue());
    }
    private void refreshItem(Item2 x) {
        Session.getSelection().setItem(x);
        // updateUI reinstalls the list's UI delegate, so every cell is drawn again with the
        // changed session state.
        list.updateUI();
    }

    final void refreshDetail() {
        showSelectedDetail();
    }
    @Override
    public boolean matches(KeyEvent e) {
        // The dialog never claims a key event.
        return false;
    }
    public void reload() {
        reloadList();
        refreshDetail();
    }

    private static final String[] strings;

    // decodes the string table used by this dialog
    static {
        // Each chunk is XORed character by character with the key combined with one of seven masks
        // chosen by index % 7. For example, index 8 gives 8 % 7 = 1 and therefore mask 80. The
        // character after each chunk holds the next chunk's length.
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 37;
        int key = 22;
        boolean lastPart = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            // The increment skips the length character that ended the previous chunk.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 58;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // After the second block, decoding stops.
            if (lastPart) {
                break;
            }
            // the second block is decoded with another key
            data = "";
            dataLength = data.length();
            chunkLength = 17;
            key = 9;
            lastPart = true;
            pos = -1;
        }
        strings = decoded;
    }
}
