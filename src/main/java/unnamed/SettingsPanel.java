/*
 * Builds a settings form: a titled outer panel holding a locale row, then one titled section for
 * each of the length, angle, surface and volume dimensions. The locale row has a disabled combo
 * preset to the default locale and an exponent spinner. Each section gives every setting of its
 * dimension a label, a combo of the dimension's enum unit values and an exponent spinner. The
 * listeners write changes straight to the setting and to UnitSettings, so the panel keeps no state
 * of its own. Label texts and layout constraints come from a string table built in the static
 * initializer.
 */
package unnamed;

import annotations.Nullable;

import java.util.Iterator;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerListModel;
import javax.swing.border.Border;

public class SettingsPanel extends JPanel
{
    private static final String   title;
    /**
     * Layout for the locale row; the constructor builds a separate one for the unit sections.
     */
    private static final LayoutConfig layout;
    /**
     * Value list for the per-setting exponent spinners; topLabels is the list for the locale row's
     * spinner.
     */
    private static final String[] bottomLabels;
    private static final String[] topLabels;
    private static final ListCellRenderer<DisplayItem> enumRenderer;
    private static final String[] keys;

    /**
     * Sections are added in the order of the systems array, and addEnumSection skips any dimension
     * whose unit type is not an enum.
     */
    public SettingsPanel()
    {
        final int mode = Measurement.mode();
        final JPanel panel = new JPanel();
        final Border border;
        panel.setBorder(BorderFactory.createTitledBorder(border = BorderFactory.createEtchedBorder(), Message2.format(SettingsPanel.keys[3])));
        panel.setLayout(new LayoutConfig().setLayoutConstraints(SettingsPanel.keys[9]).setColumnConstraints(SettingsPanel.keys[0]).createLayout());
        panel.add(createLocalePanel());
        final Dimension2[] systems = new Dimension2[] {Dimension2.LENGTH, Dimension2.ANGLE, Dimension2.SURFACE, Dimension2.VOLUME};
        final LayoutConfig unitLayout = new LayoutConfig().setLayoutConstraints(SettingsPanel.keys[5]).setColumnConstraints(SettingsPanel.keys[2]);
        if (mode != 0) {
            Flags4.setEnabled(!Flags4.isActive());
        }
        for (final Dimension2 unit : systems) addEnumSection(panel, unit, unitLayout);
        add(panel);
    }

    public final JPanel createLocalePanel()
    {
        final JPanel panel = new JPanel();
        panel.setLayout(layout.createLayout());
        panel.add(new JLabel(Message2.format(SettingsPanel.keys[7])));
        panel.add(createLocaleCombo());
        panel.add(new JLabel(Message2.format(SettingsPanel.keys[11])));
        panel.add(createSettingSpinner(topLabels, null));
        return panel;
    }
    /**
     * Disabled and given no listener, so it only displays the default locale.
     */
    public JComboBox<Locale> createLocaleCombo()
    {
        final JComboBox<Locale> combo;
        (combo = new JComboBox<Locale>()).setModel(new DefaultComboBoxModel<Locale>(Locale.getAvailableLocales()));
        // JComboBox leaves the selection as it is if the default locale is not among
        // Locale.getAvailableLocales().
        combo.setSelectedItem(UnitSettings.getDefaultLocale());
        combo.setEnabled(false);
        return combo;
    }

    /**
     * Returns without adding anything when the unit type is not an enum. The enum constants are
     * cast to DisplayItem[], so a unit enum that does not implement DisplayItem fails here with a
     * ClassCastException.
     */
    private void addEnumSection(final JPanel panel, final Dimension2 sys, final LayoutConfig layout)
    {
        final int level = Measurement.level();
        final Class<?> enumClass;
        if (!(enumClass = sys.getUnitType()).isEnum()) {
            return;
        }
        final JPanel groupPanel = new JPanel();
        final String systemName = sys.name();
        final String sectionTitle = Message2.format(SettingsPanel.keys[13] + systemName);
        groupPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sectionTitle));
        groupPanel.setLayout(layout.createLayout());
        final DisplayItem[] values = (DisplayItem[]) enumClass.getEnumConstants();
        final Iterator<?> iterator = sys.getSettings().iterator();
        // with a zero level the first element is taken without a hasNext() check
        boolean checkNext = level != 0;
        while (!checkNext || iterator.hasNext()) {
            checkNext = true;
            final Widget setting = (Widget) iterator.next();
            groupPanel.add(new JLabel(setting.getLabel()));
            final JComboBox<DisplayItem> combo = new JComboBox<DisplayItem>(values);
            combo.setRenderer(enumRenderer);
            combo.setSelectedItem(setting.getUnit());
            // The listener indexes the same values array the combo was built from, so the selected
            // index always maps to the matching constant; true is passed on to setUnit.
            combo.addActionListener(event -> setting.setUnit(values[combo.getSelectedIndex()], true));
            groupPanel.add(combo);
            groupPanel.add(createSettingSpinner(SettingsPanel.bottomLabels, setting));
            // groupPanel is added again on every pass. Swing removes a child from its parent
            // before adding it again, so the section appears once, at the end of panel.
            panel.add(groupPanel);
        }
    }

    /**
     * SpinnerListModel.setValue throws IllegalArgumentException unless the formatted starting
     * exponent is one of the values, so each list must contain every string formatExponent can
     * return. On change, the token keys[1] maps to a null exponent. Any other token is parsed with
     * Integer.valueOf and throws NumberFormatException if it is not numeric. For the locale row s
     * is null, so false is passed as the flag and the exponent is stored for a null widget.
     */
    private static JSpinner createSettingSpinner(final String[] values, final @Nullable Widget s)
    {
        final SpinnerListModel model = new SpinnerListModel(values);
        model.setValue(UnitSettings.formatExponent(UnitSettings.getExponentOrDefault(s), s != null));
        model.addChangeListener(event -> {
            final String token;
            Integer exponent = null;
            if (!SettingsPanel.keys[1].equals(token = (String)model.getValue())) {
                exponent = Integer.valueOf(token);
            }
            UnitSettings.setExponent((Widget)s, exponent);
            return;
        });
        return new JSpinner(model);
    }

    // decode the string table, which is stored in two blocks
    static
    {
        // Uses the same chunk scheme as BasePanel's table, with a first length of 6 and XOR 53
        // plus a key by position modulo 7. When the first block runs out it switches once to a
        // second block with first length 2 and XOR 42. It stops when that block also ends, and any
        // of the fourteen slots not filled stay null.
        final String[] strings = new String[14];
        int index = 0;
        String data = "";
        int data_len = data.length();
        char ch_len = 6;
        int pos = -1;
        int xor = 53;
        boolean secondBlock = false;

        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos ++;
            String s = data.substring(pos, pos + ch_len);
            char[] chars = s.toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ xor ^
                                    (switch (j % 7) {
                                        case 0 -> 1;
                                        case 1 -> 95;
                                        case 2 -> 112;
                                        case 3 -> 108;
                                        case 4 -> 31;
                                        case 5 -> 123;
                                        default -> 95;
                                    })
                                  );
                j++;
            } while (j < chars.length);
            strings[index++] = new String(chars).intern();
            pos += ch_len;
            if (pos < data_len) {
                ch_len = data.charAt(pos);
            } else if (!secondBlock) {
                secondBlock = true;
                data = "";
                data_len = data.length();
                ch_len = 2;
                pos = -1;
                xor = 42;
            } else {
                break;
            }
        }
        keys = strings;
        title = SettingsPanel.keys[1];
        // Built after keys is assigned, because its constraints are read from keys[10] and
        // keys[4].
        layout = new LayoutConfig().setLayoutConstraints(SettingsPanel.keys[10]).setColumnConstraints(SettingsPanel.keys[4]);
        bottomLabels = new String[] { SettingsPanel.keys[8], "", "", "", "", "", "", "", "", "", "", SettingsPanel.keys[12] } ;
        topLabels = new String[] { "", "", "", "", "", "", "", "", "", "", SettingsPanel.keys[6] } ;
        enumRenderer = new ItemLabelRenderer();
    }
}
