/*
 * Builds a titled panel that edits a KeyBinding, with one row per part of the binding. Modifiers
 * parts get an editable OptionRowPanel kept in rows, and any other part gets a panel holding only
 * a label. The same onChange callback goes to every row. allRowsValid refreshes rows from their
 * items, allRowsChecked writes rows back to their items, and loadPreset binds parsed modifiers to
 * the rows by position.
 */
package unnamed;

import app.keys.KeyBinding;
import app.keys.KeyPart;
import app.keys.Modifiers;

import annotations.NotNull;
import annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with several OptionRowPanel rows for key modifiers
 **/

public class OptionGroupPanel extends JPanel {

    private static final long serialVersionUID = -4990050625432588048L;
    protected final @Nullable Runnable onChange;
    protected final @NotNull KeyBinding model;
    /**
     * Holds only OptionRowPanel rows, so its indices stop matching the parts list when a part is
     * not Modifiers.
     */
    List<OptionRowPanel> rows = new ArrayList<>();

    public KeyBinding getModel() {
        return this.model;
    }

    public List<OptionRowPanel> getRows() {
        return this.rows;
    }

    public OptionGroupPanel(@NotNull KeyBinding model, @Nullable Runnable onChange) {
        super(new MigLayout(texts[0], texts[3], texts[4]));
        this.model = Objects.requireNonNull(model);
        this.onChange = onChange;
        setBorder(new TitledBorder(new EtchedBorder(1), ""));
        setToolTipText(this.model.getModifierText().toString());

        // Needs model assigned first, since rows are built from its parts; the refresh that
        // follows has its result ignored.
        rebuildRows();
        allRowsValid();
    }

    /**
     * Object binding should be set before
     */
    protected final void rebuildRows() {
        rows.clear();

        int buttonCount = model.getParts().size();
        for (int i = 0; i < model.getParts().size(); i++) {
            KeyPart part = model.getParts().get(i);
            String itemTitle = model.getModifiers().toString();
            // The part number is appended only when there are several parts: with three parts, the
            // second row's title is the modifier text, then texts[1], then 2.
            if (buttonCount > 1) {
                itemTitle = itemTitle + texts[1] + (i + 1) + "";
            }
            JPanel row = createRow(part, itemTitle);
            add(row);
        }
    }

    protected final @NotNull JPanel createRow(@NotNull KeyPart item, @NotNull String itemTitle) {
        // Only Modifiers parts are registered in rows, so other parts are never validated, applied
        // or loaded.
        if (item instanceof Modifiers) {
            Modifiers button = (Modifiers) item;
            OptionRowPanel rowPanel = new OptionRowPanel(button, itemTitle, onChange);
            rows.add(rowPanel);
            return rowPanel;
        } else {
            JPanel panel = new JPanel();
            panel.add(new JLabel(itemTitle + texts[2]));
            return panel;
        }
    }

    public final boolean allRowsValid() {
        // Stops at the first row reporting false; with no rows the result is true.
        for (OptionRowPanel row : rows) {
            if (!row.updateView()) {
                return false;
            }
        }
        return true;
    }

    public final boolean allRowsChecked() {
        for (OptionRowPanel row : rows) {
            if (!row.applyToItem()) {
                return false;
            }
        }
        return true;
    }

    public boolean loadPreset(String preset) {
        List<Modifiers> tempList = KeyBinding.parseParts(preset);
        // A null parse result rejects the preset and leaves every row untouched.
        if (tempList == null) {
            return false;
        }
        for (int i = 0; i < tempList.size(); i++) {
            // Pairs entries with rows by index: with three parsed entries and two rows the third
            // is dropped, and with one entry only the first row changes.
            if (i < rows.size()) {
                rows.get(i).bindItem(tempList.get(i));
            }
        }
        return true;
    }

    private static final int[] MASK = {30, 124, 10, 113, 36, 70, 127};

    private static final String[] texts;

    static {
        String[] decoded = new String[5];
        int count = decode("", 13, 24, decoded, 0);
        decode("", 12, 97, decoded, count);
        texts = decoded;
    }

    /**
     * Decodes a packed text table: the first chunk has the given length, every later chunk
     * is preceded by a character holding its length.
     */
    private static int decode(String packed, int firstLength, int key, String[] target, int count) {
        int length = packed.length();
        int chunkLength = firstLength;
        int start = -1;
        // The first chunk starts at index 0, because start begins at -1 and is incremented, and it
        // is firstLength chars long; after that, start points at a char holding the next chunk's
        // length, which the increment skips. With firstLength 13, char 13 holds the next length
        // and that chunk starts at 14.
        while (true) {
            if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
            start++;
            char[] source = packed.substring(start, start + chunkLength).toCharArray();
            for (int i = 0; i < source.length; i++) {
                // Each char is XORed with key ^ MASK[i % 7], where i restarts at 0 for every
                // chunk.
                source[i] = (char) (source[i] ^ (key ^ MASK[i % 7]));
            }
            target[count++] = new String(source).intern();
            start += chunkLength;
            // The returned count lets the second call in the static block keep filling target.
            if (start >= length) {
                return count;
            }
            chunkLength = packed.charAt(start);
        }
    }
}
