/*
 * Edits a String property through a StringEditor panel built lazily from the TextItem model.
 * readValue turns stored values that are not strings into text. Each refresh passes the base
 * editor's current value to accept and then sets the label from the caption. applyValue is left
 * empty, so the shown text changes through refresh. The second constructor derives the TextItem
 * from a Context4 and binds it to a JTextArea.
 */
package unnamed;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class TextEditor extends BaseEditor<String> {

    /**
     * The internal component used for editing the text value.
     */
    StringEditor textEditor;

    private static final java.lang.String[] names;

    // Decodes the string table.
    static {
        java.lang.String[] table = new java.lang.String[2];
        int count = 0;
        java.lang.String packed = "";
        int packedLength = packed.length();
        char segmentLength = 19;
        int offset = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 67;
                        break;
                    case 5:
                        key = 71;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (46 ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new java.lang.String(chars).intern();
            if ((offset += segmentLength) >= packedLength) {
                break;
            }
            segmentLength = packed.charAt(offset);
        }
        names = table;
    }

    public TextEditor(TextItem j) {
        super(j);
    }

    public TextEditor(Context4 context) {
        // Builds a TextItem from the context's name, key, store and parent, with a ComponentBinder
        // on JTextArea for its binding; the first two binder arguments are null.
        this(new TextItem(context.name, context.getKey(), context.getStore(), new ComponentBinder(null, null, context.getBinding(), JTextArea.class), context.parent));
    }

    @Override
    protected Callback createState() {
        // The layout constraints come from names[1] and the column constraints from names[0].
        return new LayoutConfig().setLayoutConstraints(names[1]).setColumnConstraints(names[0]);
    }

    @Override
    public JComponent getComponent() {
        if (textEditor == null) {
            // The cast assumes the model is the TextItem that both constructors supply.
            textEditor = new StringEditor((TextItem) getModel());
        }

        // Every call returns the panel of the same StringEditor instance.
        return textEditor.getPanel();
    }

    @Override
    protected String readValue() {
        Object value = getStoredValue();
        // Strings pass through unchanged; any other object, null included, goes through
        // CollectionUtil.transform with toString and a default of "".
        return value instanceof String ? (String) value : CollectionUtil.transform(value, Object::toString, "");
    }

    @Override
    protected void applyValue(String valueToAccept) {
    }

    @Override
    public String getEditorValue() {
        // Requires getComponent to have run, since textEditor is null until then.
        return textEditor.currentValue();
    }

    @Override
    protected void refresh(PropertyEvent event) {
        // Runs in a fixed order: the base refresh, then accept with the value from get(), then the
        // label text.
        super.refresh(event);
        accept((String) get());

        // label is dereferenced directly, so it must exist before refresh runs; the caption's
        // toString becomes the label's text.
        label.setText(getCaption().toString());
    }
}
