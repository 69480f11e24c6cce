/*
 * A Swing toolbar panel of radio buttons, each choosing an editor creation mode given by an
 * integer code and an optional value string. Buttons come from one of two sources: a fixed
 * sequence of add methods gated by read-only state, feature flags and advanced mode, or lines read
 * from the editor settings into parallel lists. A click on a built-in button goes through
 * applyOption, which skips the change when the code matches the selected node's type and otherwise
 * asks the editor to set the mode. updateSelection and updateButtonVisibility later sync the
 * selected, enabled and visible states, and a static split button and item list are shared by all
 * instances.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

public class RadioOptionPanel extends BasePanel2 implements ActionListener {
    public boolean isReadOnly() {
        return this.isReadonly;
    }

    /**
     * The default button is added and selected first, so it starts as the chosen member of the
     * group. In read-only mode most add methods return early, leaving only default, render, snap,
     * default-mode and, in advanced mode, extra.
     */
    private void addAllButtons() {
        this.addDefaultButton();
        this.selectDefaultButton();
        this.addRotateOption();
        this.addScaleOption();
        this.addOutlineOption();
        this.addRenderOption();
        this.addSnapOption();
        this.addGridOption();
        this.addLightOption();
        this.addShadowOption();
        this.addTextureOption();
        this.addCloudOption();
        this.addVolumeOption();
        this.addLayerOption();
        this.addMeshOption();
        this.addCameraOption();
        this.addFilterOption();
        this.addTagOption();
        this.addDefaultModeOption();
        this.addSelectionOption();
        this.addExtraOption();
    }

    public void addDefaultButton() {
        final String radio = RadioOptionPanel.strings[51];
        final String text = RadioOptionPanel.strings[5];
        // Code 0 is never blocked by the newType > 0 guard in applyOption, so clicking this button
        // always reaches setCreateMode.
        this.defaultButton = this.addRadioButton(radio, text, 0);
    }

    public void addRotateOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[6];
            final String text = RadioOptionPanel.strings[65];
            this.addRadioButton(radio, text, 3202);
        }
    }

    public void addScaleOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[46];
            final String text = RadioOptionPanel.strings[30];
            this.addRadioButton(radio, text, 3204);
        }
    }

    public void addOutlineOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[9];
            final String text = RadioOptionPanel.strings[62];
            this.addRadioButton(radio, text, 3203);
        }
    }

    public void addRenderOption() {
        final String radio = RadioOptionPanel.strings[8];
        final String text = RadioOptionPanel.strings[26];
        this.addRadioButton(radio, text, 3201);
    }

    public void addSnapOption() {
        final String radio = RadioOptionPanel.strings[20];
        final String text = RadioOptionPanel.strings[2];
        final String value = RadioOptionPanel.strings[68];
        // Snap, grid, light and shadow all share code 3105 and differ only in the value passed to
        // the editor; snap is added even in read-only mode.
        this.addRadioButtonWithAction(radio, text, 3105, value);
    }

    public void addGridOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[4];
            final String text = RadioOptionPanel.strings[27];
            // Grid passes no value, so setCreateMode receives code 3105 with a null value, unlike
            // the other 3105 options.
            this.addRadioButton(radio, text, 3105);
        }
    }

    public void addLightOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[49];
            final String text = RadioOptionPanel.strings[69];
            final String value = RadioOptionPanel.strings[66];
            this.addRadioButtonWithAction(radio, text, 3105, value);
        }
    }

    public void addShadowOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[45];
            final String text = RadioOptionPanel.strings[57];
            final String value = RadioOptionPanel.strings[14];
            this.addRadioButtonWithAction(radio, text, 3105, value);
        }
    }

    public void addTextureOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[16];
            final String text = RadioOptionPanel.strings[21];
            this.addRadioButton(radio, text, 3306);
        }
    }

    public void addCloudOption() {
        // The feature flag is read once, at build time; buttons made here are not in the buttons
        // list, so updateButtonVisibility never revisits them.
        if (!this.isReadonly && Feature2.VolumeObjectCreation.isEnabled()) {
            final String radio = RadioOptionPanel.strings[38];
            final String text = RadioOptionPanel.strings[71];
            final String value = RadioOptionPanel.strings[44];
            this.addRadioButtonWithAction(radio, text, 3430, value);
        }
    }

    public void addVolumeOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[3];
            final String text = RadioOptionPanel.strings[63];
            final String value = RadioOptionPanel.strings[13];
            // Cloud, volume and layer share code 3430; only the value tells them apart.
            this.addRadioButtonWithAction(radio, text, 3430, value);
        }
    }

    public void addLayerOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[18];
            final String text = RadioOptionPanel.strings[31];
            final String value = RadioOptionPanel.strings[32];
            this.addRadioButtonWithAction(radio, text, 3430, value);
        }
    }

    public void addMeshOption() {
        if (!this.isReadonly && Feature2.VolumeObjectCreation.isEnabled()) {
            final String radio = RadioOptionPanel.strings[55];
            final String text = RadioOptionPanel.strings[11];
            final String value = RadioOptionPanel.strings[7];
            this.addRadioButtonWithAction(radio, text, 3413, value);
        }
    }

    public void addCameraOption() {
        if (!this.isReadonly && Feature2.VolumeObjectCreation.isEnabled()) {
            final String radio = RadioOptionPanel.strings[47];
            final String text = RadioOptionPanel.strings[15];
            // Camera and the selection option both use code 3408, the latter with a value and only
            // in advanced mode.
            this.addRadioButton(radio, text, 3408);
        }
    }

    public void addFilterOption() {
        if (!this.isReadonly) {
            final String radio = RadioOptionPanel.strings[50];
            final String text = RadioOptionPanel.strings[36];
            final String value = RadioOptionPanel.strings[64];
            this.addRadioButtonWithAction(radio, text, 3424, value);
        }
    }

    public void addTagOption() {
        if (!this.isReadonly && Feature2.RFTAG.isEnabled()) {
            final String radio = RadioOptionPanel.strings[40];
            final String text = RadioOptionPanel.strings[17];
            final String value = RadioOptionPanel.strings[10];
            this.addRadioButtonWithAction(radio, text, 3425, value);
        }
    }

    public void addDefaultModeOption() {
        final String radio = RadioOptionPanel.strings[33];
        final String text = RadioOptionPanel.strings[37];
        this.addRadioButton(radio, text, 1005);
    }

    public void addSelectionOption() {
        // Advanced mode is sampled when the button is built, not when it is clicked.
        if (!this.isReadonly && this.getEditor().isAdvancedMode()) {
            final String radio = RadioOptionPanel.strings[23];
            final String text = RadioOptionPanel.strings[29];
            final String value = RadioOptionPanel.strings[56];
            this.addRadioButtonWithAction(radio, text, 3408, value);
        }
    }

    public void addExtraOption() {
        if (this.getEditor().isAdvancedMode()) {
            final String radio = RadioOptionPanel.strings[12];
            final String text = RadioOptionPanel.strings[61];
            this.addRadioButton(radio, text, 1002);
        }
    }

    public void selectDefaultButton() {
        // Requires addDefaultButton to have run, since defaultButton is otherwise null.
        this.defaultButton.setSelected(true);
    }

    @NotNull
    public JRadioButton addRadioButton(@NotNull final String radio, @NotNull final String text, final int code) {
        // Delegates with a null value, so the editor receives no extra value for this mode.
        return this.addRadioButtonWithAction(radio, text, code, null);
    }

    @NotNull
    public JRadioButton addRadioButtonWithAction(@NotNull final String radio, @NotNull final String text, final int code, @Nullable final String value) {
        // The tooltip is the table prefix followed by the button text.
        final Messages message = new Messages(RadioOptionPanel.strings[70] + text);
        // Three icons are built from one base name plus two suffixes, one per button state.
        final List acceptButtons = ButtonFactory.iconList(radio, radio + RadioOptionPanel.strings[42], radio + RadioOptionPanel.strings[28]);
        final JRadioButton button = ButtonFactory.createRadioButton(Messages.EMPTY, acceptButtons, this.getButtonStyle(), text, null, message, this.getIconSize());
        // The selected node is looked up at click time, giving -1 when nothing is selected; the
        // boolean from applyOption is ignored, so the radio stays selected even if the editor
        // rejects the mode.
        button.addActionListener(e -> {
            final Node7 selection = this.getEditor().getSelectedNode();
            this.applyOption(selection != null ? selection.getType() : -1, code, value);
        });
        // Needs a non-null buttonGroup. Buttons made here are not stored in buttons, codes or
        // values, so selectCommand and updateSelection do not see them.
        this.buttonGroup.add(button);
        this.add(button);
        return button;
    }

    /**
     * Static and shared by every panel; null until createPreview has run.
     */
    public static SplitButton getPreview() {
        return RadioOptionPanel.splitButton;
    }

    public static List<ButtonFactory> getItems() {
        return RadioOptionPanel.items;
    }

    /**
     * The split button gets the icon size plus 24 wide and plus 8 high, so a 16-pixel icon gives
     * 40 by 24. Each call replaces the shared static button.
     */
    public void createPreview() {
        final Integer iconDimensions = this.getIconSize();
        this.populateItems(AppContext5.getInstance().getCurrent().getGlobalSections());
        RadioOptionPanel.splitButton = new SplitButton(RadioOptionPanel.items, new Dimension(iconDimensions + 24, iconDimensions + 8));
        this.add(RadioOptionPanel.splitButton);
    }

    /**
     * Replaces the shared static item list on every call. With no sections a single fallback item
     * is added; otherwise one item is made per section.
     */
    public void populateItems(final List<LabeledFlag> globalSections) {
        RadioOptionPanel.items = new ArrayList<ButtonFactory>();
        final Options2 options = AppContext4.getInstance().getOptions();
        final Path iconPath = SystemInfo.getInstance().resolveIconPath(options);
        if (globalSections.isEmpty()) {
            this.addPathItem(iconPath);
            return;
        }
        final Options2 options2 = AppContext4.getInstance().getOptions();
        final Path properties = SystemInfo.getInstance().resolveIconPath(options2);
        for (final LabeledFlag section : globalSections) {
            // The icon path nests category then name under the icon root, so root /icons with
            // category shapes and name box gives /icons/shapes/box.
            final Path relevantPath = properties.resolve(section.getCategory()).resolve(section.getName());
            final ButtonFactory out = new ButtonFactory(new MenuText(section.getName()), new Messages(RadioOptionPanel.strings[54]), "", relevantPath.toString(), this.getIconSize(), EditMode.ENABLED, Boolean.TRUE, JButton.class, null, null, this.createAction());
            RadioOptionPanel.items.add(out);
        }
    }

    /**
     * The icon name is built by string concatenation onto the root path rather than Path.resolve;
     * the label is localized but the tooltip is not.
     */
    private void addPathItem(final Path iconPath) {
        final String label = RadioOptionPanel.strings[35];
        final String tooltip = RadioOptionPanel.strings[39];
        final String iconName = iconPath + RadioOptionPanel.strings[25];
        final ButtonFactory pathOut = new ButtonFactory(new MenuText(Checks.localize(label)), new Messages(tooltip), "", iconName, this.getIconSize(), EditMode.ENABLED, Boolean.TRUE, JButton.class, null, null, this.createAction());
        RadioOptionPanel.items.add(pathOut);
    }

    /**
     * Each item gets its own action bound to this panel, with an empty string argument.
     */
    private Action createAction() {
        return new IconFileAction(this, "");
    }

    @Override
    public final boolean initialize() {
        if (this.isReadonly) {
            // A fresh group is made only in read-only mode; otherwise the existing group field is
            // kept as is.
            this.buttonGroup = new ButtonGroup();
        }
        // The create-mode class is set on the editor before any button exists.
        this.getEditor().dispatch(ActionType.SET_ITEM_CREATE_MODE_CLASS, null);
        // Any exception while building is logged with its message and swallowed, and the method
        // still returns true.
        try {
            if (this.isReadOnly()) {
                Log.LOGGER.info(RadioOptionPanel.strings[48]);
                this.addAllButtons();
                return true;
            }
            // When initialize runs from the constructor, isReadonly still holds its field default
            // of false, so that call takes this settings-driven path.
            this.loadButtons();
        }
        catch (Exception e) {
            Log.LOGGER.error(RadioOptionPanel.strings[24]);
            Log.LOGGER.error(e.getLocalizedMessage());
        }
        return true;
    }

    @Deprecated
    private void loadButtons() {
        final List<String> lines = (List<String>) this.getEditor().getSettings().get(RadioOptionPanel.strings[59]);
        final Iterator<String> iterator = lines.iterator();
        while (iterator.hasNext()) {
            final String line = iterator.next();
            final String[] tokens = line.split("");
            if (tokens == null) {
                continue;
            }
            if (tokens.length < 4) {
                continue;
            }
            final String key = tokens[0].trim();
            final String str = tokens[1].trim();
            final String button = tokens[2].trim();
            final Messages message = new Messages(null, tokens[3].trim());
            int code = -1;
            if (tokens.length >= 5) {
                try {
                    code = Integer.parseInt(tokens[4].trim());
                }
                catch (Exception e) {
                    continue;
                }
            }
            String value = "";
            if (tokens.length >= 6) {
                value = tokens[5].trim();
            }
            final List rotateButtons = ButtonFactory.iconList(button, button + RadioOptionPanel.strings[41], button + RadioOptionPanel.strings[53]);
            // This entry stands for the split button preview instead of a radio button.
            if (code == 3202) {
                this.createPreview();
                continue;
            }
            final JRadioButton option = ButtonFactory.createRadioButton(Messages.EMPTY, rotateButtons, this.getButtonStyle(), str, null, message, this.getIconSize());
            // These buttons report to actionPerformed on this panel instead of calling applyOption
            // directly.
            option.addActionListener(this);
            // Starts selected only when its label equals table entry 52.
            option.setSelected(str.equals(RadioOptionPanel.strings[52]));
            this.buttons.add(option);
            // A code-3425 button is still stored in every list when its flag is off; it is just
            // not added to the panel, so indexes stay aligned.
            if (code == 3425) {
                if (Feature2.RFTAG.isEnabled()) {
                    this.add(option);
                }
            }
            else {
                this.add(option);
            }
            this.keys.add(key);
            this.codes.add(code);
            this.values.add(value);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Sources other than radio buttons are treated as selected.
        boolean selected = true;
        final Object source = event.getSource();
        if (source instanceof JRadioButton) {
            selected = ((JRadioButton) source).isSelected();
        }
        if (selected) {
            final String command = event.getActionCommand();
            this.selectCommand(command);
            return;
        }
        // On deselection the editor's current tool is selected again.
        this.getEditor().selectTool(this.getEditor().getCurrentTool());
    }

    @Override
    public void removeAll() {
        // A new group is created before clearing so buttons added afterwards are not grouped with
        // the removed ones.
        this.buttonGroup = new ButtonGroup();
        super.removeAll();
    }

    @Override
    public boolean updateButtonVisibility() {
        // In read-only mode the flag checks below are skipped and the panel is refreshed instead.
        if (this.isReadonly) {
            this.refresh();
            return true;
        }
        for (final JRadioButton button : this.buttons) {
            final String command = button.getActionCommand();
            // Every prefix check runs and a later match overwrites an earlier one, so the last
            // matching prefix decides visibility.
            boolean visible = true;
            if (command.startsWith(RadioOptionPanel.strings[0])) {
                visible = Feature2.CloudSegmentation.isEnabled();
            }
            if (command.startsWith(RadioOptionPanel.strings[58])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (command.startsWith(RadioOptionPanel.strings[34])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (command.startsWith(RadioOptionPanel.strings[1])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (command.startsWith(RadioOptionPanel.strings[60])) {
                visible = Feature2.VolumeObjectCreation.isEnabled();
            }
            if (command.startsWith(RadioOptionPanel.strings[22])) {
                visible = this.getEditor().isAdvancedMode();
            }
            if (command.startsWith(RadioOptionPanel.strings[43])) {
                visible = this.getEditor().isAdvancedMode();
            }
            button.setVisible(visible);
            // A hidden button is also disabled so it cannot be triggered.
            button.setEnabled(visible);
        }
        return true;
    }

    @Deprecated
    public void selectCommand(String command) {
        final Node7 selection = this.getEditor().getSelectedNode();
        final int type = (selection != null) ? selection.getType() : -1;
        for (int index = 0; index < this.buttons.size(); ++index) {
            final JRadioButton button = this.buttons.get(index);
            if (command.equals(button.getActionCommand()) && !this.applyButtonOption(type, index, button)) {
                command = RadioOptionPanel.strings[5];
            }
        }
        this.updateSelection(command);
        // Only non-default commands are remembered in selectedCommand.
        if (command != null && !command.equals(RadioOptionPanel.strings[5])) {
            this.selectedCommand = command;
        }
    }

    @Deprecated
    public boolean applyButtonOption(final int currentType, final int index, final JRadioButton button) {
        final boolean result = this.applyOption(currentType, this.codes.get(index), this.values.get(index));
        if (result) {
            button.setSelected(true);
        }
        return result;
    }

    public boolean applyOption(final int currentType, final int newType, final String value) {
        // Both sides of the non-short-circuit & are evaluated. For a selected node of type 3202
        // and a new type 3202 the result is false and the editor is untouched; codes 0 and -1
        // always pass.
        if (newType > 0 & newType == currentType) {
            return false;
        }
        return this.getEditor().setCreateMode(newType, value);
    }

    public void updateSelection(final String command) {
        // Read-only mode only restores the default button when the default command arrives.
        if (this.isReadonly) {
            if (RadioOptionPanel.strings[5].equals(command)) {
                this.selectDefaultButton();
            }
            return;
        }
        final ConstraintHandles handles = ConstraintHandles.getInstance();
        // A current session counts as animation mode; with a handle in TRANSLATE it sets
        // handleFlag, in ROTATE it sets save, and either blocks the default-command state below.
        final boolean animationMode = Session.getCurrent() != null;
        boolean save = false;
        boolean handleFlag = false;
        if (handles != null) {
            switch (handles.mode) {
                case TRANSLATE: {
                    handleFlag = animationMode;
                    break;
                }
                case ROTATE: {
                    save = animationMode;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (command == null) {
            return;
        }
        // Other buttons stay enabled only when the editor is unlocked, neither handle flag is set
        // and the command is the default; otherwise only the default button and the chosen one
        // remain enabled.
        final boolean isDefaultCommand = !this.getEditor().isLocked() && !save && !handleFlag && command.equals(RadioOptionPanel.strings[5]);
        for (final JRadioButton button : this.buttons) {
            button.setSelected(button.getActionCommand().equals(command));
            if (button.getActionCommand().equals(RadioOptionPanel.strings[5])) {
                button.setEnabled(true);
            }
            else {
                button.setEnabled(isDefaultCommand || button.getActionCommand().equals(command));
            }
        }
        // Relies on splitButton having been set by createPreview. It is enabled in the default
        // state or for command entry 67.
        RadioOptionPanel.splitButton.setEnabled(isDefaultCommand || command.equals(RadioOptionPanel.strings[67]));
        // For command entry 19 the arrow is turned off; nothing in this method turns it back on.
        if (command.equals(RadioOptionPanel.strings[19])) {
            RadioOptionPanel.splitButton.setArrowEnabled(false);
        }
    }

    @Deprecated
    public void resetButtons() {
        for (final JRadioButton button : this.buttons) {
            if (button.getActionCommand().equals(RadioOptionPanel.strings[5])) {
                button.setSelected(true);
            }
            else {
                button.setSelected(false);
                button.setEnabled(true);
            }
        }
    }

    private static final long serialVersionUID = 1L;
    /**
     * Holds table entry 19, set at the end of the static initializer.
     */
    private static final String ARROW_OFF_COMMAND;
    /**
     * Read from the editor in the constructor, after initialize has already run.
     */
    protected boolean isReadonly = false;
    @Nullable
    private ButtonGroup buttonGroup = null;
    private JRadioButton defaultButton;
    @Deprecated
    private List<JRadioButton> buttons;
    @Deprecated
    private List<String> keys;
    @Deprecated
    private List<Integer> codes;
    @Deprecated
    private List<String> values;
    /**
     * The last non-default command applied through selectCommand; starts as the default command.
     */
    public String selectedCommand;
    private static SplitButton splitButton;
    private static List<ButtonFactory> items;
    /**
     * Filled once by the static initializer; entries it does not set stay null.
     */
    private static final String[] strings;

    RadioOptionPanel(final AppContext5 view, final int index) {
        super(view, index);
        // The lists must exist before initialize, since loadButtons appends to them.
        this.buttons = new ArrayList<JRadioButton>();
        this.keys = new ArrayList<String>();
        this.codes = new ArrayList<Integer>();
        this.values = new ArrayList<String>();
        this.selectedCommand = RadioOptionPanel.strings[5];
        this.initialize();
        this.isReadonly = this.getEditor().isReadOnly();
        // The layout is set after initialize, so the buttons are added before the flow layout is
        // installed.
        this.setLayout(new ScrollFlowLayout(0));
    }

    // Decodes the packed string table: two blocks of length-prefixed segments, each XOR-masked.
    static {
        final String[] decoded = new String[72];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0016';
        int position = -1;
        int key = 83;
        boolean lastBlock = false;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            ++position;
            // The segment starts one char after the length prefix, which is why position is
            // incremented first.
            final char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 84;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                // Each char is XORed with the block key combined with a mask that cycles through
                // seven values by position in the segment.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // The char right after a segment gives the next segment's length; at the end of the
            // data the loop switches blocks.
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block restarts with its own data, initial length and key, and lastBlock
            // ends the loop after it.
            data = "";
            dataLength = "".length();
            segmentLength = '\u0017';
            position = -1;
            key = 114;
            lastBlock = true;
        }
        strings = decoded;
        ARROW_OFF_COMMAND = strings[19];
    }
}
