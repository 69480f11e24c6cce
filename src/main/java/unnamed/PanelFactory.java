package unnamed;

import geom.FloatPoint3;
import geom.PickTarget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class PanelFactory
{
public static int gap;
public static int doubleGap;
public static Dimension smallPanelSize;
public static Dimension windowSize;
public static Dimension formSize;
public static Dimension tableSize;
public static Dimension previewSize;
public static Dimension listSize;
public static int offset;
public static int columnWidth;
public static int rowHeight;
public static int iconSize;
public static int indent;
private static final Insets labelInsets;
private static final Insets noInsets;
private static final Insets controlInsets;
private static final Insets fieldInsets;
private static final int labelWidth = 58;
private static final String fontFamily;
private static final int defaultFontSize = 11;
static Color highlightColor;
private static final String[] strings;

static 
{
// Decodes the string table: two encoded parts, each split into length-prefixed segments
String[] decoded = new String[27];
int count = 0;
String encoded = "";
int encodedLength = "".length();
char segmentLength = '\u0003';
int position = -1;
int key = 46;
boolean lastPart = false;
while (!encoded.isEmpty()) // the table is empty: the strings stay unset
{
	position++;
	String segment = encoded.substring(position, position + segmentLength);
	char[] chars = segment.toCharArray();
	int index = 0;
	do 
	{
		int mask;
		switch (index % 7) {
		case 0: mask = 20; break;
		case 1: mask = 93; break;
		case 2: mask = 71; break;
		case 3: mask = 126; break;
		case 4: mask = 23; break;
		case 5: mask = 17; break;
		default: mask = 121; break;
		}
		chars[index] = (char) (chars[index] ^ (key ^ mask));
		index++;
	} while (index < chars.length);
	decoded[count++] = new String(chars).intern();
	if ((position += segmentLength) < encodedLength) {
		segmentLength = encoded.charAt(position);
		continue;
	}
	if (lastPart) {
		break;
	}
	encoded = "";
	encodedLength = "".length();
	segmentLength = '\u0003';
	position = -1;
	key = 19;
	lastPart = true;
}
strings = decoded;

fontFamily = strings[20];gap = 5;
doubleGap = (gap * 2);
smallPanelSize = new Dimension(150, 200);
windowSize = new Dimension(600, 500);
formSize = new Dimension(315, 445);listSize = new Dimension(formSize.width, formSize.height - gap);offset = 0;
columnWidth = 55;rowHeight = 23;
iconSize = 22;indent = 8;
labelInsets = new Insets(0, 2, 0, 5);
noInsets = new Insets(0, 0, 0, 0);
controlInsets = new Insets(5, 0, 5, 5);
fieldInsets = new Insets(5, 5, 5, 0);highlightColor = null;
}

public static JPanel createBoxedLabel(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    OutlineLabel label = new OutlineLabel(text, SwingConstants.LEFT);
    label.setLabelFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    panel.add(label);
    label.setHorizontalAlignment(SwingConstants.LEFT);
    label.setBorder(BorderFactory.createCompoundBorder(label.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
    settings.put(strings[9] + name, panel);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createHiddenLabelRow(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    OutlineLabel label = new OutlineLabel(text, SwingConstants.LEFT);
    label.setLabelFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JLabel field = new JLabel("", SwingConstants.LEFT);
    field.setHorizontalAlignment(SwingConstants.LEFT);
    field.setBorder(BorderFactory.createCompoundBorder(field.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
    panel.add(field, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createLabelRow(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension((int) Math.round(labelWidth * 1.5), rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JLabel field = new JLabel("", SwingConstants.LEFT);
    field.setHorizontalAlignment(SwingConstants.LEFT);
    field.setBorder(BorderFactory.createCompoundBorder(field.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
    panel.add(field, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createPropertyRow(Settings3 settings, String name, String text, ProgressPanel progressPanel) {
    JPanel panel = new JPanel(new GridBagLayout());
    if (progressPanel == null) {
        progressPanel = new ProgressPanel();
    }
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = progressPanel.getLabel();
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(Math.round(labelWidth * 3), rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    label.setHorizontalTextPosition(SwingConstants.RIGHT);
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    panel.add(progressPanel.getProgressBar(), fieldConstraints);
    GridBagConstraints buttonConstraints = gridConstraints(2);
    panel.add(progressPanel.getButton(), buttonConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[25] + name, progressPanel);
    settings.put(strings[8] + name, label);
    settings.put(strings[2] + name, progressPanel.getButton());
    return panel;
}

public static JPanel createTextFieldRow(AppContext3 context, Settings3 settings, String name, String text, boolean isLocked) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    label.setMaximumSize(label.getPreferredSize());
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JTextField field = createTextField(context, true, false, isLocked, SwingConstants.TRAILING, null);
    panel.add(field, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createPositionRow(AppContext3 context, Settings3 settings, String name, String text, boolean hasButton) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    label.setHorizontalTextPosition(SwingConstants.LEFT);
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    MapPanel mapPanel = new MapPanel(Message2.EMPTY, false, PropertyType.POSITION3, EditMode.ENABLED, null);
    panel.add(mapPanel, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[5] + name, mapPanel);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JTextField createTextField(AppContext3 context, boolean isCommitted, boolean isEditable, boolean isLocked, int horizontalAlignment, Font font) {
    JTextField field = new JTextField(15);
    if (isCommitted) {
        field.addFocusListener(new FocusCommitListener(field, context));
    }
    field.setHorizontalAlignment(horizontalAlignment);
    if (font != null) {
        field.setFont(font != null ? font : new Font(fontFamily, Font.BOLD, defaultFontSize + 1));
    }
    field.setBorder(BorderFactory.createCompoundBorder(field.getBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
    field.setEditable(isEditable);
    if (isLocked) {
        new CopyMenu(field, BundledMessage.lookupOrDefault(strings[13]), "");
    }
    return field;
}

public static JPanel createTextFieldWithButtonRow(Settings3 settings, String name, String text, boolean isLocked) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JTextField field = createTextField(AppContext3.getInstance(), false, false, isLocked, SwingConstants.TRAILING, null);
    panel.add(field, fieldConstraints);
    GridBagConstraints buttonConstraints = gridConstraints(2);
    JButton button = new JButton("");
    button.setPreferredSize(new Dimension(rowHeight, rowHeight));
    button.setMinimumSize(button.getPreferredSize());
    button.setMaximumSize(button.getPreferredSize());
    button.setVisible(false);
    panel.add(button, buttonConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[8] + name, label);
    settings.put(strings[2] + name, button);
    return panel;
}

public static JPanel createTextFieldWithToggleRow(Settings3 settings, String name, String text, boolean isLocked) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JTextField field = createTextField(AppContext3.getInstance(), isLocked, false, isLocked, SwingConstants.TRAILING, null);
    panel.add(field, fieldConstraints);
    GridBagConstraints buttonConstraints = gridConstraints(2);
    JToggleButton button = new JToggleButton("");
    button.setPreferredSize(new Dimension(rowHeight, rowHeight));
    button.setMinimumSize(button.getPreferredSize());
    button.setMaximumSize(button.getPreferredSize());
    button.setVisible(false);
    panel.add(button, buttonConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[8] + name, label);
    settings.put(strings[2] + name, button);
    return panel;
}

public static JPanel createSpinnerRow(Settings3 settings, String name, String text, int value, int min, int max, int step) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JSpinner spinner = new JSpinner();
    JTextField spinnerField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    spinnerField.setHorizontalAlignment(SwingConstants.CENTER);
    spinner.setModel(new SpinnerNumberModel(value, min, max, step));
    panel.add(spinner, fieldConstraints);
    GridBagConstraints buttonConstraints = gridConstraints(2);
    JToggleButton button = new JToggleButton("");
    button.setPreferredSize(new Dimension(rowHeight, rowHeight));
    button.setMinimumSize(button.getPreferredSize());
    button.setMaximumSize(button.getPreferredSize());
    button.setVisible(false);
    panel.add(button, buttonConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, spinner);
    settings.put(strings[8] + name, label);
    settings.put(strings[2] + name, button);
    return panel;
}

public static JPanel createSpinnerOnlyRow(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JSpinner spinner = new JSpinner();
    JTextField spinnerField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    spinnerField.setHorizontalAlignment(SwingConstants.CENTER);
    panel.add(spinner, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, spinner);
    settings.put(strings[24] + name, label);
    return panel;
}

public static JPanel createSliderRow(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JSlider slider = new JSlider(1, 10);
    panel.add(slider, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, slider);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createStyledSliderRow(Settings3 settings, String name, String text, int value) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JSlider slider = new JSlider(1, 100);
    slider.setUI(new CustomSliderUI(slider));
    panel.add(slider, fieldConstraints);
    settings.put(strings[9] + name, Integer.valueOf(value));
    settings.put(strings[16] + name, slider);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createToggleTextRow(Settings3 settings, String name, String text, String tooltip, boolean isCommitted) {
    JPanel panel = new JPanel(new GridBagLayout());
    try {
        GridBagConstraints labelConstraints = new GridBagConstraints();
        JToggleButton button = new JToggleButton("");
        button.setIconTextGap(0);
        button.setLayout(new BorderLayout());

        JLabel label = new JLabel(text);
        label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
        button.add(label, strings[15]);

        panel.add(button, gridConstraints(0));
        GridBagConstraints fieldConstraints = gridConstraints(1);

        button.setHorizontalAlignment(SwingConstants.RIGHT);
        button.setToolTipText(tooltip);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        button.setPreferredSize(new Dimension(labelWidth, rowHeight));
        button.setMinimumSize(button.getPreferredSize());

        JTextField field = createTextField(AppContext3.getInstance(), isCommitted, true, isCommitted, SwingConstants.TRAILING, null);
        panel.add(field, fieldConstraints);
        settings.put(strings[9] + name, panel);
        settings.put(strings[16] + name, field);
        settings.put(strings[7] + name, button);
    } catch (Exception e) {
        Log.logger.error(e.getLocalizedMessage());
    }
    return panel;
}

public static JPanel createTextAreaRow(Settings3 settings, String name, String text, String tooltip, int gridHeight, boolean isLocked) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JToggleButton button = new JToggleButton("");
    button.setIconTextGap(0);
    button.setLayout(new BorderLayout());

    JLabel label = new JLabel(text);
    label.setFont(new Font(strings[23], Font.PLAIN, defaultFontSize));
    button.add(label, strings[21]);

    button.setHorizontalAlignment(SwingConstants.RIGHT);
    button.setVerticalAlignment(SwingConstants.TOP);
    button.setVerticalTextPosition(SwingConstants.TOP);
    button.setToolTipText(tooltip);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
    button.setPreferredSize(new Dimension(labelWidth, rowHeight));
    button.setMinimumSize(button.getPreferredSize());

    panel.add(button, gridConstraintsWithHeight(0, 1));
    GridBagConstraints fieldConstraints = gridConstraintsWithHeight(1, gridHeight);
    JTextArea area = new JTextArea();
    area.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize + 1));
    area.setWrapStyleWord(true);
    area.setLineWrap(true);
    JScrollPane scrollPane = new JScrollPane(area);

    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setPreferredSize(new Dimension(labelWidth, rowHeight*2));
    area.setEditable(true);
    panel.add(scrollPane, fieldConstraints);
    if (isLocked) {
        new CopyMenu(area, BundledMessage.lookupOrDefault(strings[14]), "");
    }
    settings.put(strings[4] + name, panel);
    settings.put(strings[26] + name, area);
    settings.put(strings[6] + name, button);
    return panel;
}

public static JPanel createButtonTextRow(Settings3 settings, String name, String text, String tooltip, boolean isCommitted) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JButton button = new JButton(text);
    button.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    button.setHorizontalTextPosition(SwingConstants.LEFT);
    button.setHorizontalAlignment(SwingConstants.RIGHT);
    button.setToolTipText(tooltip);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setBorderPainted(false);
    button.setFocusPainted(false);
    button.setContentAreaFilled(false);
    button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    button.setPreferredSize(new Dimension(labelWidth, rowHeight));
    button.setMinimumSize(button.getPreferredSize());
    panel.add(button, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JTextField field = createTextField(AppContext3.getInstance(), isCommitted, true, isCommitted, SwingConstants.LEADING, null);
    panel.add(field, fieldConstraints);
    GridBagConstraints buttonConstraints = gridConstraints(2);
    JButton rightButton = new JButton("");
    rightButton.setPreferredSize(new Dimension(rowHeight, rowHeight));
    rightButton.setMinimumSize(rightButton.getPreferredSize());
    rightButton.setMaximumSize(rightButton.getPreferredSize());
    rightButton.setVisible(false);
    panel.add(rightButton, buttonConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[19] + name, field);
    settings.put(strings[7] + name, button);
    settings.put(strings[1] + name, rightButton);
    return panel;
}

public static JPanel createTextFieldWithToolRow(Settings3 settings, String name, String text, String tooltip, boolean isCommitted) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JTextField field = createTextField(AppContext3.getInstance(), isCommitted, true, isCommitted, SwingConstants.CENTER, null);
    panel.add(field, fieldConstraints);
    GridBagConstraints buttonConstraints = gridConstraints(2);
    JButton button = new JButton("");
    button.setPreferredSize(new Dimension(rowHeight, rowHeight));
    button.setMinimumSize(button.getPreferredSize());
    button.setMaximumSize(button.getPreferredSize());
    button.setVisible(false);
    panel.add(button, buttonConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[2] + name, button);
    return panel;
}

public static JPanel createComboRow(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    String[] items = {strings[10], strings[11], strings[0], strings[17], strings[22]};
    JComboBox<String> combo = new JComboBox<>(items);
    combo.setSelectedIndex(0);
    combo.setFont(new Font(fontFamily, Font.BOLD, defaultFontSize + 1));
    panel.add(combo, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[3] + name, combo);
    settings.put(strings[8] + name, label);
    return panel;
}

public static JPanel createReadOnlyRow(Settings3 settings, String name, String text) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints labelConstraints = new GridBagConstraints();
    JLabel label = new JLabel(text, SwingConstants.LEFT);
    label.setFont(new Font(fontFamily, Font.PLAIN, defaultFontSize));
    label.setPreferredSize(new Dimension(labelWidth, rowHeight));
    label.setMinimumSize(label.getPreferredSize());
    panel.add(label, gridConstraints(0));
    GridBagConstraints fieldConstraints = gridConstraints(1);
    JTextField field = new JTextField();
    field.setFont(new Font(fontFamily, Font.BOLD, defaultFontSize + 1));
    field.setHorizontalAlignment(SwingConstants.CENTER);
    field.setEditable(false);
    panel.add(field, fieldConstraints);
    settings.put(strings[9] + name, panel);
    settings.put(strings[16] + name, field);
    settings.put(strings[8] + name, label);
    return panel;
}

public static GridBagConstraints gridConstraints(int column) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = column;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.ipady = 0;
    constraints.ipadx = 0;
    constraints.anchor = column == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
    constraints.fill = column == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH;  
    constraints.insets = column == 0 ? labelInsets : noInsets;
    constraints.weightx = column == 1 ? 1.0 : 0.0;
    constraints.weighty = 1.0;
    return constraints;
}

public static GridBagConstraints gridConstraintsWithHeight(int column, int height) {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = column;
    constraints.gridy = 0;
    constraints.gridwidth = 1;
    constraints.gridheight = height;
    constraints.ipady = 0;
    constraints.ipadx = 0;
    constraints.anchor = column == 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST;
    constraints.fill = column == 1 ? GridBagConstraints.BOTH : GridBagConstraints.BOTH;
    constraints.insets = column == 0 ? labelInsets : noInsets;
    constraints.weightx = column == 1 ? 1.0 : 0.0;
    constraints.weighty = 1.0;
    return constraints;
}

public static float fillResultTable(Cylinder2 cylinder, JTable table, Settings3 settings) {
    float totalDistance = 0.0f;
    float averageDistance;
    FloatPoint3 startPoint;
    FloatPoint3 endPoint;
    DefaultTableModel model = (DefaultTableModel) table.getModel();
    for (int i = model.getRowCount() - 1; i >= 0; i--) {
        model.removeRow(i);
    }
    averageDistance = 0.0f;
    cylinder.refresh();
    startPoint = cylinder.getPoint(0, false);
    if (startPoint != null) {
        Session session = Session.getInstance();
        String name = FeatureFlags2.formatPoint(startPoint, cylinder.getPointFormat(), session.getUnits());
        String id = String.valueOf(1);
        String distance = CollectionUtil.formatFloat((Float) totalDistance);
        model.addRow(new Object[]{id, name, distance});
        endPoint = cylinder.getPoint(1, false);
        if (endPoint != null) {
            String endName = FeatureFlags2.formatPoint(endPoint, cylinder.getPointFormat(), session.getUnits());
            String endDistance = CollectionUtil.formatFloat((float) Distances.between((PickTarget) startPoint, (PickTarget) endPoint));
            model.addRow(new Object[]{id, endName, endDistance});
        }
    }
    JScrollPane scrollPane = (JScrollPane) settings.get(strings[12]);
    JPanel panel = (JPanel) settings.get(strings[18]);
    int headerHeight = 34;
    int rowHeight = 20;
    int height = headerHeight + rowHeight * 2;
    Rectangle bounds = panel.getBounds();
    panel.setPreferredSize(new Dimension(Integer.MAX_VALUE, height));
    panel.setMaximumSize(new Dimension(panel.getPreferredSize()));
    panel.setBounds(bounds.x, bounds.y, bounds.width, height);
    scrollPane.setBounds(bounds.x, bounds.y, bounds.width, height);
    int selectedRow = cylinder.getSelectedIndex();
    if (selectedRow > -1) {
        table.setRowSelectionInterval(selectedRow, selectedRow);
        scrollCellIntoView(table, selectedRow, 0);
    }
    return averageDistance;
}

public static void populateTable(ItemNode node, JTable table) {
    if (table == null) {
        return;
    }
    DefaultTableModel model = (DefaultTableModel) table.getModel();
    model.setRowCount(0);
    int row = 0;
    Iterator<Map.Entry<String, Track>> iterator = node.getTracks().entrySet().iterator();
    while (iterator.hasNext()) {
        Map.Entry<String, Track> entry = iterator.next();
        row++;
        String key = entry.getKey();
        Track value = entry.getValue();
        if (value != null && value.describe() != null) {
            String id = String.valueOf(row);
            model.addRow(new Object[]{id, key, ""});
        }
    }
}

public static void scrollCellIntoView(JTable table, int row, int column) {
    if (!(table.getParent() instanceof JViewport)) {
        return;
    }
    Rectangle cellRect = table.getCellRect(row, column, true);
    cellRect.setLocation(cellRect.x, cellRect.y);
    table.scrollRectToVisible(cellRect);
}

public static void installSliderUi(JSlider slider) {
    installSliderUiWithFormatter(slider, null);
}

public static void installSliderUiWithFormatter(JSlider slider, Function<Integer, String> labelFormatter) {
    CustomSliderUI sliderUi = new CustomSliderUI(slider);
    slider.setUI(sliderUi);
    sliderUi.setLabelFormatter(labelFormatter);
}
}
