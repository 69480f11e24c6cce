/*
 * Edits one Modifiers item through a mode combo and four checkboxes tied to its ctrl, shift, alt
 * and meta flags. updateView copies the item into the widgets, and applyToItem copies the widgets
 * back into the item. bindItem copies another Modifiers into the widgets, while the held item
 * stays unchanged until the next applyToItem. Every checkbox and combo action runs onChange when
 * one is given.
 */
package unnamed;

import app.keys.Modifiers;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel with modifiers options
 */
public class OptionRowPanel extends JPanel {

    private static final long serialVersionUID = -6351478280801270029L;
    private static final int MAX_ITEM_NUMBER = 6;

    private JLabel titleLabel;
    protected final Modifiers item;
    protected JCheckBox firstCheck;
    protected JCheckBox secondCheck;
    protected JCheckBox thirdCheck;
    protected JCheckBox fourthCheck;
    protected JComboBox<String> modeCombo;
    protected final @NotNull Runnable onChange;

    @NotNull
    public Modifiers getItem() {
        return this.item;
    }

    OptionRowPanel(@NotNull Modifiers item, @NotNull String itemTitle, @Nullable Runnable onChange) {
        super(new MigLayout(texts[7], texts[11], texts[10]));
        this.item = Objects.requireNonNull(item);
        // May be null despite the field's annotation; notifyChanged checks it before each run.
        this.onChange = onChange;
        buildLayout(itemTitle);
    }

    protected final void buildLayout(String itemTitle) {
        titleLabel = new JLabel(itemTitle);
        add(titleLabel, texts[3]);
        // createModeCombo also stores the combo in modeCombo, and the updateView call at the end
        // needs all five widgets created first.
        add(createModeCombo());

        firstCheck = new JCheckBox(texts[9]);
        firstCheck.addActionListener(e -> notifyChanged());
        add(firstCheck);
        secondCheck = new JCheckBox(texts[6]);
        secondCheck.addActionListener(e -> notifyChanged());
        add(secondCheck);
        thirdCheck = new JCheckBox(texts[13]);
        thirdCheck.addActionListener(e -> notifyChanged());
        add(thirdCheck);
        fourthCheck = new JCheckBox(texts[12]);
        fourthCheck.addActionListener(e -> notifyChanged());
        add(fourthCheck);
        updateView();
    }

    public final boolean updateView() {
        // firstModifier is used directly as the combo index. The combo has seven entries, and
        // JComboBox throws IllegalArgumentException for an index of seven or more, whereas
        // bindItem falls back to 0.
        modeCombo.setSelectedIndex(item.firstModifier());
        firstCheck.setSelected(item.isCtrl());
        secondCheck.setSelected(item.isShift());
        thirdCheck.setSelected(item.isAlt());
        fourthCheck.setSelected(item.isMeta());
        return true;
    }

    public final boolean applyToItem() {
        // getSelectedIndex gives -1 when no entry is selected, and that value is passed on as is.
        item.setButton(modeCombo.getSelectedIndex(), true, true);
        item.setCtrl(firstCheck.isSelected());
        item.setShift(secondCheck.isSelected());
        item.setAlt(thirdCheck.isSelected());
        item.setMeta(fourthCheck.isSelected());
        return true;
    }

    protected void notifyChanged() {
        if (onChange != null) {
            onChange.run();
        }
    }

    private JComboBox<String> createModeCombo() {
        modeCombo = new JComboBox<>();
        // The four fixed entries take indices 0 to 3, so each numbered entry below sits at the
        // index equal to its number.
        modeCombo.addItem(Message2.format(texts[5]));
        modeCombo.addItem(Message2.format(texts[8]));
        modeCombo.addItem(Message2.format(texts[2]));
        modeCombo.addItem(Message2.format(texts[4]));
        String itemPrefix = Message2.format(texts[0]);
        // Adds entries numbered 4 to MAX_ITEM_NUMBER (6), each formatted by texts[1] from the
        // prefix and the number, for seven entries in all.
        for (int i = 4; i <= MAX_ITEM_NUMBER; i++) {
            modeCombo.addItem(String.format(texts[1], itemPrefix, i));
        }
        modeCombo.addActionListener(e -> notifyChanged());
        return modeCombo;
    }

    boolean sameSettings(@Nullable OptionRowPanel that) {
        if (Objects.equals(this, that)) {
            return true;
        }
        // Compares only the widget states of the two rows, not their items.
        if (this.modeCombo.getSelectedIndex() == that.modeCombo.getSelectedIndex()
                && this.firstCheck.isSelected() == that.firstCheck.isSelected()
                && this.secondCheck.isSelected() == that.secondCheck.isSelected()
                && this.thirdCheck.isSelected() == that.thirdCheck.isSelected()
                && this.fourthCheck.isSelected() == that.fourthCheck.isSelected()) {
            return true;
        } else {
            return false;
        }
    }


    public void setError(boolean error) {
        // Clearing the error restores the title to the panel's own foreground colour.
        titleLabel.setForeground(error ? Color.RED : getForeground());
    }

    public void bindItem(Modifiers item) {
        if (item == null) {
            // A null item resets the row to the first mode entry with all four boxes cleared.
            modeCombo.setSelectedIndex(0);
            firstCheck.setSelected(false);
            secondCheck.setSelected(false);
            thirdCheck.setSelected(false);
            fourthCheck.setSelected(false);
            return;
        }

        int button = item.firstModifier();
        // Out-of-range indices are logged and replaced by 0: with seven entries, a firstModifier
        // of 9 is logged and entry 0 is selected.
        if (button >= modeCombo.getItemCount()) {
            Log.i(texts[14], button);
            modeCombo.setSelectedIndex(0);
        } else {
            modeCombo.setSelectedIndex(button);
        }

        firstCheck.setSelected(item.isCtrl());
        secondCheck.setSelected(item.isShift());
        thirdCheck.setSelected(item.isAlt());
        fourthCheck.setSelected(item.isMeta());
    }

    private static final int[] MASK = {21, 27, 113, 21, 78, 95, 99};

    private static final String[] texts;

    static {
        String[] decoded = new String[15];
        // Fills the fifteen slots from index 0; the second table continues at the count the first
        // call returned.
        int count = decode("", 25, 6, decoded, 0);
        decode("", 3, 44, decoded, count);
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
        while (true) {
            if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
            // The first chunk spans indices 0 to firstLength - 1; after it, start points at the
            // char holding the next chunk's length, which this increment skips. With firstLength
            // 25, char 25 holds the length and the next chunk starts at 26.
            start++;
            char[] source = packed.substring(start, start + chunkLength).toCharArray();
            for (int i = 0; i < source.length; i++) {
                // Each char is XORed with key ^ MASK[i % 7], with i restarting for every chunk.
                source[i] = (char) (source[i] ^ (key ^ MASK[i % 7]));
            }
            target[count++] = new String(source).intern();
            start += chunkLength;
            // The returned count lets the next call append after these entries.
            if (start >= length) {
                return count;
            }
            chunkLength = packed.charAt(start);
        }
    }
}
