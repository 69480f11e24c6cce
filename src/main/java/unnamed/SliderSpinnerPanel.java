/*
 * A labelled panel that pairs a slider with either a number spinner or a combo box of items and
 * keeps the two showing the same position. The slider is the hub: the other control writes into
 * it, and its change listener copies the new position back out, stores it in value and fires
 * registered action listeners. Two flags guard against loops: syncing stops the slider from
 * writing back into a control that is already being updated, and settingValue makes the slider
 * listener return before value changes or any event fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

public class SliderSpinnerPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private JSlider     slider;
    private JSpinner    spinner;
    private JLabel      label;
    private JComponent  input;
    private JComboBox<String> combo;

    /**
     * syncing is set around writes between the slider and the other control; settingValue is set
     * around updates that must not update value or notify listeners.
     */
    private boolean     syncing, settingValue;
    private int         value;

    private final List<ActionListener> listeners = new ArrayList<>();
    private static final String[] texts;

    private void initComponents(String description, int min, int max, int defaultValue) {
        // Clamps the start value into range, so min 0, max 10, default 15 starts the slider and
        // value at 10.
        if (defaultValue > max)
            defaultValue = max;
        if (defaultValue < min)
            defaultValue = min;

        this.value = defaultValue;

        this.slider = new JSlider(min, max, defaultValue);
        slider.addChangeListener((ChangeEvent event) -> {
          int sliderValue = slider.getValue();
          // Pushes the slider position to whichever of spinner or combo exists; syncing is raised
          // first so their listeners do not feed the value straight back.
          if (!syncing) {
            syncing = true;
            if (spinner != null)
                spinner.setValue(sliderValue);
            if (combo != null)
                combo.setSelectedIndex(sliderValue);
            syncing = false;
          }
          // Listeners fire only when the position actually differs from the stored value, so a
          // repeated change event for the same number is ignored.
          if (settingValue || sliderValue == value)
            return;

          value = sliderValue;

          if (listeners.size() > 0) {
            // The new value travels in the event's modifiers field, not its command string.
            ActionEvent event2 = new ActionEvent(SliderSpinnerPanel.this, 0, texts[4], sliderValue);

            for (ActionListener listener : listeners) {
                listener.actionPerformed(event2);
            }
          }
        });

        label = new JLabel(description);
        LayoutConfig builder = new LayoutConfig(texts[0], texts[1], texts[2]);
        this.setLayout(builder.createLayout());
        this.add(label);
        this.add(slider, texts[3]);
    }

    public SliderSpinnerPanel(String description, String[] items, int defaultValue) {
        // Items map to slider positions 0 to length-1, one position per entry.
        this.initComponents(description, 0, items.length - 1, defaultValue);

        combo = new JComboBox<>(items);
        combo.setSelectedIndex(defaultValue);
        combo.addActionListener(event -> {
          int idx = combo.getSelectedIndex();
          // Skips index -1 (no selection) and any selection made while the slider is pushing its
          // own value into the combo.
          if (idx < items.length && idx >= 0 && !syncing) {
              // With settingValue raised, the slider listener copies the index out but returns
              // before updating value or firing events.
              settingValue = true;
              slider.setValue(idx);
              settingValue = false;
          }
        });
        String longestStr = "";

        // Strict comparison keeps the first of several equally long items.
        for (String item : items) {
          if (item.length() > longestStr.length()) {
              longestStr = item;
          }
        }

        // Sizes the combo from the longest item plus a suffix so every entry fits without
        // resizing.
        combo.setPrototypeDisplayValue(longestStr+texts[5]);
        spinner = null;
        this.add(combo, texts[7]);
        input = combo;
    }

    public SliderSpinnerPanel(String description, int min, int max, int defaultValue) {
        initComponents(description, min, max, defaultValue);

        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(this.value, min, max, 1);
        this.spinner = new JSpinner(spinnerModel);
        spinner.addChangeListener((ChangeEvent event) -> {
          int val = (Integer)spinner.getValue();

          // Ignores out-of-range numbers and the writes setValue makes while settingValue is
          // raised.
          if (val > max || val < min || settingValue)
            return;
          // syncing stops the slider listener from writing back into the spinner, while value
          // still updates and listeners are notified.
          syncing = true;
          slider.setValue(val);
          syncing = false;
        });
        spinner.setAlignmentY(0.5f);
        this.combo = null;
        this.add(spinner, texts[6]);
        input = spinner;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // input is whichever of spinner or combo the constructor created.
        input.setEnabled(enabled);
        slider.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    public Integer getMaximum() {
        return slider.getMaximum();
    }

    public Integer getMinimum() {
        return slider.getMinimum();
    }

    public Integer getValue() {
        return this.value;
    }

    public void setValue(int value) {
        // Both flags' checks mean the spinner and combo listeners skip the slider, and the slider
        // listener returns before touching value or firing events.
        settingValue = true;
        if (spinner != null) spinner.setValue(value);
        if (combo != null) combo.setSelectedIndex(value);
        slider.setValue(value);
        settingValue = false;
    }

    public void setSliderValue(int value) {
        // No flags are raised, so the slider listener syncs the other control and notifies
        // listeners if the position changed.
        slider.setValue(value);
    }

    public void setMaximum(int max) {
        slider.setMaximum(max);
    }

    public void setMinimum(int min) {
        slider.setMinimum(min);
    }

    public void addActionListener(ActionListener listener) {
        // Adding the same listener twice has no effect, so each listener is called once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }


    // Decodes the class's string table: length-prefixed chunks from two data strings,
    // each character XORed with a per-part key and a rotating mask.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 5;
        int key = 57;
        int position = -1;
        boolean secondPart = false;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by character position, combined with the
                // current part's key.
                switch (index % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 113;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 106;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 34;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                // The character after a chunk gives the length of the next chunk; when the first
                // string runs out, decoding switches to the second with key 85 and a first chunk
                // of 8.
                chunkLength = data.charAt(position);
            } else if (!secondPart) {
                data = "";
                dataLength = data.length();
                chunkLength = 8;
                key = 85;
                position = -1;
                secondPart = true;
            } else {
                break;
            }
        }

        texts = decoded;
    }
}
