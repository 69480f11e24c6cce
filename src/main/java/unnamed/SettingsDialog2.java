/*
 * Builds a tabbed Swing dialog whose sliders, check boxes, combos and radio buttons edit the
 * XmlSettings of the active document's item list, plus several static RenderSettings values. The
 * constructor builds the general and display tabs and adds tabs gated by features, then copies
 * current values into the controls through refreshSliders. Showing the dialog calls loadSettings,
 * which fills more controls from stored preferences. Control listeners call pushSettings, which
 * walks active dockable, document view, graph pane, item list and XmlSettings, then saveSettings
 * writes every control value and refreshes the panes sharing that item list. A shared updating
 * flag stops write-back while values are being pushed into the controls.
 */
package unnamed;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * GUI for modifying basic settings like size, scale and colors.
 */
public class SettingsDialog2 extends JDialog implements KeyMatcher {

	/**
	 * Shared by all instances. onTabChanged records the chosen index here and syncRadioPanels
	 * reselects it, so a new dialog opens on the tab last chosen in any instance.
	 */
	private static int selectedTab = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * The constructor rejects null with requireNonNull, yet pushSettings and refreshOpenSites
	 * still test for null before use.
	 */
	@NotNull
	private AppContext5 context;

	private JPanel contentPanel;
	private JTabbedPane tabs;
	private JPanel generalPanel;

	/**
	 * These three share one ButtonGroup. The first shows unitPanel and the second shows
	 * detailPanel; the third shows neither. saveSettings stores the first as show-grid and the
	 * second as show-shadow.
	 */
	private JRadioButton optionOne;
	private JRadioButton optionTwo;
	private JRadioButton optionThree;
	private JPanel optionsPanel;
	private JPanel detailPanel;
	private JPanel sizePanel;
	private JPanel sizeLimitsPanel;
	private JPanel viewPanel;
	private JPanel treePanel;
	private ExportPathPanel mapPanel;
	private JPanel unitPanel;

	/**
	 * Its selected font name is saved through setName.
	 */
	private FontComboBox presetCombo;
	/**
	 * checkBoxOne adds 1 and checkBoxTwo adds 2 to the mode bitmask that saveSettings writes.
	 */
	private JCheckBox checkBoxTwo;
	private JCheckBox checkBoxOne;

	private JComboBox<Object> unitCombo;
	private JSlider lengthSlider;
	private JSlider widthSlider;
	private JSlider heightSlider;
	private JSlider depthSlider;
	private JSlider spacingSlider;
	private JSlider scaleSlider;
	private JSlider marginSlider;
	private JSlider firstDetailSlider;
	private JSlider secondDetailSlider;
	private JSlider thirdDetailSlider;

	/**
	 * Left package-private, unlike most sliders, so other classes in the package can reach it.
	 */
	JSlider detailSliderA;
	private JSlider detailSliderB;
	private JSlider detailSliderC;
	JSlider detailSliderD;
	JSlider maxWidthSlider;
	JSlider maxHeightSlider;
	/**
	 * Re-entry guard. It is true while refreshSliders or loadSettings push values into controls,
	 * so the change and action events those setValue calls raise make pushSettings, saveSettings
	 * and the apply methods return without writing half-loaded values back.
	 */
	private boolean updating = false;
	/**
	 * Bound to Escape in the constructor, so Escape closes the dialog through dispose.
	 */
	private ActionListener escapeAction = (e) -> dispose();
	/**
	 * Assigned only when the debug tab is added and stays null otherwise, which refreshMenu tests
	 * for.
	 */
	private RunnableBox displayMenu;
	private JLabel titleLabel;

	/**
	 * Many branches test only whether this is null to pick between two behaviours. The static
	 * initializer sets it to null and setLookup can replace it.
	 */
	private static Flags4[] lookup = null;

	/**
	 * A table of 165 entries, indexed throughout for message keys, MigLayout constraints,
	 * preference keys and panel names.
	 */
	private static final String strings[];

	// Decodes the string table
	static {
		// Reads chunks one after another. The first chunk is 8 characters long, and each chunk's
		// length is taken from the character just after the previous chunk. For example, a first
		// chunk fills indexes 0 to 7, its successor's length sits at index 8, and the increment at
		// the loop top starts the next chunk at index 9.
		String[] decoded = new String[165];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Runs before any string is decoded, so lookup begins null until setLookup is called
		// elsewhere.
		setLookup(null);
		int chunkLength = 8;
		int position = -1;
		int key = 15;
		boolean secondPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			String chunk = data.substring(position, position + chunkLength);
			decoded[count++] = decodeString(chunk, key);
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// When the first block is used up, the loop switches once to a second block with a
			// first length of 27 and key 24. The secondPart flag ends the loop after that second
			// block.
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 27;
			position = -1;
			key = 24;
		}
		strings = decoded;
		selectedTab = 0;
	}

	/**
	 * Reapplies the 430 by 450 minimum before each layout pass, so a resize can't shrink the
	 * dialog below it.
	 */
	@Override
	public void doLayout() {
		this.setMinimumSize(new Dimension(430, 450));
		super.doLayout();
	}

	/**
	 * All preference, limit, key-matcher and capture-source access goes through the App returned
	 * by the context.
	 */
	@NotNull
	private App getSettings() {
		return context.getApp();
	}

	/**
	 * Creates a settings dialog with the given parent and context.
	 */
	public SettingsDialog2(JFrame parent, @NotNull AppContext5 argConfig) {
		// The order matters. The tab pane and the three radio buttons must exist before
		// buildGeneralTab lays them out. The tab change listener is added only after every tab,
		// because adding the first tab selects index 0 and would otherwise overwrite the
		// remembered selectedTab.
		super(parent);

		context = Objects.requireNonNull(argConfig, strings[13]);

		// Excludes this dialog from blocking by toolkit-modal dialogs, so it stays usable while
		// one is open.
		this.setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);

		KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.getRootPane().registerKeyboardAction(this.escapeAction, k, JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Any exception while building is logged and the dialog keeps whatever was built up to
		// that point.
		try {
			this.setSize(437, 500);

			this.setLocationRelativeTo(argConfig.getFrame());
			this.setTitle(BundledMessage.lookupOrDefault(strings[143]));

			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			this.setResizable(true);
			this.contentPanel = new JPanel();
			this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			this.contentPanel.setLayout(new BorderLayout(0, 0));
			this.setContentPane(this.contentPanel);
			{
				this.tabs = new JTabbedPane(SwingConstants.TOP);
				this.tabs.setBorder(null);
				this.contentPanel.add(this.tabs, strings[46]);
			}

			{
				this.optionOne = new JRadioButton(BundledMessage.lookupOrDefault(strings[21]));
				this.optionTwo = new JRadioButton(BundledMessage.lookupOrDefault(strings[4]));
				this.optionThree = new JRadioButton(BundledMessage.lookupOrDefault(strings[108]));
				this.optionsPanel = new JPanel();
				this.optionsPanel.setBorder(null);
			}

			this.buildGeneralTab();
			this.buildDisplayTab();

			// On touch screens the 3D, cloud, view and debug tabs are skipped. The tree and map
			// tabs are always added.
			if (!Feature2.TOUCH_SCREEN.isEnabled()) {
				this.add3DTab();
				this.addCloudTab();
				this.addViewTab();
				this.addDebugTab();
			}
			this.addTreeTab();
			this.addMapTab();
			this.tabs.addChangeListener(this::onTabChanged);
			// refreshSliders picks the radio that matches the current settings, but setSelected
			// fires no action event. syncRadioPanels therefore has to run afterwards to show the
			// matching subpanel and restore the remembered tab.
			this.refreshSliders();

			this.syncRadioPanels();
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
	}

	/**
	 * Replaces the preview with an empty panel and removes every chooser panel whose display name
	 * equals any of five table entries. The chooser is returned with only the remaining panels.
	 */
	public static JColorChooser createColorChooser() {
		JColorChooser colorChooser = new JColorChooser();

		JPanel previewPanel = new JPanel();
		colorChooser.setPreviewPanel(previewPanel);

		AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
		for (AbstractColorChooserPanel panel : panels) {
			String displayName = panel.getDisplayName();
			if (displayName.equals(strings[105])
					|| displayName.equals(strings[26])
					|| displayName.equals(strings[9])
					|| displayName.equals(strings[142])
					|| displayName.equals(strings[85])) {
				colorChooser.removeChooserPanel(panel);
			}
		}
		return colorChooser;
	}

	/**
	 * Builds the general tab. Under the radio options sit the unit, view and detail subpanels,
	 * followed by a size-limits panel with width, height and depth sliders. Each slider gets its
	 * own change-listener object, and its formatter shows the raw integer as a measurement in the
	 * same unit that saveSettings converts from.
	 */
	private void buildGeneralTab() {
		this.generalPanel = new JPanel();
		this.generalPanel.setBorder(null);
		this.tabs.addTab(BundledMessage.lookupOrDefault(strings[145]), null, this.generalPanel, null);
		this.generalPanel.setLayout(new MigLayout(strings[122], strings[23],
				strings[153]));
		this.sizePanel = new JPanel();
		this.sizePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundledMessage.lookupOrDefault(strings[71]),
				TitledBorder.LEADING, TitledBorder.TOP, null));
		this.generalPanel.add(this.sizePanel, strings[154]);
		this.sizePanel.setLayout(new MigLayout("", strings[10],
				strings[111]));
		this.sizePanel.add(this.optionsPanel, strings[137]);
		ButtonGroup group = new ButtonGroup();
		this.optionsPanel.setLayout(new MigLayout(strings[90],
				strings[73], strings[31]));
		this.optionsPanel.add(this.optionOne, strings[33]);
		// This is only the starting choice; refreshSliders may select another option from the
		// document's settings.
		this.optionOne.setSelected(true);
		group.add(this.optionOne);
		this.optionsPanel.add(this.optionTwo, strings[35]);
		group.add(this.optionTwo);
		this.optionsPanel.add(this.optionThree, strings[58]);
		group.add(this.optionThree);

		this.unitPanel = new JPanel();
		this.sizePanel.add(this.unitPanel, strings[156]);
		this.unitPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.unitPanel.setLayout(new MigLayout("", strings[30],
				strings[160]));
		JLabel minLabel = new JLabel(BundledMessage.lookupOrDefault(strings[112]));
		this.unitPanel.add(minLabel, strings[89]);
		minLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[98]));
		// The range runs from XmlSettings.getBaseSize to getSizeFloor. The integer is shown in
		// centimetres, and saveSettings turns it into metres for setScale, so 150 becomes 1.5 m.
		this.lengthSlider = new JSlider(XmlSettings.getBaseSize(), XmlSettings.getSizeFloor());
		this.lengthSlider.addChangeListener(new ChangeHandler2(this));
		PanelFactory.installSliderUiWithFormatter(this.lengthSlider,
			length -> new Measurement<>(LengthUnit.CENTIMETER, length)
				.format(0));

		this.unitPanel.add(this.lengthSlider, strings[37]);
		JLabel offsetLabel = new JLabel(BundledMessage.lookupOrDefault(strings[151]));
		this.unitPanel.add(offsetLabel, strings[100]);
		this.unitCombo = new JComboBox<Object>();
		this.unitPanel.add(this.unitCombo, strings[63]);
		this.unitCombo.addItem(BundledMessage.lookupOrDefault(strings[75]));
		this.unitCombo.addItem(BundledMessage.lookupOrDefault(strings[28]));
		// Also fires when refreshSliders calls setSelectedIndex, and pushSettings ignores that
		// call because updating is set.
		this.unitCombo.addActionListener(
			event -> this.pushSettings());
		this.viewPanel = new JPanel();
		this.sizePanel.add(this.viewPanel, strings[86]);
		this.viewPanel.setBorder(null);
		this.viewPanel.setLayout(new MigLayout("", strings[135],
				strings[62]));


		JCheckBox labelToggle = new JCheckBox(BundledMessage.lookupOrDefault(strings[66]));
		labelToggle.setEnabled(false);
		this.viewPanel.add(labelToggle, strings[95]);

		JCheckBox outlineToggle = new JCheckBox(BundledMessage.lookupOrDefault(strings[129]));
		outlineToggle.setEnabled(true);
		// Reads and writes SceneView's static state directly, so this toggle bypasses pushSettings
		// and XmlSettings.
		outlineToggle.setSelected(SceneView.isOtherViewShown());
		this.viewPanel.add(outlineToggle, strings[155]);
		outlineToggle.addActionListener(event -> SceneView.setOtherViewShown(outlineToggle.isSelected()));
		JLabel scaleLabel = new JLabel(BundledMessage.lookupOrDefault(strings[56]));
		scaleLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[44]));
		this.viewPanel.add(scaleLabel, strings[34]);

		// The value counts decimetres. The formatter shows value × 0.1 m to one decimal, so 25
		// reads 2.5 m, and saveSettings converts the same decimetres to metres for setSize.
		this.scaleSlider = new JSlider(10, 300);
		this.scaleSlider.addChangeListener(new RefreshListenerE(this));
		PanelFactory.installSliderUiWithFormatter(
			this.scaleSlider,
			offset -> new Measurement<>(
				LengthUnit.METRE, offset.intValue() * 0.1F).format(1));
		this.viewPanel.add(this.scaleSlider, strings[72]);
		JLabel labelOne = new JLabel(BundledMessage.lookupOrDefault(strings[99]));
		labelOne.setToolTipText(BundledMessage.lookupOrDefault(strings[83]));
		this.viewPanel.add(labelOne, strings[158]);

		// The value is whole metres and is stored unchanged as the font size.
		this.marginSlider = new JSlider(0, 40);
		this.marginSlider.addChangeListener(new RefreshListenerF(this));
		PanelFactory.installSliderUiWithFormatter(
			this.marginSlider,
			offset -> new Measurement<>(
				LengthUnit.METRE, offset).format(1));
		this.viewPanel.add(this.marginSlider, strings[92]);
		this.detailPanel = new JPanel();
		this.detailPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.sizePanel.add(this.detailPanel, strings[74]);
		this.detailPanel.setLayout(new MigLayout("", strings[0],
				strings[15]));
		this.presetCombo = new FontComboBox();
		this.presetCombo.setEditable(false);
		this.presetCombo.setFontName(strings[152]);
		this.presetCombo.setSelectedIndex(0);
		this.presetCombo.setFont(new Font(strings[69], Font.BOLD, 12));
		this.presetCombo.addActionListener(
			event -> this.pushSettings());

		this.detailPanel.add(this.presetCombo, strings[52]);
		this.checkBoxOne = new JCheckBox(BundledMessage.lookupOrDefault(strings[110]));
		this.checkBoxOne.addChangeListener(new RefreshListenerG(this));
		this.detailPanel.add(this.checkBoxOne,  strings[109]);
		this.checkBoxTwo = new JCheckBox(BundledMessage.lookupOrDefault(strings[12]));
		this.checkBoxTwo.setHorizontalAlignment(SwingConstants.TRAILING);
		this.checkBoxTwo.addChangeListener(new RefreshListenerH(this));
		this.detailPanel.add(this.checkBoxTwo, strings[120]);
		JCheckBox unusedB = new JCheckBox(BundledMessage.lookupOrDefault(strings[130]));
		this.detailPanel.add(unusedB, strings[116]);
		unusedB.setVisible(false);
		JLabel spacingLabel = new JLabel(BundledMessage.lookupOrDefault(strings[88]));
		spacingLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[149]));
		this.detailPanel.add(spacingLabel, strings[96]);
		// Each step is 10 cm. A value of 7 shows 70 cm and saves a threshold of 0.7 m, and
		// refreshSliders divides centimetres by 10 with integer division, so 0.75 m comes back as
		// 7.
		this.spacingSlider = new JSlider(1, 100);
		this.spacingSlider.addChangeListener(new RefreshListenerI(this));
		PanelFactory.installSliderUiWithFormatter(
			this.spacingSlider,
			offset -> new Measurement<>(
				LengthUnit.CENTIMETER, 10 * offset.intValue()).format(0));
		this.detailPanel.add(this.spacingSlider, strings[138]);
		// The third option turns size off in the context, while the first two turn it on.
		this.optionThree.addActionListener(
				event -> this.onRadioChanged(false));
		this.optionTwo.addActionListener(
				event -> this.onRadioChanged(true));
		this.optionOne.addActionListener(
				event -> this.onRadioChanged(true));
		this.sizeLimitsPanel = new JPanel();
		this.sizeLimitsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundledMessage.lookupOrDefault(strings[162]),
				TitledBorder.LEADING, TitledBorder.TOP, null));
		this.generalPanel.add(this.sizeLimitsPanel, strings[1]);
		this.sizeLimitsPanel.setLayout(new MigLayout("", strings[54],
				strings[76]));
		JLabel scaleOne = new JLabel(BundledMessage.lookupOrDefault(strings[53]));
		scaleOne.setToolTipText(BundledMessage.lookupOrDefault(strings[81]));
		this.sizeLimitsPanel.add(scaleOne, strings[96]);
		JLabel offsetTwo = new JLabel(BundledMessage.lookupOrDefault(strings[146]));
		offsetTwo.setHorizontalAlignment(SwingConstants.LEFT);
		this.sizeLimitsPanel.add(offsetTwo, strings[89]);
		offsetTwo.setToolTipText(BundledMessage.lookupOrDefault(strings[121]));
		// Centimetres from 20 to 250, converted to metres for setSensitivity.
		this.widthSlider = new JSlider(20, 250);
		PanelFactory.installSliderUiWithFormatter(
			this.widthSlider,
			length -> new Measurement<>(
				LengthUnit.CENTIMETER, length).format(0));
		this.sizeLimitsPanel.add(this.widthSlider, strings[37]);
		this.widthSlider.addChangeListener(new RefreshListenerJ(this));
		// Saved through setZoomRate as centimetres converted to metres, so 5 becomes 0.05.
		this.heightSlider = new JSlider(1, 10);
		PanelFactory.installSliderUi(this.heightSlider);
		this.sizeLimitsPanel.add(this.heightSlider, strings[20]);
		this.heightSlider.addChangeListener(new RefreshListenerK(this));
		JLabel depthLabel = new JLabel(BundledMessage.lookupOrDefault(strings[124]));
		depthLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[140]));
		this.sizeLimitsPanel.add(depthLabel, strings[64]);
		// Each step is 200 cm. A value of 3 saves a radius of 6 m, and refreshSliders divides 600
		// cm by 200 to get 3 back.
		this.depthSlider = new JSlider(1, 10);
		PanelFactory.installSliderUi(this.depthSlider);
		this.depthSlider.addChangeListener(new RefreshListenerL(this));
		this.sizeLimitsPanel.add(this.depthSlider, strings[47]);
		this.generalPanel.setBounds(0, 0, 425, 500);

	}

	/**
	 * Panel visibility is updated first, then the context's size flags, then everything is written
	 * so the grid and shadow flags follow the new radio state.
	 */
	private void onRadioChanged(boolean enabled) {
		this.syncRadioPanels();
		this.context.setSizeEnabled(enabled);
		this.context.setSizeVisible(enabled);
		this.pushSettings();
	}

	/**
	 * Builds the display tab: a panel of maximum width and height sliders capped by the active
	 * render size, display-mode radios taken from preferences, a hidden outlines panel, and a
	 * detail panel with sliders A and D. The outlines and detail panels use absolute bounds
	 * instead of MigLayout.
	 */
	private void buildDisplayTab() {
		JPanel displayPanel = new JPanel();
		this.tabs.addTab(BundledMessage.lookupOrDefault(strings[59]),
			null, displayPanel, null);
		displayPanel.setLayout(new MigLayout(strings[25],
				strings[2], strings[161]));
		JPanel emptyPanel = new JPanel();
		displayPanel.add(emptyPanel, strings[136]);
		JPanel sceneDepthPanel = new JPanel();
		sceneDepthPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundledMessage.lookupOrDefault(strings[128]),
				TitledBorder.LEADING, TitledBorder.TOP, null));
		displayPanel.add(sceneDepthPanel, strings[125]);
		sceneDepthPanel.setLayout(new MigLayout("",
				strings[79], strings[70]));
		JLabel axisLabel = new JLabel(BundledMessage.lookupOrDefault(strings[5]));
		axisLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[32]));
		sceneDepthPanel.add(axisLabel, strings[3]);


		JLabel sceneWid = new JLabel(BundledMessage.lookupOrDefault(strings[18]));
		sceneWid.setToolTipText(BundledMessage.lookupOrDefault(strings[24]));
		sceneWid.setHorizontalAlignment(SwingConstants.LEFT);
		sceneDepthPanel.add(sceneWid, strings[65]);
		// The maximum is RenderSettings.activeWidth, and loadSettings clamps the stored preference
		// to that same bound before setValue.
		maxWidthSlider = new JSlider(1, RenderSettings.activeWidth());
		PanelFactory.installSliderUiWithFormatter(
			maxWidthSlider,
			length -> new Measurement<>(
				LengthUnit.METRE, length).format(0));
		maxWidthSlider.addChangeListener(new AxisSliderListener(this));
		sceneDepthPanel.add(this.maxWidthSlider, strings[127]);
		this.maxHeightSlider = new JSlider(1, RenderSettings.activeHeight());
		PanelFactory.installSliderUiWithFormatter(
			this.maxHeightSlider,
			offset -> new Measurement<>(
				LengthUnit.METRE, offset).format(0));
		this.maxHeightSlider.addChangeListener(new SecondAxisSliderListener(this));
		sceneDepthPanel.add(this.maxHeightSlider, strings[40]);
		JPanel displayModePanel = new JPanel();
		displayPanel.add(displayModePanel, strings[123]);
		displayModePanel.setLayout(new MigLayout("", strings[119],
				strings[29]));
		// Preferences may be null, and then the DEFAULT mode is used.
		Settings3 settings3 = this.getSettings().getPreferences();
		DisplayMode2 mode = DisplayMode2.DEFAULT;
		if (settings3 != null) {
			mode = CaptureSource.parseDisplayMode(settings3.getString((Object) strings[57],
				DisplayMode2.DEFAULT.toString()));
		}
		// Enabled only when the session has a campaign that is a site. Otherwise the two
		// site-local modes fall back to DEFAULT and their buttons are disabled, so the initial
		// selection never lands on a disabled button.
		boolean enable = false;
		Context3 obj = Session.getContext();
		if (obj.getCampaign() != null) {
			enable = obj.getCampaign().isSite();
		}
		if (!enable) {
			if(mode == DisplayMode2.DISPLAY_ATTACHED_SITE_LOCAL_AREAS){
				mode = DisplayMode2.DEFAULT;
			}else if(mode == DisplayMode2.DISPLAY_NEAREST_SITE_LOCAL_AREAS){
				mode = DisplayMode2.DEFAULT;
			}
		}
		JLabel labelThr = new JLabel(BundledMessage.lookupOrDefault(strings[38]));
		displayModePanel.add(labelThr, strings[14]);
		if (!enable) {
			labelThr.setText(BundledMessage.lookupOrDefault(strings[6]));
		}
		JRadioButton defaultButton = new JRadioButton(BundledMessage.lookupOrDefault(strings[77]));
		displayModePanel.add(defaultButton, strings[141]);
		defaultButton.setEnabled(true);
		JRadioButton focusButton = new JRadioButton(BundledMessage.lookupOrDefault(strings[91]));
		displayModePanel.add(focusButton, strings[115]);
		focusButton.setEnabled(true);
		JRadioButton areasButton = new JRadioButton(BundledMessage.lookupOrDefault(strings[107]));
		displayModePanel.add(areasButton, strings[164]);
		areasButton.setEnabled(enable);
		JRadioButton segmentsButton = new JRadioButton(BundledMessage.lookupOrDefault(strings[159]));
		displayModePanel.add(segmentsButton, strings[67]);
		segmentsButton.setEnabled(enable);
		JRadioButton[] modeButtons = new JRadioButton[4];
		modeButtons[0] = defaultButton;
		modeButtons[1] = focusButton;
		modeButtons[2] = areasButton;
		modeButtons[3] = segmentsButton;

		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(defaultButton);
		modeGroup.add(focusButton);
		modeGroup.add(areasButton);
		modeGroup.add(segmentsButton);
		// Mode index n selects button n − 1, so index 3 selects areasButton. An index of 0 or
		// below leaves every button unselected.
		if (mode.getIndex() > 0) {
			modeButtons[mode.getIndex() - 1].setSelected(true);
		}
		JPanel outlinesPanel = new JPanel();
		outlinesPanel.setLayout(null);
		EtchedBorder unusedD = new EtchedBorder(EtchedBorder.LOWERED, null, null);
		outlinesPanel.setBorder(new TitledBorder(unusedD, BundledMessage.lookupOrDefault(strings[7]), TitledBorder.LEADING, TitledBorder.TOP,
				null));
		displayPanel.add(outlinesPanel, strings[132]);
		outlinesPanel.setVisible(false);
		JLabel fontLabel = new JLabel(BundledMessage.lookupOrDefault(strings[16]));
		fontLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[49]));
		fontLabel.setBounds(10, 77, 64, 14);
		outlinesPanel.add(fontLabel);

		FontComboBox fontCombo = new FontComboBox();
		fontCombo.setSelectedIndex(0);
		fontCombo.setFontName(strings[103]);
		fontCombo.setFont(new Font(strings[19], Font.BOLD, 12));
		fontCombo.setEditable(false);
		fontCombo.setBounds(10, 20, 218, 20);
		outlinesPanel.add(fontCombo);

		JCheckBox propertiesToggle = new JCheckBox(BundledMessage.lookupOrDefault(strings[157]));
		propertiesToggle.setBounds(253, 20, 58, 23);
		outlinesPanel.add(propertiesToggle);

		JCheckBox labelsToggle = new JCheckBox(BundledMessage.lookupOrDefault(strings[78]));
		labelsToggle.setHorizontalAlignment(SwingConstants.TRAILING);
		labelsToggle.setBounds(313, 20, 70, 23);
		outlinesPanel.add(labelsToggle);
		JLabel detailLabel3 = new JLabel(BundledMessage.lookupOrDefault(strings[11]));
		detailLabel3.setToolTipText(BundledMessage.lookupOrDefault(strings[39]));
		detailLabel3.setBounds(10, 54, 55, 14);
		outlinesPanel.add(detailLabel3);
		this.firstDetailSlider = new JSlider(1, 100);
		this.firstDetailSlider.setBounds(70, 51, 330, 20);
		PanelFactory.installSliderUi(this.firstDetailSlider);
		outlinesPanel.add(this.firstDetailSlider);
		this.secondDetailSlider = new JSlider(1, 30);
		this.secondDetailSlider.setBounds(70, 74, 330, 20);
		PanelFactory.installSliderUi(this.secondDetailSlider);
		outlinesPanel.add(this.secondDetailSlider);
		this.thirdDetailSlider = new JSlider(1, 10);
		this.thirdDetailSlider.setBounds(70, 97, 330, 20);
		PanelFactory.installSliderUi(this.thirdDetailSlider);
		outlinesPanel.add(this.thirdDetailSlider);
		JLabel detailLabel4 = new JLabel(BundledMessage.lookupOrDefault(strings[51]));
		detailLabel4.setToolTipText(BundledMessage.lookupOrDefault(strings[55]));
		detailLabel4.setBounds(10, 100, 64, 14);
		outlinesPanel.add(detailLabel4);
		JSlider colorSlider = new JSlider(1, 100);
		colorSlider.setBounds(70, 120, 330, 20);
		outlinesPanel.add(colorSlider);
		PanelFactory.installSliderUi(colorSlider);
		JLabel colorLabel = new JLabel(BundledMessage.lookupOrDefault(strings[82]));
		colorLabel.setBounds(10, 123, 64, 14);
		outlinesPanel.add(colorLabel);

		colorLabel.setToolTipText(BundledMessage.lookupOrDefault(strings[48]));
		JPanel detailPanel2 = new JPanel();
		detailPanel2.setLayout(null);
		detailPanel2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED, null, null), BundledMessage.lookupOrDefault(strings[133]),
				TitledBorder.LEADING, TitledBorder.TOP, null));
		displayPanel.add(detailPanel2, strings[60]);
		JLabel detailLabel5 = new JLabel(BundledMessage.lookupOrDefault(strings[61]));
		detailLabel5.setToolTipText(BundledMessage.lookupOrDefault(strings[50]));
		detailLabel5.setHorizontalAlignment(SwingConstants.LEFT);
		detailLabel5.setBounds(10, 53, 58, 14);
		detailPanel2.add(detailLabel5);
		// loadSettings sets this from a stored fraction times 100, truncated, so 0.35 becomes 35.
		this.detailSliderA = new JSlider(1, 100);
		this.detailSliderA.setBounds(70, 50, 330, 20);
		PanelFactory.installSliderUi(this.detailSliderA);
		detailPanel2.add(this.detailSliderA);
		this.detailSliderA.addChangeListener(new ScaleSliderListener(this));
		this.detailSliderB = new JSlider(1, 10);
		this.detailSliderB.setEnabled(false);
		this.detailSliderB.setVisible(true);
		this.detailSliderB.setBounds(70, 73, 330, 20);
		PanelFactory.installSliderUi(this.detailSliderB);
		detailPanel2.add(this.detailSliderB);
		this.detailSliderB.setVisible(false);
		this.detailSliderC = new JSlider(1, 10);
		this.detailSliderC.setEnabled(false);
		this.detailSliderC.setVisible(true);
		this.detailSliderC.setBounds(70, 96, 330, 20);
		PanelFactory.installSliderUi(this.detailSliderC);
		detailPanel2.add(this.detailSliderC);
		this.detailSliderC.setVisible(false);
		JLabel unusedDetailD = new JLabel(BundledMessage.lookupOrDefault(strings[134]));
		unusedDetailD.setToolTipText(BundledMessage.lookupOrDefault(strings[147]));
		unusedDetailD.setHorizontalAlignment(SwingConstants.LEFT);
		unusedDetailD.setBounds(10, 30, 58, 14);
		detailPanel2.add(unusedDetailD);
		this.detailSliderD = new JSlider(1, 100);
		this.detailSliderD.setVisible(true);

		PanelFactory.installSliderUi(this.detailSliderD);
		this.detailSliderD.setBounds(70, 27, 330, 20);
		detailPanel2.add(this.detailSliderD);
		this.detailSliderD.addChangeListener(new SecondRefreshListener(this));
	}

	/**
	 * Added only when the 3D view feature is available and the app's scale level does not match
	 * VERY_LOW.
	 */
	private void add3DTab() {
		if(Feature2.view3D.isAvailable() && !ScaleLevel.VERY_LOW.matches(
				this.getSettings().getScaleLevel()) ){
			ColorScalePanel marchingCubePanel =
					new ColorScalePanel(this.context);
			this.tabs.addTab(BundledMessage.lookupOrDefault(strings[87]),
					null,  marchingCubePanel, null);
			return;
		}
	}

	private void addTreeTab() {
		this.treePanel = this.createTreePanel();
		this.tabs.addTab(
				BundledMessage.lookupOrDefault(strings[139]), null, this.treePanel, null);
	}

	private void addMapTab() {
		this.mapPanel = this.createMapPanel();

		this.tabs.addTab(
			BundledMessage.lookupOrDefault(strings[45]), null, this.mapPanel, null);
	}

	/**
	 * Shown when either of the two features is enabled. Its title is a raw table entry rather than
	 * a BundledMessage lookup, and a failure while building only logs and omits the tab.
	 */
	private void addCloudTab() {
		if(!Feature2.DEMOL_VIEW.isEnabled() && !Feature2.CloudSegmentation.isEnabled()){
			return;
		}

		try {
			CloudPanel cp = new CloudPanel();

			this.tabs.addTab(
					strings[41], null,
					this.wrapScroll(cp), null);
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}

	}

	/**
	 * Shown when any of the three features is enabled. A null editor still adds the tab, with an
	 * empty wrapper.
	 */
	private void addViewTab() {
		if( !Feature2.anyEnabled(
			Feature2.ObjectConstruction,
			Feature2.DebugMode,
			Feature2.AutoDetection
			)) {
			return;
		}
		try {
			JComponent component =
				EditorFactory.createEditor
					(Config.getInstance());
			JPanel wrapper = new JPanel();
			wrapper.setLayout(new MigLayout(
				strings[114],
				strings[131],
				strings[22]
			));
			if(component != null) {
				wrapper.add(component);
			}

			this.tabs.addTab(
				strings[17], null,
				wrapper, null);
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}

	}

	/**
	 * This is the only place displayMenu is assigned.
	 */
	private void addDebugTab() {
		if( !Feature2.POCFeatures.isEnabled() &&
			!Feature2.DebugMode.isEnabled()) {
			return;
		}
		this.displayMenu = createDisplayMenu();

		this.tabs.addTab(BundledMessage.lookupOrDefault(strings[36]), null,
			this.displayMenu, null);
	}


	private void addLoaderTab() {
		ViewPanel2 viewPanel = new ViewPanel2();

		this.tabs.addTab(
				BundledMessage.lookupOrDefault(strings[42]), null,
				this.wrapScroll(viewPanel), null);

	}

	/**
	 * Records the new index for later dialogs and validates the newly shown panel, which may have
	 * been invalidated while hidden.
	 */
	private void onTabChanged(ChangeEvent changeEvent) {
		Component visiblePanel = this.tabs.getSelectedComponent();
		selectedTab = this.tabs.getSelectedIndex();
		if (visiblePanel != null) {
			visiblePanel.validate();
		}

	}

	/**
	 * Horizontal scrolling is turned off, so the wrapped panel is fitted to the viewport width and
	 * only scrolls vertically.
	 */
	private JScrollPane wrapScroll(Component comp) {
		JScrollPane container = new JScrollPane(comp);
		container.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		container.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return container;
	}

	/**
	 * Builds the debug panel. Two colour sliders and three adjustment sliders edit static
	 * RenderSettings fields, and the auto or manual radio decides which fields are read and
	 * written. Every write ends in applyColors, which marks every capture source unrendered.
	 * updateConfig aligns the radios with the stored flag or the active PovPanel and reloads the
	 * sliders; the reset button and the listeners on the returned box also run it.
	 */
	private RunnableBox createDisplayMenu() {

		OptionalFlagHolder opt = new
				OptionalFlagHolder(this);

		SliderSpinnerPanel slider1a = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(strings[126]),
				0, 255, RenderSettings.redValue);
		SliderSpinnerPanel slider1b = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(strings[117]),
				0, 255, RenderSettings.greenValue);

		Runnable applyColors = this::invalidateSources;
		JRadioButtonMenuItem autoRadioButton = new JRadioButtonMenuItem(BundledMessage.lookupOrDefault(strings[27]));
		JRadioButtonMenuItem manualRadioButton = new JRadioButtonMenuItem(BundledMessage.lookupOrDefault(strings[104]));
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(autoRadioButton);
		modeGroup.add(manualRadioButton);
		// In auto mode the colour sliders write blue and alpha, and also red and green when lookup
		// is set. In manual mode they write red and green. applyColors is then handed to
		// PickDispatcher.rescheduleTask rather than run at once.
		ActionListener actionListener = (e -> {
			if (autoRadioButton.isSelected()) {
				RenderSettings.blueValue = slider1a.getValue();
				RenderSettings.alphaValue = slider1b.getValue();
				if (getLookup() != null) {
					RenderSettings.redValue = slider1a.getValue();
					RenderSettings.greenValue = slider1b.getValue();
				}
			} else {
				RenderSettings.redValue = slider1a.getValue();
				RenderSettings.greenValue = slider1b.getValue();
			}

			PickDispatcher.rescheduleTask(applyColors, 500000000L, 50L);

		});


		slider1a.setEnabled(true);
		slider1b.setEnabled(true);
		slider1a.addActionListener(actionListener);
		slider1b.addActionListener(actionListener);

		// Starting positions use the same raw-to-index conversions that changeListener applies
		// later, so slider and field stay consistent.
		var scaleVal1 = RenderSettings.rangeToIndex(
			RenderSettings.brightnessRaw);
		SliderSpinnerPanel slider2a = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(strings[93]),
				-100, 100, scaleVal1);
		var scaleVal2 = RenderSettings.factorToIndex(
			RenderSettings.saturationRaw);
		SliderSpinnerPanel slider2b = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(strings[80]),
				-100, 100, scaleVal2);
		var scaleVal3 = RenderSettings.scaleToIndex(
			RenderSettings.exposureRaw);
		SliderSpinnerPanel slider2c = new SliderSpinnerPanel(BundledMessage.lookupOrDefault(strings[94]),
				-100, 100, scaleVal3);
		// In auto mode it loads brightness, saturation, exposure, blue and alpha, locks the colour
		// sliders and unlocks exposure, then returns when lookup is null. Otherwise it loads
		// contrast, sharpness, exposure, red and green, unlocks the colour sliders and locks
		// exposure. It ignores its event, so updateConfig can call it with null.
		ChangeListener changeListener = (e -> {
			if (autoRadioButton.isSelected()) {

				slider2a.setValue(RenderSettings.rangeToIndex(
						RenderSettings.brightnessRaw));
				slider2b.setValue(RenderSettings.factorToIndex(
						RenderSettings.saturationRaw));
				slider2c.setValue(RenderSettings.scaleToIndex(
						RenderSettings.exposureRaw));
				slider1a.setValue(RenderSettings.blueValue);
				slider1b.setValue(RenderSettings.alphaValue);
				slider1a.setEnabled(false);
				slider1b.setEnabled(false);
				slider2c.setEnabled(true);
				if (getLookup() == null) {
					return;
				}
			}
			slider2a.setValue(RenderSettings.rangeToIndex(
					RenderSettings.contrastRaw));
			slider2b.setValue(RenderSettings.factorToIndex(
					RenderSettings.sharpnessRaw));
			slider2c.setValue(RenderSettings.scaleToIndex(
					RenderSettings.exposureRaw));
			slider1a.setValue(RenderSettings.redValue);
			slider1b.setValue(RenderSettings.greenValue);
			slider1a.setEnabled(true);
			slider1b.setEnabled(true);
			slider2c.setEnabled(false);

		});
		// The stored flag decides the mode when set. When it is null, or when lookup is set, the
		// active PovPanel's inverted gray mode decides instead, if such a panel exists; with
		// neither, the mode is false.
		Runnable updateConfig =( () -> {
			boolean lowbyMode = false;
			Boolean flag = opt.flag;
			if (flag != null){
				lowbyMode = flag;
			}
			if (flag == null || getLookup() != null) {
				PovPanel window = PovPanel.getActiveInstance();
				if (window != null) {
					lowbyMode = !window.isGrayMode();
				}
			}

			// With lookup null, returning here relies on setSelected changing the auto radio's
			// state, which fires changeListener through its change listener.
			if( autoRadioButton.isSelected() != lowbyMode){
				autoRadioButton.setSelected(lowbyMode);
				manualRadioButton.setSelected(!lowbyMode);
				if (getLookup() == null) {
					return;
				}
			}
			changeListener.stateChanged(null);
		});

		RunnableBox macroConfigPanel = new
			RunnableBox(this, 1,updateConfig);

		macroConfigPanel.addFocusListener(new DisplayMenuFocusListener(this,
				applyColors, updateConfig));
		macroConfigPanel.addComponentListener(new DisplayMenuComponentListener(this,
				applyColors, updateConfig, autoRadioButton, manualRadioButton, opt));
		// Converts the three -100..100 indexes back to raw floats with the inverse functions. Auto
		// mode writes brightness, saturation and exposure, plus contrast and sharpness when lookup
		// is set; manual mode writes only contrast and sharpness, leaving exposure as it was.
		// applyColors then runs at once rather than through the dispatcher.
		ActionListener updateSettings = (
			e -> {
			float value1 = RenderSettings.indexToRange(slider2a.getValue().intValue());
			float value2 = RenderSettings.indexToFactor(slider2b.getValue().intValue());
			float value3 = RenderSettings.indexToScale(slider2c.getValue().intValue());
			if (autoRadioButton.isSelected()) {
				RenderSettings.brightnessRaw = value1;
				RenderSettings.saturationRaw = value2;
				RenderSettings.exposureRaw = value3;
				if (getLookup() != null) {
					RenderSettings.contrastRaw = value1;
					RenderSettings.sharpnessRaw = value2;
				}
			} else {
				RenderSettings.contrastRaw = value1;
				RenderSettings.sharpnessRaw = value2;

			}
			applyColors.run();

		});
		autoRadioButton.addChangeListener(changeListener);

		slider2a.addActionListener(updateSettings);
		slider2b.addActionListener(updateSettings);
		slider2c.addActionListener(updateSettings);

		Box flag = Box.createHorizontalBox();
		flag.add(autoRadioButton);
		flag.add(manualRadioButton);
		macroConfigPanel.add(flag);
		Box colorBox = Box.createHorizontalBox();

		colorBox.add(slider1a);
		colorBox.add(slider1b);
		macroConfigPanel.add(colorBox);
		macroConfigPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		Box boolBox = Box.createHorizontalBox();
		boolBox.add(slider2a);
		boolBox.add(slider2b);
		macroConfigPanel.add(boolBox);
		macroConfigPanel.add(slider2c);
		// Takes its width from the dialog's maximum size, so the exposure slider stretches across
		// the panel while keeping its own height.
		slider2c.setMaximumSize(
				new Dimension(getMaximumSize().width, slider2c
						.getMaximumSize().height));
		macroConfigPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		JButton resetBut = new JButton(strings[84]);
		// Restores defaults, invalidates the rendered sources, then reloads radios and sliders
		// from the restored values.
		resetBut.addActionListener(event -> {

			RenderSettings.restoreDefaults();
			applyColors.run();
			updateConfig.run();
		});
		macroConfigPanel.add(resetBut);

		return macroConfigPanel;
	}

	/**
	 * Does nothing unless the debug tab was built and its panel is visible.
	 */
	public void refreshMenu() {
		if (this.displayMenu != null && this.displayMenu.isVisible()) {
			this.displayMenu.runAction();
		}
	}

	private JPanel createTreePanel() {

		return new RenderSettingsPanel(
				this.context);
	}

	private ExportPathPanel createMapPanel() {
		return new ExportPathPanel(RuleSetManager.getInstance());
	}

	/**
	 * An index at or past the tab count is ignored. After selecting, the shown component is
	 * invalidated so its next validation lays it out again.
	 */
	public void selectTab(int index) {
		if (index < this.tabs.getTabCount()) {
			this.tabs.setSelectedIndex(index);
			this.tabs.getSelectedComponent().invalidate();

		}
	}

	/**
	 * Besides matching subpanel visibility to the first two radios, this reselects the remembered
	 * tab every time it runs, including on each radio change.
	 */
	private void syncRadioPanels() {
		boolean unused = this.optionOne.isSelected();
		boolean outlineChecked = this.optionTwo.isSelected();
		this.unitPanel.setVisible(unused);
		this.detailPanel.setVisible(outlineChecked);
		this.unitPanel.revalidate();
		this.detailPanel.revalidate();
		this.sizePanel.revalidate();
		this.tabs.setSelectedIndex(selectedTab);
		this.revalidate();
	}

	public static boolean isHeadless(String[] message) {
		return false;
	}


	/**
	 * applyDepth, applyLength and applyWidth forward to setLowerBound, setLowerLimit and
	 * setUpperLimit. Each sets updating around the call, so events raised by the new value can't
	 * re-enter.
	 */
	private void applyDepth(double offset, boolean zoomToGrid) {
		if (updating) {
			return;
		}
		updating = true;
		getSettings().setLowerBound(offset,
			zoomToGrid);

		updating = false;
	}

	final void applyLength(double length, boolean zoomToGrid) {
		if (updating) {
			return;
		}
		updating = true;
		getSettings().setLowerLimit(length,
			zoomToGrid);

		updating = false;
	}

	final void applyWidth(double width, boolean zoomToGrid) {
		if (updating) {
			return;
		}
		updating = true;
		getSettings().setUpperLimit(width,
			zoomToGrid);

		updating = false;
	}

	/**
	 * Forwards to setUpperBound unless updating is already set.
	 */
	final void applyHeight(double height, boolean zoomToGrid) {
		if (updating) {
			return;
		}

		getSettings().setUpperBound(height,
			zoomToGrid);
	}


	/**
	 * Each link from the active dockable down to XmlSettings may be absent, and a missing one ends
	 * the call silently with nothing written.
	 */
	final void pushSettings() {
		if(updating){
			return;
		}
		if( context == null){
			return;
		}

		ContentDockable activeWindow =
			context.getActiveDockable();
		DocumentView docView = activeWindow != null ?
			activeWindow.getContent(): null;

		if( docView == null){
			return;
		}
		WindowCaptureSource graphPane = docView.getGraphPane();
		if(graphPane == null){
			return;
		}

		ItemList2 itemList = graphPane.getItemList();
		if( itemList == null){
			return;
		}

		XmlSettings xmlSettings = itemList.getXmlSettings();

		if( xmlSettings == null){
			return;
		}
		saveSettings(itemList, xmlSettings);
	}

	/**
	 * Writes every control to the document's XmlSettings, converting slider units to metres:
	 * length cm, scale dm, spacing ×10 cm, width cm, height cm and depth ×200 cm. Outline is
	 * always false and weight always 1.0. Any exception is logged at debug level and skips the
	 * remaining setters and the refresh, so settings can be left partly written.
	 */
	private void saveSettings(ItemList2 g, XmlSettings settings) {
		if (updating) {
			// Prevent recursion on update
			return;
		}
		try {
			Object object = null;

			if (settings != null) {
				boolean mode = optionOne.isSelected();
				boolean shadow = optionTwo.isSelected();
				settings.setShowGrid(mode);

				settings.setShowShadow(shadow);
				settings.setShowOutline(
					false
				);
				settings.setColorIndex(unitCombo.getSelectedIndex());

				float dimensionValue1 = this.lengthSlider.getValue();
				float value1 = new Measurement(LengthUnit.CENTIMETER, dimensionValue1)
					.convertTo(LengthUnit.METRE)
					.floatValue();
				settings.setScale(value1);

				float value2 = this.scaleSlider.getValue();
				float resultValue = new Measurement(LengthUnit.DECIMETER, value2)
					.convertTo(LengthUnit.METRE)
					.floatValue();
				settings.setSize(resultValue);
				float value3 = this.marginSlider.getValue();
				settings.setFontSize(new Measurement(LengthUnit.METRE, value3).floatValue());
				float ratioValue = this.spacingSlider.getValue() * 10;
				settings.setThreshold(new Measurement(LengthUnit.CENTIMETER, ratioValue)
					.convertTo(LengthUnit.METRE)
					.floatValue()
				);
				float width2 = this.widthSlider.getValue();
				settings.setWeight(1.0f);

				settings.setSensitivity(
					new Measurement(LengthUnit.CENTIMETER, width2)
						.convertTo(LengthUnit.METRE)
						.floatValue()
				);
				float height2 = this.heightSlider.getValue();
				settings.setZoomRate(new Measurement(LengthUnit.CENTIMETER, height2)
						.convertTo(LengthUnit.METRE)
					.floatValue());
				int radiusValue = this.depthSlider.getValue() * 200;

				settings.setRadius(
					new Measurement(
							LengthUnit.CENTIMETER, (float) radiusValue)
						.convertTo(LengthUnit.METRE)
						.floatValue());

				settings.setName(
					(String) presetCombo.getSelectedFontName());
				// A bitmask: the first box alone gives 1, the second alone gives 2, both give 3.
				int flags = 0;
				try {
					if(checkBoxOne.isSelected()) {
						flags += 1;
					}
				} catch (Exception e) {
					// The rethrown exception lands in the outer catch, so setMode and
					// refreshOpenSites are skipped.
					throw wrapException(e);
				}
				try {
					if(checkBoxTwo.isSelected()) {
						flags +=2;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}

				settings.setMode(flags);
				this.refreshOpenSites();
			}

		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}
	}

	/**
	 * Refreshes only when the document's graph pane is its active component. Then that pane and
	 * every capture source view showing the same item list instance are redrawn, and sources
	 * without a control panel are skipped.
	 */
	private void refreshOpenSites() {
		if( context == null){
			return;
		}
		ContentDockable activeWindow =
			context.getActiveDockable();
		DocumentView docView = activeWindow != null ?
			activeWindow.getContent(): null;

		if( docView == null){
			return;
		}
		WindowCaptureSource graphPane = docView.getGraphPane();
		ItemList2 g =
			graphPane.getItemList();
		if( g == null){
			return;
		}

		if (graphPane == docView.getActiveComponent()) {
			// The changes apply to this site
			graphPane.refresh();

			for (CaptureSource site : getSettings().getCaptureSources(null)) {
				ControlPanel2 panel = site.getControlPanel();
				if (panel == null) {
					continue;
				}
				WindowCaptureSource sitePane = panel.getView();
				if (sitePane.getItemList() != g) {
					continue;
				}
				sitePane.refresh();
			}
		}
	}


	/**
	 * Takes the background image's longer side; when lookup is set and the image is taller, its
	 * width is used instead. It divides by 70, truncates and caps at 100. Without an image the
	 * side is 1000, giving 14; an image 4200 wide and 3000 high gives 60; a side of 8000 gives
	 * 114, which is capped to 100.
	 */
	public int computeScale(ItemList2 g) {
		float value = 1000f;
		if (g.hasBackgroundImage() && g.getBackgroundImage() != null) {

			String fileName = g.getBackgroundImage().getFileName();
			// The image is read from the item list's directory, resolved against the background
			// image's file name.
			Dimension dim = ImageWriter.readImageSize(
				g.getDirectory().resolve(fileName).toFile());
			int w = dim.width;
			int h = dim.height;
			if (h > w) {
				value = h;
				if (getLookup() != null) {
					value = w;
				}
			} else {
				value = w;
			}
		}
		int ratio = (int) (value / 70f);

		if (ratio > 100) {
			ratio = 100;
		}
		return ratio;
	}


	/**
	 * Five keys halve the value with integer division, so 7 gives 3, and one key triples it. Any
	 * other key is returned unchanged, and when lookup is set every key returns the value
	 * unchanged.
	 */
	public int adjustValue(String key, int value) {
		int half = value / 2;
		if (key.equals(strings[101])
				|| key.equals(strings[118])
				|| key.equals(strings[163])
				|| key.equals(strings[8])
				|| key.equals(strings[43])) {
			return getLookup() != null ? value : half;
		}
		if (key.equals(strings[144])) {
			return getLookup() != null ? value : value * 3;
		}
		return value;
	}

	/**
	 * The flag is set before any setValue so slider events don't write back. Each preference is
	 * cast to double, so a missing or non-double entry throws, is logged at debug level, and
	 * leaves the later sliders untouched.
	 */
	public void loadSettings() {

		try {
			this.updating = true;
			Settings3 conf =
				this.getSettings().getPreferences();
			double dim1 = (double) conf.get(strings[68]);
			this.getSettings().applyZoomRatio(dim1, false);

			// Stored fractions are scaled by 100 and truncated to slider positions.
			double value1 = (double) this.getSettings()
				.getPreferences().get(strings[148]) * 100;
			this.detailSliderA.setValue((int) value1);
			double value4 = (double) this.getSettings()
				.getPreferences().get(strings[97]) * 100;
			this.detailSliderD.setValue((int) value4);

			double value5 = (double) this.getSettings()
				.getPreferences().get(strings[106]);
			// Clamped to the slider maximum so an out-of-range preference still maps to the end of
			// the slider.
			value5 = Math.min(value5, RenderSettings.activeHeight());
			this.maxHeightSlider.setValue((int) value5);

			double value6 = (double) this.getSettings()
				.getPreferences().get(strings[150]);
			value6 = Math.min(value6,RenderSettings.activeWidth());
			this.maxWidthSlider.setValue((int) value6);

		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		} finally {
			// Allow updates to refresh settings
			this.updating = false;
		}
		// Must follow the finally block, because refreshSliders returns at once while updating is
		// true.
		this.refreshSliders();

	}

	/**
	 * Unregisters the key matcher before the window is released; Escape also ends here.
	 */
	@Override
	public void dispose() {
		getSettings().removeKeyMatcher(this);
		super.dispose();
	}


	/**
	 * Controls are filled and the key matcher registered before the window appears. When lookup is
	 * set the matcher is removed again straight away, and hiding always removes it.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			this.loadSettings();
			this.getSettings().addKeyMatcher(this);
			if (getLookup() != null) {
				this.getSettings().removeKeyMatcher(this);
			}

		} else {
			this.getSettings().removeKeyMatcher(this);
		}


		super.setVisible(visible);
	}


	/**
	 * Slider values come from the global XmlSettings instance, while the colour index and radio
	 * choice come from the active document's settings. Each conversion is the inverse of
	 * saveSettings, with rounding and integer division, so a stored value between steps snaps to
	 * the lower step. Exceptions are not caught here; the finally only clears the flag.
	 */
	private void refreshSliders() {
		if (updating) {
			return;
		}
		updating = true;
		int unitValue = 0;
		try {
			DocumentView activeSite = this.context != null && this.context.getActiveDockable() != null ? this.context.getActiveDockable().getContent() : null;
			if (activeSite != null && activeSite.getGraphPane()
					.getUnitSettings() != null) {
				unitValue = activeSite.getGraphPane()
						.getUnitSettings().getColorIndex();
			}
			// Falls back to index 0 when there is no active document or unit settings.
			this.unitCombo.setSelectedIndex(unitValue);

			// Get scale in metres and show in cm
			float scale = XmlSettings.getInstance().getScale();
			Measurement scaleMeasure = new Measurement(
					LengthUnit.METRE, scale);
			int lengthValue = Math.round(scaleMeasure.convertTo(LengthUnit.CENTIMETER).floatValue());
			this.lengthSlider.setValue(lengthValue);



			// Get size in metres and show in dm
			float size = XmlSettings.getInstance().getSize();
			Measurement sizeMeasure = new Measurement(
					LengthUnit.METRE, size);
			int scaleValue = Math.round(
					sizeMeasure.convertTo(LengthUnit.DECIMETER).floatValue());
			this.scaleSlider.setValue(scaleValue);
			// Get size in metres and show in m
			XmlSettings localSetting = XmlSettings.getInstance();
			float opacity = localSetting.getFontSize();
			Measurement opacityMeasure =
				new Measurement(LengthUnit.METRE, opacity);
			int marginValue = Math.round(
					opacityMeasure.floatValue());
			this.marginSlider.setValue(marginValue);

			// Get size in metres and show in cm
			float sensitivity = XmlSettings.getInstance().getSensitivity();
			Measurement sensitivityMeasure = new Measurement(
					LengthUnit.METRE, sensitivity);
			int sensitivityValue = Math.round(
					sensitivityMeasure.convertTo(LengthUnit.CENTIMETER).floatValue());
			this.widthSlider.setValue(sensitivityValue);


			// Get size in metres and show in cm
			float r = XmlSettings.getInstance().getRadius();
			Measurement radiusMeasure = new Measurement(
					LengthUnit.METRE, r);
			int radiusValue = Math.round(
					radiusMeasure.convertTo(LengthUnit.CENTIMETER).floatValue());
			this.depthSlider.setValue( radiusValue / 200);

			float threshold = XmlSettings.getInstance().getThreshold();
			Measurement thresholdMeasure = new Measurement(
					LengthUnit.METRE, threshold);
			int thresholdValue = Math.round(
					thresholdMeasure.convertTo(LengthUnit.CENTIMETER).floatValue());
			this.spacingSlider.setValue(thresholdValue / 10);

			Optional<XmlSettings> xmlSettings = findSettingsUnits();

			// Grid selects the first option and shadow the second, and with lookup null the first
			// match returns. With lookup set, the later calls override it and the third option
			// ends up selected. None of these setSelected calls fires an action listener.
			xmlSettings.ifPresent( settings -> {
				boolean unusedD = settings.isShowGrid();
				boolean unusedE = settings.isShowShadow();
				if (unusedD) {
					optionOne.setSelected(true);
					if (getLookup() == null) {
						return;
					}
				}
				if (unusedE) {
					optionTwo.setSelected(true);
					if (getLookup() == null) {
						return;
					}
				}
				optionThree.setSelected(true);
			});

		} finally {
			updating = false;
		}

	}


	/**
	 * A null at any step of the chain yields an empty Optional instead of throwing.
	 */
	private Optional<XmlSettings> findSettingsUnits() {
		return Optional.ofNullable(
			this.context.getActiveDockable()
		).map(ContentDockable::getContent)
			.map(DocumentView::getGraphPane)
			.map(WindowCaptureSource::getItemList)
			.map(
				ItemList2::getXmlSettings
			);
	}

	/**
	 * Any key event matches, but only while this dialog is the active window.
	 */
	@Override
	public boolean matches(KeyEvent arg0) {
		return this.isActive();
	}

	/**
	 * Marks every capture source returned by the app as not rendered.
	 */
	private void invalidateSources() {
		for (CaptureSource head : this.getSettings()
			.getCaptureSources(null)) {
			head.setRendered(false);
		}
	}

	private static Exception wrapException(Exception exception) {
		return exception;
	}

	/**
	 * Replacing the array flips every branch in this class that tests getLookup for null.
	 */
	public static void setLookup(Flags4[] lookup) {
		SettingsDialog2.lookup = lookup;
	}


	public static Flags4[] getLookup() {
		return lookup;
	}

	/**
	 * Each character is XORed with the key XORed with a mask picked by its index modulo 7, so the
	 * masks repeat every seven characters. The result is interned, so equal strings share one
	 * instance.
	 */
	private static String decodeString(String chunk, int key) {
		char[] characters = chunk.toCharArray();
		for (int index = 0; index < characters.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 102;
				break;
			case 1:
				mask = 79;
				break;
			case 2:
				mask = 11;
				break;
			case 3:
				mask = 47;
				break;
			case 4:
				mask = 126;
				break;
			case 5:
				mask = 64;
				break;
			default:
				mask = 2;
				break;
			}
			characters[index] = (char) (characters[index] ^ (key ^ mask));
		}
		return new String(characters).intern();
	}
}
