/*
 * Edits a value of any type T by choosing it from a JComboBox whose entries come from an
 * ItemSource2. getComponent builds the combo lazily. Each refresh rebuilds the combo's model from
 * getItems, picks a renderer by the list's size and first element, reselects the current value and
 * then calls the base refresh. Choosing an entry triggers commitEdit, and getEditorValue reports
 * the combo's selected item. applyValue ignores its argument and refreshes from the base editor's
 * value instead.
 */
package unnamed;

import java.io.Serializable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

/**
 * A generic combo box that can use any type of object.
 */
public class ObjectComboEditor<T> extends BaseEditor<T> {

    public ObjectComboEditor(ItemSource2<T> itemSource) {
        super(itemSource);
    }

    /**
     * Created on the first getComponent call and null until then, so refresh and getEditorValue
     * reach it through getComponent rather than through this field.
     */
    private JComboBox<T> comboBox;

    private static final java.lang.String[] names;

    // Decodes the string table, which is packed in two parts.
    static {
        java.lang.String[] table = new java.lang.String[7];
        int count = 0;
        java.lang.String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\t';
        int offset = -1;
        int seed = 53;
        boolean lastPart = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 66;
                        break;
                    case 4:
                        key = 87;
                        break;
                    case 5:
                        key = 58;
                        break;
                    default:
                        key = 1;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            table[count++] = new java.lang.String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\b';
            offset = -1;
            seed = 32;
            lastPart = true;
        }
        names = table;
    }

    @Override
    protected void applyValue(T initialValue) {
        // The incoming value is not used directly: refresh rebuilds the list and selects get(), so
        // the combo shows whatever the base editor now holds.
        refresh(null);
    }

    @Override
    protected T readValue() {
        // Unchecked cast of the stored object; because of erasure, a value of another type is not
        // caught here and only fails later, where it is used as T.
        return (T) super.getStoredValue();
    }

    @Override
    protected ItemSource2<T> getModel() {
        // Narrows the base model to ItemSource2 so that refresh can call getItems and
        // toDisplayString; the cast fails if the base holds another model type.
        return (ItemSource2<T>) super.getModel();
    }

    @Override
    protected void refresh(PropertyEvent source) {
        T[] objectList = getModel().getItems();

        JComboBox<T> combo = getComponent();
        // A new model on every refresh discards the old entries and the old selection, which is
        // why the current value is selected again below.
        DefaultComboBoxModel<T> model = new DefaultComboBoxModel<T>(objectList);
        combo.setModel(model);

        // Add custom cell renderer for document fields
        if (objectList.length > 0 && objectList.length < 200 && objectList[0] instanceof Document3) {
            ListCellPanel<T> renderer = new ListCellPanel<T>(this, true);
            combo.setRenderer(renderer);
        } else {
            // Shows each item as the text its ItemSource2 gives for it; the intersection cast
            // makes the lambda Serializable along with the renderer.
            DefaultListRenderer r = new DefaultListRenderer((StringValue & Serializable) item -> getModel().toDisplayString((T) item));
            combo.setRenderer(r);
        }
        // The selection is set after setModel so that it applies to the new list.
        combo.setSelectedItem(get());
        super.refresh(source);
    }

    @Override
    public JComboBox<T> getComponent() {
        if (comboBox == null) {
            comboBox = new JComboBox<T>();
            comboBox.setToolTipText(getToolTip());
            // Only events whose source is this combo commit the edit.
            comboBox.addActionListener(event -> {
                if (event.getSource() == comboBox) {
                    commitEdit();
                }
            });

            // The edit mode is read once, when the combo is created; the code here does not apply
            // a later change of mode to the combo.
            if (getEditMode() != EditMode.ENABLED) {
                comboBox.setEnabled(false);
            }
            registerComponent(comboBox);
        }
        return comboBox;
    }

    @Override
    public T getEditorValue() {
        // Returns the combo's selected item, cast unchecked to T; it is null when nothing is
        // selected.
        return (T) getComponent().getSelectedItem();
    }

}
