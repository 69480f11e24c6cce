package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * The {@code ColorScalePanel} class is a settings panel for the primary and secondary
 * colors, the color profile and the scale profile.
 * <p>
 * This panel includes:
 * <li> A color section for selecting the primary and an optional secondary color.
 * <li> A scale section for choosing brightness, zoom level, and enabled state.
 * <li> A level section for radius, blur, and spread configuration.
 * <p>
 * Changes made with the sliders or the preset combo boxes are written to the
 * application settings and to the theme.
 *
 * @see CustomColorProfile
 * @see IntTriple2
 **/
public class ColorScalePanel extends JPanel {

    private static final long serialVersionUID = -6616527905946889856L;
    /**
     * The application settings that hold brightness, zoom level, enabled flag,
     * radius, blur and spread.
     */
    private App settings;
    /**
     * Theme that receives the values chosen in this panel.
     */
    private Theme draft = new Theme();
    /**
     * The custom color profile that is updated by the brightness, zoom and enabled controls.
     */
    private Switchable colorProfile = new CustomColorProfile();
    /**
     * The custom scale profile that is updated by the radius, blur and spread sliders.
     */
    private IntTriple2 scaleProfile = new Preset();
    /**
     * Re-entrancy guard: cleared while a value is being propagated, so that listener
     * callbacks triggered by that propagation are ignored.
     */
    @Deprecated
    private boolean updating = true;
    /**
     * A slider used for adjusting the brightness level.
     */
    private JSlider shiftSlider;
    /**
     * A slider component used to adjust the zoom level.
     */
    private JSlider zoomSlider;
    /**
     * A slider component used to adjust the blur level.
     */
    private JSlider blurSlider;
    /**
     * A slider component used to adjust the radius.
     */
    private JSlider radiusSlider;
    /**
     * A slider component used to adjust the spread.
     */
    private JSlider spreadSlider;
    /**
     * A checkbox representing the enabled flag of the color profile.
     */
    private JCheckBox toggleBox;
    /**
     * A combo box for selecting a color profile preset.
     *
     * @see CustomColorProfile
     * @see Switchable
     */
    private JComboBox<Switchable> colorComboBox;
    /**
     * A combo box for selecting a scale preset (radius, blur and spread).
     */
    private JComboBox<IntTriple2> scaleComboBox;
    public static final int MAX_SIZE = 50;
    public static final int MAX_RADIUS = 20;
    public static final int MAX_ZOOM = 50;
    public static final int MAX_BLUR = 50;
    public static final double DEFAULT_RATIO = .2;
    /**
     * The default primary color.
     */
    public static final Color primaryColor = new Color(0, 102, 255);
    /**
     * The default secondary color.
     */
    public static final Color secondaryColor = Color.WHITE;
    /**
     * Holds the currently selected primary color.
     */
    private final ColorSelectionModel primaryColorModel = new DefaultColorSelectionModel(primaryColor);
    /**
     * Holds the currently selected secondary color.
     */
    private final ColorSelectionModel secondaryColorModel = new DefaultColorSelectionModel(secondaryColor);
    /**
     * Selected when a separate secondary color is used; otherwise the primary color
     * is applied as both colors.
     */
    private final JToggleButton.ToggleButtonModel linkColorsModel = new JToggleButton.ToggleButtonModel();
    /**
     * The color profiles offered in the color combo box: the custom profile followed by the presets.
     */
    private List<Switchable> colorOptions = CollectionUtil.listOf(new Switchable[]{
            colorProfile, ColorSize.SMALL, ColorSize.MEDIUM, ColorSize.POWERFUL
    });
    /**
     * The scale profiles offered in the scale combo box: the custom profile followed by the presets.
     */
    private List<IntTriple2> scaleOptions = CollectionUtil.listOf(new IntTriple2[]{
            scaleProfile, ScaleSize.SMALL, ScaleSize.MEDIUM, ScaleSize.POWERFUL
    });

    /**
     * Constructs a new {@code ColorScalePanel} and loads the current values into its controls.
     *
     * @param context the application context that provides the settings
     */
    public ColorScalePanel(AppContext5 context) {
        settings = context.getApp();
        LayoutConfig config = new LayoutConfig();
        setLayout(config
                .setLayoutConstraints(strings[54])
                .setColumnConstraints(strings[40])
                .setRowConstraints(strings[34])
                .createLayout());
        loadColors();
        add(createColorPanel());
        add(createScalePanel());
        add(createLevelPanel());
        loadSettings();

        primaryColorModel.addChangeListener(e -> applyCurrentColors());
        secondaryColorModel.addChangeListener(e -> applyCurrentColors());
        linkColorsModel.addChangeListener(e -> applyCurrentColors());
    }

    /**
     * Applies the current primary and secondary colors to the theme.
     * If the link model is not selected, the primary color is used for both.
     */
    private void applyCurrentColors() {
        boolean isLinked = linkColorsModel.isSelected();
        Color primary = primaryColorModel.getSelectedColor();
        Color secondary = isLinked ? secondaryColorModel.getSelectedColor() : primary;
        saveColors(primary, secondary);
    }

    /**
     * Loads the current primary and secondary colors from the theme.
     * The link model is selected when the two colors differ.
     */
    private void loadColors() {
        Theme theme = SystemInfo.getInstance().getTheme();
        primaryColorModel.setSelectedColor(theme.getPrimaryColor());
        secondaryColorModel.setSelectedColor(theme.getSecondaryColor());
        linkColorsModel.setSelected(!primaryColorModel.getSelectedColor().equals(secondaryColorModel.getSelectedColor()));
    }

    /**
     * Creates and returns the panel containing color configuration UI elements.
     * <p>
     * The panel includes:
     * - A checkbox bound to the link model.
     * - A button to swap primary and secondary colors.
     * - Color selection buttons for setting the primary and secondary colors.
     * </p>
     *
     * The swap button, the secondary label and the secondary color button are disabled
     * while the checkbox is unchecked.
     *
     * @return the constructed color panel with all color-related controls
     */
    private JPanel createColorPanel() {
        JPanel simpleColorPanel = new JPanel();
        simpleColorPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Message2.format(strings[26]), TitledBorder.LEADING, TitledBorder.TOP, null, null));

        JButton swapColorsButton = new JButton(Message2.format(strings[24]));

        simpleColorPanel.setLayout(
                new LayoutConfig()
                        .setLayoutConstraints(strings[18])
                        .setColumnConstraints(strings[4])
                        .setRowConstraints(strings[11])
                        .createLayout());
        JCheckBox linkCheckBox = new JCheckBox(Message2.format(strings[10]));
        linkCheckBox.setModel(linkColorsModel);
        linkCheckBox.setToolTipText(Message2.format(strings[33]));
        simpleColorPanel.add(linkCheckBox);

        swapColorsButton.addActionListener(event -> {
            Color secondaryColor = secondaryColorModel.getSelectedColor();
            secondaryColorModel.setSelectedColor(primaryColorModel.getSelectedColor());
            primaryColorModel.setSelectedColor(secondaryColor);
        });
        simpleColorPanel.add(swapColorsButton, strings[2]);

        JButton primaryColorButton = createColorButton(primaryColorModel);
        primaryColorButton.setToolTipText(Message2.format(strings[1]));
        simpleColorPanel.add(new JLabel(Message2.format(strings[48])));
        simpleColorPanel.add(primaryColorButton, strings[47]);

        JLabel secondaryLabel = new JLabel(Message2.format(strings[15]));
        JButton secondaryColorButton = createColorButton(secondaryColorModel);
        simpleColorPanel.add(secondaryLabel);
        secondaryColorButton.setToolTipText(Message2.format(strings[12]));
        simpleColorPanel.add(secondaryColorButton, strings[47]);

        Runnable linkDecisionRunnable = () -> {
            boolean linked = linkColorsModel.isSelected();
            secondaryColorButton.setEnabled(linked);
            swapColorsButton.setEnabled(linked);
            secondaryLabel.setEnabled(linked);
        };
        linkColorsModel.addChangeListener(e -> linkDecisionRunnable.run());
        linkDecisionRunnable.run();
        return simpleColorPanel;
    }

    /**
     * Creates and configures a color button associated with the specified color selection model.
     *
     * @param model the color selection model that stores and updates the selected color; must not be null
     * @return a configured {@code JButton} linked to the provided color model
     */
    private JButton createColorButton(@NotNull ColorSelectionModel model) {
        JButton colorButton = ColorButtons.createColorButton(null, model, getRootPane(), null);
        colorButton.setPreferredSize(new Dimension(60, 25));
        colorButton.setVisible(true);
        colorButton.setMargin(new Insets(0, 0, 0, 0));
        colorButton.setFocusPainted(false);
        colorButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        return colorButton;
    }

    /**
     * Creates the color profile settings (brightness, zoom and enabled flag).
     *
     * @return the created {@code JPanel} containing the color profile settings
     */
    private JPanel createScalePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), Message2.format(strings[53]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.setLayout(new MigLayout("", strings[20], strings[51]));

        JLabel colorSchemeLabel = new JLabel(Message2.format(strings[7]));
        colorSchemeLabel.setToolTipText(Message2.format(strings[58]));
        colorSchemeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(colorSchemeLabel, strings[35]);
        colorComboBox = new JComboBox<>(new DefaultComboBoxModel<>(new Vector<>(colorOptions)));
        colorComboBox.setToolTipText(Message2.format(strings[56]));
        panel.add(colorComboBox, strings[29]);

        Switchable initialColorProfile = new CustomColorProfile(settings.getZoom(), (int) (settings.getBrightness() * 100.0F), settings.isEnabledFlag()).self();
        draft.setBorderStyle(initialColorProfile);
        colorComboBox.setSelectedItem(initialColorProfile);
        colorComboBox.addActionListener(this::onColorSchemeSelected);

        JLabel zoomLabel = new JLabel(Message2.format(strings[37]));
        zoomLabel.setToolTipText(Message2.format(strings[64]));
        panel.add(zoomLabel, strings[39]);
        zoomSlider = new JSlider(2, MAX_ZOOM);
        PanelFactory.installSliderUiWithFormatter(zoomSlider, (Integer value) -> String.format(strings[6], value));
        zoomSlider.addChangeListener(e -> setZoom(zoomSlider.getValue(), UpdateSource.SpinnerUpdate));
        zoomSlider.setToolTipText(Message2.format(strings[49]));
        panel.add(zoomSlider, strings[17]);

        JLabel shiftLabel = new JLabel(Message2.format(strings[59]));
        shiftLabel.setToolTipText(Message2.format(strings[52]));
        shiftLabel.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(shiftLabel, strings[9]);
        shiftSlider = new JSlider(-100, 100);
        shiftSlider.setValue(0);
        PanelFactory.installSliderUiWithFormatter(shiftSlider, (Integer value) -> String.format(strings[42], value));
        shiftSlider.addChangeListener(e -> setBrightness(shiftSlider.getValue(), UpdateSource.SpinnerUpdate));
        shiftSlider.setToolTipText(Message2.format(strings[50]));
        panel.add(shiftSlider, strings[13]);

        toggleBox = new JCheckBox(Message2.format(strings[19]), settings.isEnabledFlag());
        toggleBox.addActionListener(e -> setEnabledFlag(toggleBox.isSelected(), UpdateSource.SpinnerUpdate));
        panel.add(toggleBox, strings[60]);

        return panel;
    }

    /**
     * Creates the level settings (radius, blur and spread).
     *
     * @return the created {@code JPanel} containing the level settings
     */
    private JPanel createLevelPanel() {
        JPanel scalePanel = new JPanel();
        scalePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null),
                Message2.format(strings[30]), TitledBorder.LEADING, TitledBorder.TOP, null, null));

        scalePanel.setLayout(new MigLayout("", strings[27], strings[61]));

        JLabel scaleSchemeLabel = new JLabel(Message2.format(strings[25]));
        scaleSchemeLabel.setToolTipText(Message2.format(strings[16]));
        scaleSchemeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        scalePanel.add(scaleSchemeLabel, strings[32]);
        scaleComboBox = new JComboBox<>(new DefaultComboBoxModel<>(new Vector<>(scaleOptions)));
        scaleComboBox.setToolTipText(Message2.format(strings[43]));
        scalePanel.add(scaleComboBox, strings[28]);

        IntTriple2 initialScaleProfile = new Preset(settings.getRadius(), settings.getBlur(), (int) settings.getSpreadRatio()).self();
        draft.setMargins(initialScaleProfile);
        scaleComboBox.setSelectedItem(initialScaleProfile);
        scaleComboBox.addActionListener(this::onScaleSelected);

        JLabel radiusLabel = new JLabel(Message2.format(strings[31]));
        radiusLabel.setToolTipText(Message2.format(strings[21]));
        scalePanel.add(radiusLabel, strings[44]);
        radiusSlider = new JSlider(1, MAX_RADIUS);
        PanelFactory.installSliderUiWithFormatter(radiusSlider, (Integer value) -> String.format(strings[57], value));
        radiusSlider.addChangeListener(e -> setRadius(radiusSlider.getValue(), UpdateSource.SpinnerUpdate));
        radiusSlider.setToolTipText(Message2.format(strings[23]));
        scalePanel.add(radiusSlider, strings[41]);

        JLabel blurLabel = new JLabel(Message2.format(strings[62]));
        blurLabel.setToolTipText(Message2.format(strings[63]));
        blurLabel.setHorizontalAlignment(SwingConstants.LEFT);
        scalePanel.add(blurLabel, strings[36]);
        blurSlider = new JSlider(1, MAX_BLUR);
        PanelFactory.installSliderUiWithFormatter(blurSlider, (Integer value) -> String.format(strings[38], value));
        blurSlider.addChangeListener(e -> setBlur(blurSlider.getValue(), UpdateSource.SpinnerUpdate));
        blurSlider.setToolTipText(Message2.format(strings[45]));
        scalePanel.add(blurSlider, strings[5]);

        JLabel spreadLabel = new JLabel(Message2.format(strings[55]));
        spreadLabel.setToolTipText(Message2.format(strings[8]));
        scalePanel.add(spreadLabel, strings[22]);
        spreadSlider = new JSlider(1, MAX_SIZE);
        PanelFactory.installSliderUiWithFormatter(spreadSlider, (Integer value) -> String.format(strings[0], value));
        spreadSlider.addChangeListener(e -> setSpread(spreadSlider.getValue(), UpdateSource.SpinnerUpdate));
        spreadSlider.setToolTipText(Message2.format(strings[14]));
        scalePanel.add(spreadSlider, strings[3]);

        return scalePanel;
    }

    /** Handles user selection from the color combo box, applying the selected color profile.
     * @param actionEvent the action event from the combo box */
    private void onColorSchemeSelected(ActionEvent actionEvent) {
        applyColorProfile(colorComboBox.getItemAt(colorComboBox.getSelectedIndex()));
    }

    /** Handles user selection from the scale combo box, applying the selected scale profile.
     * @param actionEvent the action event from the combo box */
    private void onScaleSelected(ActionEvent actionEvent) {
        applyScaleProfile(scaleComboBox.getItemAt(scaleComboBox.getSelectedIndex()));
    }

    /** Applies the color profile settings (brightness, zoom, and enabled state).
     * @param selected the {@link Switchable} color profile to apply */
    private void applyColorProfile(Switchable selected) {
        setEnabledFlag(selected.isEnabled(), UpdateSource.ComboUpdate);
        setBrightness(selected.getLevel(), UpdateSource.ComboUpdate);
        setZoom(selected.getIndex(), UpdateSource.ComboUpdate);
        draft.getBorderStyle().self();
    }

    /** Applies the scale profile settings (spread, blur, radius).
     * @param selected the {@link IntTriple2} scale profile to apply */
    private void applyScaleProfile(IntTriple2 selected) {
        setSpread(selected.getThird(), UpdateSource.ComboUpdate);
        setBlur(selected.getSecond(), UpdateSource.ComboUpdate);
        setRadius(selected.getFirst(), UpdateSource.ComboUpdate);
        draft.getMargins().self();
    }

    /**
     * Sets the brightness level and updates related UI components accordingly.
     *
     * @param brightness the brightness value to apply, in percent
     * @param source     the origin of the update (GUIUpdate, SpinnerUpdate, or ComboUpdate)
     */
    private void setBrightness(int brightness, UpdateSource source) {
        if (updating) {
            updating = false;
            float level = brightness / 100.0F;
            draft.setLevel(brightness);
            colorProfile.setLevel(brightness);
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.GUIUpdate) {
                colorComboBox.setSelectedItem(colorProfile.self());
            }
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.ComboUpdate) {
                settings.applyBrightness(level, true);
            }
            if (source == UpdateSource.GUIUpdate || source == UpdateSource.ComboUpdate) {
                shiftSlider.setValue(brightness);
            }
            updating = true;
        }
    }

    /**
     * Sets the zoom level and updates related UI components accordingly.
     *
     * @param zoom   the zoom value to apply
     * @param source the origin of the update (GUIUpdate, SpinnerUpdate, or ComboUpdate)
     */
    private void setZoom(double zoom, UpdateSource source) {
        if (updating) {
            updating = false;
            int zoomValue = Double.valueOf(zoom).intValue();
            colorProfile.setIndex(zoomValue);
            draft.setIndex(zoomValue);
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.GUIUpdate) {
                colorComboBox.setSelectedItem(colorProfile.self());
            }
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.ComboUpdate) {
                settings.applyZoom(zoomValue, true);
            }
            if (source == UpdateSource.GUIUpdate || source == UpdateSource.ComboUpdate) {
                zoomSlider.setValue(zoomValue);
            }
            updating = true;
        }
    }

    /**
     * Sets the enabled flag and updates related UI components accordingly.
     *
     * @param enabled the enabled value to apply
     * @param source  the origin of the update (GUIUpdate, SpinnerUpdate, or ComboUpdate)
     */
    private void setEnabledFlag(boolean enabled, UpdateSource source) {
        if (updating) {
            updating = false;
            int enabledValue = enabled ? 1 : 0;
            draft.setEnabled(enabled);
            colorProfile.setEnabled(enabled);
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.GUIUpdate) {
                colorComboBox.setSelectedItem(colorProfile.self());
            }
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.ComboUpdate) {
                settings.applyEnabled(enabledValue, true);
            }
            if (source == UpdateSource.GUIUpdate || source == UpdateSource.ComboUpdate) {
                toggleBox.setSelected(enabled);
            }
            updating = true;
        }
    }

    /**
     * Sets the radius level and updates related UI components accordingly.
     *
     * @param radius the radius value to apply
     * @param source the origin of the update (GUIUpdate, SpinnerUpdate, or ComboUpdate)
     */
    private void setRadius(int radius, UpdateSource source) {
        if (updating) {
            updating = false;
            draft.setFirst(radius);
            scaleProfile.setFirst(radius);
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.GUIUpdate) {
                scaleComboBox.setSelectedItem(scaleProfile.self());
            }
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.ComboUpdate) {
                settings.applyRadius(radius, true);
            }
            if (source == UpdateSource.GUIUpdate || source == UpdateSource.ComboUpdate) {
                this.radiusSlider.setValue(radius);
            }
            updating = true;
        }
    }

    /**
     * Sets the blur level and updates related UI components accordingly.
     *
     * @param blur   the blur value to apply
     * @param source the origin of the update (GUIUpdate, SpinnerUpdate, or ComboUpdate)
     */
    private void setBlur(int blur, UpdateSource source) {
        if (updating) {
            updating = false;
            draft.setSecond(blur);
            scaleProfile.setSecond(blur);
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.GUIUpdate) {
                scaleComboBox.setSelectedItem(scaleProfile.self());
            }
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.ComboUpdate) {
                settings.applyBlur(blur, true);
            }
            if (source == UpdateSource.GUIUpdate || source == UpdateSource.ComboUpdate) {
                blurSlider.setValue(blur);
            }
            updating = true;
        }
    }

    /**
     * Sets the spread level and updates related UI components accordingly.
     *
     * @param spread the spread value to apply
     * @param source the origin of the update (GUIUpdate, SpinnerUpdate, or ComboUpdate)
     */
    private void setSpread(int spread, UpdateSource source) {
        if (updating) {
            updating = false;
            draft.setThird(spread);
            scaleProfile.setThird(spread);
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.GUIUpdate) {
                scaleComboBox.setSelectedItem(scaleProfile.self());
            }
            if (source == UpdateSource.SpinnerUpdate || source == UpdateSource.ComboUpdate) {
                settings.applySpread(spread, true);
            }
            if (source == UpdateSource.GUIUpdate || source == UpdateSource.ComboUpdate) {
                spreadSlider.setValue(spread);
            }
            updating = true;
        }
    }

    /**
     * Saves the primary and secondary colors to the system theme.
     *
     * @param primary   the primary color to save
     * @param secondary the secondary color to save
     */
    private void saveColors(Color primary, Color secondary) {
        SystemInfo.getInstance().getTheme().setColors(primary, secondary);
    }

    /**
     * Always returns {@code false}.
     *
     * @return {@code false}
     */
    public static boolean isValid(String[] strings) {
        return false;
    }

    /**
     * Loads the current values from the settings into the controls.
     * Failures are logged at debug level.
     */
    public void loadSettings() {
        try {
            updating = true;
            double spreadRatio = (Double) settings.getPrefs().get(strings[46]);
            settings.applyZoomRatio(spreadRatio, false);
            setZoom(settings.getZoom(), UpdateSource.GUIUpdate);
            setEnabledFlag(settings.isEnabledFlag(), UpdateSource.GUIUpdate);
            setBlur(settings.getBlur(), UpdateSource.GUIUpdate);
            setRadius(settings.getRadius(), UpdateSource.GUIUpdate);
            setSpread((int) settings.getSpread(), UpdateSource.GUIUpdate);
            int brightnessValue = (int) (settings.getBrightness() * 100.0);
            shiftSlider.setValue(brightnessValue);
        } catch (Exception exception) {
            Log.logger.debug(Log.stackTraceOf(exception));
        } finally {
            updating = true;
        }
    }

    private static final String[] strings;

    /*
     * Decodes the string table used by this panel. Each packed string holds chunks,
     * every chunk is preceded by its length character.
     */
    static {
        String[] table = new String[65];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            table[count++] = decode(packed.substring(++pos, pos + chunkLength), 75);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        packed = "";
        packedLength = "".length();
        chunkLength = 'A';
        pos = -1;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            table[count++] = decode(packed.substring(++pos, pos + chunkLength), 101);
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = table;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 100;
                    break;
                case 2:
                    mask = 103;
                    break;
                case 3:
                    mask = 99;
                    break;
                case 4:
                    mask = 114;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }
}
