/*
 * A titled panel with three float spinners for x, y and z, plus an optional toggle button.
 * getValue builds a DoublePoint3 from the spinners, and setValue writes one back. Each spinner
 * model built by createSpinnerModel reports changes to onSpinnerChanged, which passes the current
 * point to the registered listeners. Because setValue sets the spinners one at a time, listeners
 * are called once for each spinner whose value changes, and the earlier calls see a mix of new and
 * old coordinates.
 */
package unnamed;

import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import geom.DoublePoint3;
import net.miginfocom.swing.MigLayout;

/**
 * Panel with three spinners that edit the x, y and z values of a point, and optionally a toggle button.
 */
public class Vector3Editor extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Empty border used to indent labels.
     */
    private EmptyBorder innerBorder = new EmptyBorder(0, 5, 0, 0);

    /**
     * Title border.
     */
    private TitledBorder titledBorder = new TitledBorder(null, strings[10], TitledBorder.LEADING, TitledBorder.TOP,
            null, null);

    /**
     * Stored panel title.
     */
    private String title = "";

    /**
     * Spinner part of the component.
     */
    private JPanel spinnerPanel;
    /**
     * Spinners for each direction.
     */
    private JSpinner xSpinner, ySpinner, zSpinner;

    /**
     * Optional toggle button.
     */
    private JToggleButton toggleButton;
    
    /**
     * Step size shared by every spinner model in every editor, since the field is static.
     */
    private static float step = 0.5f;
    
    /**
     * Listeners may be added or removed while a notification is iterating; the same listener added
     * twice is called twice.
     */
    private final List<Consumer<DoublePoint3>> listeners = new CopyOnWriteArrayList<>();

    private static final String[] strings;

    static {
        String[] str = new String[19];
        int idx = 0;
        String data = "";
        int len = data.length();
        int blockLen = 13;
        int offset = -1;
        int key = 43;
        boolean lastPart = false;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            offset++;
            String block = data.substring(offset, offset + blockLen);
            // Each block is XOR-encoded with the part key and a repeating pattern of seven values
            char[] chars = block.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 55;
                        break;
                    case 2:
                        mask = 18;
                        break;
                    case 3:
                        mask = 27;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            str[idx++] = new String(chars).intern();
            offset += blockLen;
            // The character after a block gives the next block's length. After the data runs out,
            // one more part with its own key is read, and then the loop ends.
            if (offset < len) {
                blockLen = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            data = "";
            len = data.length();
            blockLen = 13;
            offset = -1;
            key = 39;
        }

        strings = str;
    }

    /**
     * Creates the interface with a toggle button.
     * 
     * @param title panel title
     */
    public Vector3Editor(String title) {
        // Defaults to including the toggle button.
        this(title, true);
    }

    /**
     * Creates the interface and initializes component.
     * 
     * @param title panel title
     * @param includesToggleButton toggle button flag
     */
    public Vector3Editor(String title, boolean includesToggleButton) {
        setTitle(title);
        // The spinner panel holds label and spinner pairs for x, y and z in that order, and each
        // label is indented by innerBorder.
        setLayout(new MigLayout(strings[9], strings[16], ""));

        // Build spinner panel
        spinnerPanel = new JPanel();
        spinnerPanel.setLayout(new MigLayout(strings[3], strings[8], strings[2]));
        add(spinnerPanel, strings[5]);

        JLabel xLabel = new JLabel("");
        int state = ComponentBinder.getState();
        spinnerPanel.add(xLabel, strings[13]);
        xLabel.setBorder(new CompoundBorder(xLabel.getBorder(), innerBorder));

        xSpinner = new JSpinner();
        spinnerPanel.add(xSpinner, strings[0]);
        // Each spinner has its own model, but all three report to onSpinnerChanged.
        xSpinner.setModel(createSpinnerModel());

        JLabel yLabel = new JLabel("");
        yLabel.setBorder(new CompoundBorder(yLabel.getBorder(), innerBorder));
        spinnerPanel.add(yLabel, strings[6]);

        ySpinner = new JSpinner();
        spinnerPanel.add(ySpinner, strings[17]);
        ySpinner.setModel(createSpinnerModel());

        JLabel zLabel = new JLabel("");
        zLabel.setBorder(new CompoundBorder(zLabel.getBorder(), innerBorder));
        spinnerPanel.add(zLabel, strings[12]);

        zSpinner = new JSpinner();
        spinnerPanel.add(zSpinner, strings[14]);
        zSpinner.setModel(createSpinnerModel());

        // Build the toggle button
        toggleButton = new JToggleButton("");
        // The toggle button is created either way, so the field is never null, but it is only
        // given icons and added to the panel when includesToggleButton is true.
        if (includesToggleButton) {
            toggleButton.setToolTipText(strings[4]);
            int actionSize = 16;
            String iconPath = strings[1];
            // Three size-16 icons (normal, selected, rollover) are each loaded from iconPath plus
            // its own suffix.
            toggleButton.setIcon(FeatureFlags2.loadIcon(ResourceLocator.toUrl(iconPath + strings[11]), actionSize));
            toggleButton.setSelectedIcon(
                    FeatureFlags2.loadIcon(ResourceLocator.toUrl(iconPath + strings[18]), actionSize));
            toggleButton.setRolloverIcon(
                    FeatureFlags2.loadIcon(ResourceLocator.toUrl(iconPath + strings[15]), actionSize));
            toggleButton.setMargin(new Insets(-2, 0, -2, 0));
            spinnerPanel.add(toggleButton, strings[7]);
        }
        // When the binder state is non-zero, the shared Flags4 flag is inverted once for each
        // editor built.
        if (state != 0) {
            Flags4.setFlag(!Flags4.isFlag());
        }
    }

    public boolean addListener(Consumer<DoublePoint3> listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(Consumer<DoublePoint3> listener) {
        return listeners.remove(listener);
    }

    /**
     * Iterates a snapshot of the listeners, and each listener receives its own newly built point.
     */
    private void onSpinnerChanged(ChangeEvent e) {
        int state = ComponentBinder.getState();
        Iterator<Consumer<DoublePoint3>> iterator = listeners.iterator();
        if (state != 0) {
            iterator.next().accept(getValue());
        }
        while (iterator.hasNext()) {
            iterator.next().accept(getValue());
        }
    }

    private SpinnerNumberModel createSpinnerModel() {
        // Starts at 0 with no minimum or maximum, so one step up from 0 gives 0.5.
        SpinnerNumberModel model = new SpinnerNumberModel(Float.valueOf(0.0f), null, null, Float.valueOf(step));
        model.addChangeListener(this::onSpinnerChanged);

        return model;
    }

    private void setTitle(String title) {
        final int state = ComponentBinder.getState();
        // A null title counts as empty. An empty title removes the border when getState is 0;
        // otherwise the shared titledBorder is reused with the new text. revalidate then lays the
        // panel out again for the changed border.
        this.title = (title == null) ? "" : title;
        if (this.title.equals("")) {
            this.title = "";
            setBorder(null);
            if (state != 0) {
                titledBorder.setTitle(this.title);
                setBorder(titledBorder);
            }
        }
        else {
            titledBorder.setTitle(this.title);
            setBorder(titledBorder);
        }
        revalidate();
    }

    private float readSpinner(JSpinner spinner) {
        // A null spinner reads as 0. Reading through Number converts whatever numeric type the
        // model holds to float.
        return (spinner == null) ? 0 : ((Number) spinner.getValue()).floatValue();
    }

    public DoublePoint3 getValue() {
        // Values pass through float, so a stored 0.1 comes back as 0.10000000149011612.
        return new DoublePoint3(readSpinner(xSpinner), readSpinner(ySpinner), readSpinner(zSpinner));
    }

    public void setValue(DoublePoint3 value) {
        // A null value resets all three spinners to the origin.
        if (value == null) {
            value = new DoublePoint3(0.0, 0.0, 0.0);
        }
        xSpinner.setValue(value.getX());
        ySpinner.setValue(value.getY());
        zSpinner.setValue(value.getZ());
    }

}
