package unnamed;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

/**
 * The base class of table editors which display the values of a {@link ListItem item} in a table view.
 */
public abstract class TableEditor extends ComponentBinding<TableRow> {

    private static final String[] texts;

    /**
     * The root panel that holds the scroll pane of the table
     */
    protected JPanel panel;
    /**
     * The main table that is shown to the user
     */
    protected JTable table;

    /**
     * The scrollpane that contains the table
     */
    protected JScrollPane scrollPane;

    static {
        // Decodes the string table of this class.
        int[] key = {85, 108, 111, 51, 83, 5, 15};
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\r';
        int position = -1;
        int seed = 47;
        boolean lastBlock = false;
        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ key[index % key.length]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0013';
            position = -1;
            seed = 102;
            lastBlock = true;
        }
        texts = decoded;
    }

    /**
     * Constructs a new editor with the given {@link ListItem}
     *
     * @param item the representation of a container that holds the values to be displayed
     */
    protected TableEditor(ListItem item) {
        super(item);
    }


    @Override
    protected ListItem getContext() {
        return (ListItem) context;
    }

    @Override
    protected JComponent createComponent() {
        try {
            if (panel == null) {
                createPanel();
            }
        } catch (UnsupportedOperationException e) {
            throw asError(e);
        }
        return panel;
    }

    protected JPanel createPanel() {
        this.panel = new JPanel();
        table = createTable();
        panel.setLayout(new MigLayout(texts[3], texts[2], texts[0]));
        scrollPane = new JScrollPane(table);
        panel.add(scrollPane, texts[1]);
        panel.revalidate();
        return panel;
    }

    protected abstract JTable createTable();

    /** Shows a row value (the whole list) in the table. */
    protected abstract void updateRow(TableRow row);

    /** @return the row value (the whole list) read from the store, null when there is none */
    protected abstract TableRow createRow();

    @Override
    protected TableRow fetchValue() {
        return createRow();
    }

    @Override
    protected void applyValue(TableRow row) {
        updateRow(row);
    }

    /** @return the row value read from the store */
    public Object currentModel() {
        return fetchValue();
    }

    /** Writes a row value (a selection, for example) to the store. */
    public void post(TableRow row) {
        writeValue(row);
    }

    /** @see #post(TableRow) */
    public void dispatch(TableRow row) {
        post(row);
    }

    @Override
    protected void updateState(PropertyEvent event) {
        super.updateState(event);
        accept((TableRow) get());
    }

    @Override
    public TableRow currentValue() {
        throw new UnsupportedOperationException();
    }

    private static UnsupportedOperationException asError(UnsupportedOperationException e) {
        return e;
    }
}
