package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

import net.miginfocom.swing.MigLayout;

public class OptionsDialog2
extends JDialog
implements ProjectListener, KeyMatcher
{
  ActionListener escapeAction = e -> confirmClose();

  private static final long serialVersionUID = 1L;
  @NotNull
  private final AppContext5 controller;
  @NotNull
  private final AppContext settings;
  private boolean initialized = false;
  @Deprecated
  boolean suppressEvents = false;
  boolean cacheDirChanged = false;
  boolean tempDirChanged = false;
  boolean dataDirChanged = false;
  private JButton applyButton;
  boolean dirty = false;
  protected JList<?> pageList = null;
  protected int lastSelectedIndex = 0;
  protected ListSelectionListener listListener = null;
  @NotNull
  private final JTabbedPane tabs;
  private JTextField defaultDirField;
  private JTextField pathField;
  private JTextField bindingField;
  private JTextField rootDirField;
  private JCheckBox customDirCheck;
  private JButton clearButton;
  private JButton browseRootButton;
  private JTextField dataDirField;
  private JLabel statusLabel;
  private JPanel directoryPanel;
  private ChoiceComboBox languageBox;
  private String savedDir = "";
  public String selectedLanguage = "";
  private JCheckBox cacheCheck;
  private JLabel secondaryLabel;
  private JTextField secondaryField;
  private JCheckBox pingCheck;
  private JCheckBox logCheck;
  private static int selectedTab;
  private JCheckBox hideCheck;
  private JCheckBox tooltipCheck;
  private JLabel hintLabel;
  private JTextField cacheDirField;
  private JLabel cacheDirStatus;
  private JLabel cacheDirLabel;
  private JTextField tempDirField;
  private JLabel tempDirStatus;
  private JLabel tempDirLabel;
  @NotNull
  private final JPanel mainPanel;
  private JPanel sidePanel;
  private PathChooserPanel2 pathChooser;
  private String lookAndFeel = LookAndFeelManager.currentTheme;
  @Nullable
  private DirectoryWatcher syncHandler;
  private JTextField versionField;
  private JLabel noteLabel;
  private JRadioButton modeOneRadio;
  private JRadioButton modeDefaultRadio;
  private JRadioButton modeTwoRadio;
  @NotNull
  private List<Callable<Boolean>> validators = new ArrayList<>();
  @NotNull
  private final Path cachePath;
  private JLabel spareLabel;
  private JPanel interfacePanel;
  private static final String[] strings;

  protected AppContext5 getController() {
    return this.controller;
  }

  public void selectListItem(String itemTitle) {
    try {
      int index = this.pageList.getNextMatch(itemTitle, 0, Position.Bias.Forward);
      if (index != -1) {
        this.pageList.setSelectedIndex(index);
        return;
      }
      this.pageList.clearSelection();
    }
    catch (Exception ex) {
      Log.logger.error(ex);
    }
  }

  public void validateFields() {
    boolean validProject = false;
    boolean isValidationNeeded = true;
    if (this.initialized) {
      this.setCursor(Cursor.getPredefinedCursor(3));
      this.controller.getFrame().setCursor(Cursor.getPredefinedCursor(3));
      Log.trace(strings[29]);
      if (!this.suppressEvents) {
        this.suppressEvents = true;
        // Reference comparison: holds for any text read from the field
        if (this.pathField.getText().trim() != "") {
          Project project = Options.getInstance().get(Project.class);
          JLabel iconLabelPath = new JLabel();
          JLabel reportLabel = new JLabel();
          if (project != null) {
            iconLabelPath.setIcon(IconLoader.getIcon(strings[38], strings[176], 14));
            iconLabelPath.setToolTipText(BundledMessage.get(strings[118]));
            this.statusLabel.setText(project.getName() + strings[82] + project.getVersion());
            this.statusLabel.setToolTipText(null);
            this.pathField.setToolTipText(null);
            reportLabel.setVisible(true);
            reportLabel.setToolTipText(project.getSummary(true));
            validProject = true;
          } else {
            iconLabelPath.setIcon(IconLoader.getIcon(strings[38], strings[59], 14));
            iconLabelPath.setToolTipText(BundledMessage.get(strings[131]));
            this.statusLabel.setForeground(Color.RED);
            this.statusLabel.setToolTipText(BundledMessage.get(strings[18]));
            this.pathField.setForeground(Color.RED);
            this.pathField.setToolTipText(BundledMessage.get(strings[18]));
            reportLabel.setVisible(false);
          }
        }
        boolean defaultCheck = !this.defaultDirField.getText().trim().equals("");
        Boolean pathValidation = false;
        JLabel iconLabelPath = new JLabel();
        JLabel reportLabel = new JLabel();
        if (defaultCheck && validProject) {
          if (this.customDirCheck.isSelected()) {
            this.clearButton.setEnabled(true);
            this.rootDirField.setEnabled(true);
            this.browseRootButton.setEnabled(true);
            iconLabelPath.setVisible(true);
            if (PathChooserPanel2.validatePath(this.rootDirField, iconLabelPath, "", "", false, false) == null) {
              isValidationNeeded = false;
            }
          } else {
            iconLabelPath.setVisible(false);
            this.clearButton.setEnabled(false);
            this.rootDirField.setEnabled(false);
            this.browseRootButton.setEnabled(false);
          }
          reportLabel.setVisible(true);
          pathValidation = PathChooserPanel2.validatePath(this.dataDirField, reportLabel, "", "", false, false);
          if (this.dataDirChanged && pathValidation == null) {
            isValidationNeeded = false;
          }
        }
        pathValidation = PathChooserPanel2.validatePath(this.cacheDirField, this.cacheDirStatus, "", "", false, false);
        if (this.cacheDirChanged && pathValidation == null) {
          isValidationNeeded = false;
        }
        pathValidation = PathChooserPanel2.validatePath(this.tempDirField, this.tempDirStatus, "", "", true, false);
        if (this.tempDirChanged && pathValidation == null) {
          isValidationNeeded = false;
        }
        this.suppressEvents = false;
      }
      this.applyButton.setEnabled(false);
      if (this.dirty && isValidationNeeded) {
        this.applyButton.setEnabled(true);
      }
      this.setCursor(Cursor.getPredefinedCursor(0));
      this.controller.getFrame().setCursor(Cursor.getPredefinedCursor(0));
    }
  }

  public void updateTabIcons() {
    String iconCode;
    selectedTab = this.tabs.getSelectedIndex();
    for (int i = 0; i < this.tabs.getTabCount(); ++i) {
      iconCode = i != selectedTab ? strings[77] : strings[36];
      SettingsTab tab = SettingsTab.forIndex(i);
      if (tab == null) continue;
      ImageIcon icon = IconLoader.getIcon(strings[38] + iconCode, tab.getIconName(), 24);
      this.tabs.setIconAt(i, icon);
    }
    this.tabs.repaint();
  }

  @NotNull
  public OptionsDialog2 selectTab(int tabNo) {
    if (tabNo > -1 && tabNo < this.tabs.getTabCount()) {
      selectedTab = tabNo;
      this.tabs.setSelectedIndex(selectedTab);
    }
    return this;
  }

  public OptionsDialog2(Window parentWindow, @NotNull AppContext5 controller) {
    super(parentWindow, Dialog.ModalityType.APPLICATION_MODAL);
    this.addWindowListener(new ShutdownListener(this));
    UnitSettings.addObserver(new UnitObserver(this));
    this.getContentPane().setLayout(new MigLayout("", strings[152], strings[4]));
    this.mainPanel = this.createMainPanel();
    this.tabs = new JTabbedPane(1);
    this.controller = Objects.requireNonNull(controller, strings[33]);
    this.settings = controller.getSettings();
    this.cachePath = this.settings.getTempDirectory();
    try {
      KeyStroke stroke = KeyStroke.getKeyStroke(27, 0);
      this.getRootPane().registerKeyboardAction(this.escapeAction, stroke, 2);
      this.setSize(650, 720);
      this.setResizable(true);
      Log.logger.debug(strings[22]);
      this.mainPanel.add((Component)this.tabs);
      this.tabs.setFocusable(false);
      this.tabs.addChangeListener(new TabChangeListener(this));
      String fontName = strings[10];
      this.applyButton = this.createButtonBar(fontName);
      this.tabs.addTab(SettingsTab.GENERAL.getTitle(), SettingsTab.GENERAL.getIcon(), this.createGeneralPanel(fontName), null);
      this.tabs.addTab(SettingsTab.SHARING.getTitle(), SettingsTab.SHARING.getIcon(), this.createSharingPanel(fontName), null);
      this.tabs.addTab(SettingsTab.BINDINGS.getTitle(), SettingsTab.BINDINGS.getIcon(), this.createBindingsPanel(), null);
      this.tabs.addTab(SettingsTab.INTERFACE.getTitle(), SettingsTab.INTERFACE.getIcon(), this.createInterfacePanel(fontName), null);
      this.tabs.addTab(SettingsTab.SYSTEM.getTitle(), SettingsTab.SYSTEM.getIcon(), this.createSystemPanel(), null);
      this.reloadSettings();
      this.populateFields();
      this.initLanguage();
      this.initialized = true;
      this.dirty = false;
      this.selectTab(selectedTab);
      this.setLocationRelativeTo(parentWindow);
    }
    catch (Exception ex) {
      Log.logger.error(BundledMessage.get(strings[173]) + ex.getMessage());
      Log.logger.error(Log.stackTrace(ex));
    }
  }

  private JPanel createMainPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));
    this.getContentPane().add((Component)panel, strings[78]);
    return panel;
  }

  private SettingsPanel2 createBindingsPanel() {
    SettingsPanel2 panel = new SettingsPanel2(this.getController(), this::markDirty);
    this.validators.add(panel::tryApply);
    return panel;
  }

  public boolean saveSettings() {
    for (Callable v : this.validators) {
      try {
        if (Boolean.TRUE.equals(v.call())) continue;
        return false;
      }
      catch (Exception ex) {
        Log.logger.error(Log.stackTrace(ex));
        return false;
      }
    }
    return true;
  }

  private JPanel createGeneralPanel(String fontName) {
    JPanel panel = new JPanel();
    JPanel bindingsPanel = new JPanel();
    this.directoryPanel = new JPanel();
    this.directoryPanel.setPreferredSize(new Dimension(503, 90));
    JLabel titleLabel = new JLabel(BundledMessage.get(strings[128]));
    titleLabel.setOpaque(true);
    titleLabel.setFont(titleLabel.getFont().deriveFont(3));
    panel.setLayout(new MigLayout("", strings[98], strings[50]));
    Border etched = BorderFactory.createEtchedBorder();
    LabelBorder lb = new LabelBorder(titleLabel, this.directoryPanel, etched);
    this.directoryPanel.setBorder(lb);
    panel.add((Component)this.directoryPanel, strings[42]);
    this.directoryPanel.setLayout(new MigLayout("", strings[114], strings[69]));
    JLabel bindingCaption = new JLabel(BundledMessage.get(strings[119]));
    bindingCaption.setToolTipText(BundledMessage.get(strings[178]));
    this.directoryPanel.add(bindingCaption, strings[156]);
    bindingCaption.setFont(new Font(fontName, 2, 11));
    this.bindingField = new JTextField();
    this.directoryPanel.add(this.bindingField, strings[113]);
    this.bindingField.setEnabled(false);
    this.bindingField.setEditable(false);
    this.bindingField.setToolTipText(BundledMessage.get(strings[105]));
    this.bindingField.setFont(new Font(fontName, 0, 11));
    this.bindingField.setColumns(10);
    Border border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    Border compound = BorderFactory.createCompoundBorder(this.bindingField.getBorder(), border);
    this.bindingField.setBorder(compound);
    this.customDirCheck = new JCheckBox(BundledMessage.get(strings[6]));
    this.customDirCheck.setEnabled(false);
    this.directoryPanel.add(this.customDirCheck, strings[117]);
    this.customDirCheck.addActionListener(event -> {
      if (!this.suppressEvents) {
        this.dirty = true;
        this.validateFields();
      }
    });
    String tooltipText = BundledMessage.get(strings[144]);
    this.customDirCheck.setToolTipText(strings[170] + tooltipText + strings[88]);
    this.customDirCheck.setFont(new Font(fontName, 0, 11));
    this.rootDirField = new JTextField();
    this.rootDirField.setToolTipText(BundledMessage.get(strings[85]));
    this.rootDirField.addKeyListener(new TempDirKeyListener(this));
    this.directoryPanel.add(this.rootDirField, strings[153]);
    this.rootDirField.setEnabled(false);
    this.rootDirField.setFont(new Font(fontName, 0, 11));
    this.rootDirField.setColumns(10);
    border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    compound = BorderFactory.createCompoundBorder(this.rootDirField.getBorder(), border);
    this.rootDirField.setBorder(compound);
    this.browseRootButton = new JButton("");
    this.browseRootButton.setIcon(IconLoader.getIcon(strings[38], strings[97], 24));
    this.directoryPanel.add(this.browseRootButton, strings[134]);
    this.browseRootButton.addActionListener(event -> {
      File currFile = new File(this.rootDirField.getText());
      CustomFileChooser chooser = new CustomFileChooser();
      chooser.setFileSelectionMode(2);
      chooser.setCurrentDirectory(currFile.getAbsoluteFile());
      chooser.setSelectedFile(currFile.getAbsoluteFile());
      chooser.setDialogTitle(BundledMessage.get(strings[74]));
      chooser.setApproveButtonText(BundledMessage.get(strings[175]));
      int returnVal = chooser.showOpenDialog(this);
      this.requestFocus();
      switch (returnVal) {
        case 0: {
          if (chooser.getSelectedFile() == null) break;
          currFile = chooser.getSelectedFile().exists() ? chooser.getSelectedFile() : new File(chooser.getSelectedFile().getParent());
          this.dirty = true;
          this.rootDirField.setText(currFile.getAbsolutePath());
          this.rootDirField.setToolTipText(this.rootDirField.getText());
        }
      }
      chooser.removeAll();
    });
    this.browseRootButton.setEnabled(false);
    this.dataDirField = new JTextField();
    this.dataDirField.addKeyListener(new DataDirKeyListener(this));
    JLabel dataDirCaption = new JLabel(BundledMessage.get(strings[53]));
    this.directoryPanel.add(dataDirCaption, strings[79]);
    dataDirCaption.setToolTipText(null);
    dataDirCaption.setFont(new Font(fontName, 2, 11));
    this.directoryPanel.add(this.dataDirField, strings[23]);
    this.dataDirField.setToolTipText(BundledMessage.get(strings[75]));
    this.dataDirField.setFont(new Font(fontName, 0, 11));
    this.dataDirField.setColumns(10);
    border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    compound = BorderFactory.createCompoundBorder(this.dataDirField.getBorder(), border);
    this.dataDirField.setBorder(compound);
    JLabel iconLabelLast = new JLabel("");
    iconLabelLast.setIcon(IconLoader.getIcon(strings[38], strings[176], 14));
    iconLabelLast.setHorizontalAlignment(0);
    iconLabelLast.setFont(new Font(fontName, 0, 11));
    this.directoryPanel.add(iconLabelLast, strings[108]);
    JLabel iconLabelPath = new JLabel("");
    iconLabelPath.setIcon(IconLoader.getIcon(strings[38], strings[176], 14));
    iconLabelPath.setHorizontalAlignment(0);
    iconLabelPath.setFont(new Font(fontName, 0, 11));
    this.directoryPanel.add(iconLabelPath, strings[57]);
    JLabel iconLabelData = new JLabel("");
    iconLabelData.setIcon(IconLoader.getIcon(strings[38], strings[176], 14));
    iconLabelData.setHorizontalAlignment(0);
    iconLabelData.setFont(new Font(fontName, 0, 11));
    this.directoryPanel.add(iconLabelData, strings[54]);
    JButton browseDatabtn = new JButton();
    browseDatabtn.setIcon(IconLoader.getIcon(strings[38], strings[97], 24));
    browseDatabtn.setMaximumSize(new Dimension(30, 30));
    browseDatabtn.setEnabled(!this.settings.isDataDirectoryLocked());
    this.directoryPanel.add(browseDatabtn, strings[27]);
    this.clearButton = new JButton(BundledMessage.get(strings[43]));
    this.directoryPanel.add(this.clearButton, strings[86]);
    this.clearButton.setEnabled(false);
    browseDatabtn.addActionListener(event -> {
      File currFile = new File(this.dataDirField.getText());
      CustomFileChooser chooser = new CustomFileChooser();
      chooser.setFileSelectionMode(2);
      chooser.setCurrentDirectory(currFile.getAbsoluteFile());
      chooser.setSelectedFile(currFile.getAbsoluteFile());
      chooser.setDialogTitle(BundledMessage.get(strings[183]));
      chooser.setApproveButtonText(BundledMessage.get(strings[35]));
      int returnVal = chooser.showOpenDialog(this);
      this.requestFocus();
      switch (returnVal) {
        case 0: {
          if (chooser.getSelectedFile() == null) break;
          currFile = chooser.getSelectedFile().exists() ? chooser.getSelectedFile() : new File(chooser.getSelectedFile().getParent());
          this.dirty = true;
          this.dataDirChanged = true;
          this.dataDirField.setText(currFile.getAbsolutePath());
          this.dataDirField.setToolTipText(this.dataDirField.getText());
        }
      }
      chooser.removeAll();
    });
    bindingsPanel.setBorder(new EtchedBorder(1, null, null));
    panel.add((Component)bindingsPanel, strings[54]);
    bindingsPanel.setLayout(new MigLayout("", strings[185], strings[48]));
    iconLabelLast = new JLabel("");
    bindingsPanel.add(iconLabelLast, strings[49]);
    iconLabelLast.setIcon(IconLoader.getIcon(strings[38], strings[147], 24));
    iconLabelLast.setHorizontalAlignment(0);
    iconLabelLast.setFont(new Font(fontName, 0, 11));
    this.statusLabel = new JLabel(strings[60]);
    bindingsPanel.add((Component)this.statusLabel, strings[145]);
    this.statusLabel.setFont(new Font(fontName, 1, 11));
    iconLabelPath = new JLabel("");
    bindingsPanel.add(iconLabelPath, strings[28]);
    iconLabelPath.setIcon(IconLoader.getIcon(strings[38], strings[176], 14));
    iconLabelPath.setHorizontalAlignment(0);
    iconLabelPath.setFont(new Font(fontName, 0, 11));
    this.pathField = new JTextField("");
    bindingsPanel.add(this.pathField, strings[129]);
    this.pathField.setEnabled(false);
    this.pathField.setEditable(false);
    this.pathField.setFont(new Font(fontName, 0, 11));
    this.pathField.setColumns(10);
    border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    compound = BorderFactory.createCompoundBorder(this.pathField.getBorder(), border);
    this.pathField.setBorder(compound);
    Options2 opts = Options.getInstance().getPreferences();
    String pathDescription = Message2.format(strings[110], new Object[0]);
    this.pathChooser = new PathChooserPanel2(this, this.settings.getProjectDirectory(), opts.getBaseDirectory(), pathDescription, "", strings[19], true, true, false);
    bindingsPanel.add((Component)this.pathChooser, strings[44]);
    SwingHelper.setEnabledRecursive(this.pathChooser, false);
    JPanel infoPanel = new JPanel();
    infoPanel.setBorder(new EtchedBorder(1, null, null));
    panel.add((Component)infoPanel, strings[78]);
    infoPanel.setLayout(new MigLayout("", strings[102], strings[107]));
    this.hintLabel = new JLabel("");
    infoPanel.add(this.hintLabel, strings[167]);
    this.hintLabel.setFont(new Font(fontName, 0, 11));
    JLabel defaultDirCaption = new JLabel(BundledMessage.get(strings[65]));
    infoPanel.add(defaultDirCaption, strings[40]);
    defaultDirCaption.setFont(new Font(fontName, 0, 11));
    this.defaultDirField = new JTextField();
    infoPanel.add(this.defaultDirField, strings[104]);
    this.defaultDirField.setEditable(false);
    this.defaultDirField.setToolTipText(BundledMessage.get(strings[168]));
    this.defaultDirField.setFont(new Font(fontName, 1, 14));
    this.defaultDirField.setColumns(10);
    JTextField extraField = new JTextField();
    infoPanel.add(extraField, strings[140]);
    extraField.setEditable(false);
    extraField.setEnabled(false);
    extraField.setColumns(10);
    JPanel statusPanel = new JPanel();
    statusPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[66]), BundledMessage.get(strings[142]), 4, 2, null));
    statusPanel.setLayout(new MigLayout(strings[73], strings[47], strings[161]));
    this.pingCheck = new JCheckBox(BundledMessage.get(strings[182]));
    this.pingCheck.setEnabled(false);
    this.pingCheck.addActionListener(event -> this.markDirty());
    statusPanel.add(this.pingCheck, strings[90]);
    this.logCheck = new JCheckBox(BundledMessage.get(strings[26]));
    this.logCheck.setEnabled(false);
    this.logCheck.addActionListener(event -> this.markDirty());
    this.logCheck.setSelected(false);
    statusPanel.add(this.logCheck, strings[135]);
    panel.add((Component)statusPanel, strings[3]);
    return panel;
  }

  private Component createSharingPanel(String fontName) {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("", strings[154], strings[87]));
    JPanel cachePanel = new JPanel();
    cachePanel.setPreferredSize(new Dimension(503, 90));
    cachePanel.setBounds(3, 339, 581, 119);
    JLabel titleLabel = new JLabel(BundledMessage.get(strings[30]));
    titleLabel.setOpaque(true);
    titleLabel.setFont(titleLabel.getFont().deriveFont(3));
    Border etched = BorderFactory.createEtchedBorder();
    LabelBorder lb = new LabelBorder(titleLabel, cachePanel, etched);
    cachePanel.setBorder(lb);
    panel.add((Component)cachePanel, strings[127]);
    cachePanel.setLayout(new MigLayout(strings[164], strings[165], strings[81]));
    this.cacheDirLabel = new JLabel(BundledMessage.get(strings[130]));
    this.cacheDirLabel.setToolTipText(strings[68]);
    this.cacheDirLabel.setFont(new Font(fontName, 2, 11));
    cachePanel.add((Component)this.cacheDirLabel, strings[91]);
    this.cacheDirStatus = new JLabel("");
    this.cacheDirStatus.setIcon(IconLoader.getIcon(strings[55], strings[94], 14));
    this.cacheDirStatus.setHorizontalAlignment(0);
    this.cacheDirStatus.setFont(new Font(fontName, 0, 11));
    cachePanel.add((Component)this.cacheDirStatus, strings[12]);
    this.cacheDirField = new JTextField();
    this.cacheDirField.addKeyListener(new CacheDirKeyListener(this));
    this.cacheDirField.setFont(new Font(fontName, 0, 11));
    this.cacheDirField.setColumns(10);
    Border border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    Border compound = BorderFactory.createCompoundBorder(this.cacheDirField.getBorder(), border);
    this.cacheDirField.setBorder(compound);
    cachePanel.add((Component)this.cacheDirField, strings[163]);
    JButton browseCacheBtn = new JButton("");
    cachePanel.add((Component)browseCacheBtn, strings[56]);
    browseCacheBtn.setMaximumSize(new Dimension(30, 30));
    browseCacheBtn.setIcon(IconLoader.getIcon(strings[38], strings[138], 24));
    browseCacheBtn.setEnabled(!this.settings.isCacheDirectoryLocked());
    browseCacheBtn.addActionListener(event -> {
      this.controller.getServices().prepareFileDialog();
      File currFile = new File(this.cacheDirField.getText());
      Message2 fsMessage = new Message2(strings[126]);
      currFile = FileDialogs.choose(ChooserMode.OPEN_ONE, currFile, fsMessage);
      this.requestFocus();
      if (currFile != null) {
        if (!currFile.exists()) {
          currFile = currFile.getParentFile();
        }
        this.cacheDirField.setText(currFile.getAbsolutePath());
        this.dirty = true;
        this.cacheDirChanged = true;
        this.validateFields();
      }
    });
    JPanel secondaryPanel = new JPanel();
    cachePanel.add((Component)secondaryPanel, strings[39]);
    secondaryPanel.setLayout(new MigLayout(strings[73], strings[11], strings[72]));
    this.cacheCheck = new JCheckBox(BundledMessage.get(strings[148]));
    this.cacheCheck.setEnabled(false);
    secondaryPanel.add((Component)this.cacheCheck, strings[116]);
    this.secondaryLabel = new JLabel(BundledMessage.get(strings[157]));
    secondaryPanel.add((Component)this.secondaryLabel, strings[166]);
    this.secondaryField = new JTextField();
    this.secondaryField.addKeyListener(new SecondaryDirKeyListener(this));
    secondaryPanel.add((Component)this.secondaryField, strings[188]);
    this.secondaryField.setColumns(10);
    JPanel tempDirPanel = new JPanel();
    tempDirPanel.setPreferredSize(new Dimension(503, 90));
    tempDirPanel.setBounds(3, 339, 581, 119);
    JLabel titleLabel1 = new JLabel(BundledMessage.get(strings[120]));
    titleLabel1.setOpaque(true);
    titleLabel1.setFont(titleLabel1.getFont().deriveFont(3));
    etched = BorderFactory.createEtchedBorder();
    LabelBorder lb1 = new LabelBorder(titleLabel1, tempDirPanel, etched);
    tempDirPanel.setBorder(lb1);
    panel.add((Component)tempDirPanel, strings[5]);
    tempDirPanel.setLayout(new MigLayout(strings[73], strings[159], strings[125]));
    this.tempDirLabel = new JLabel(BundledMessage.get(strings[160]));
    this.tempDirLabel.setToolTipText(strings[158]);
    this.tempDirLabel.setFont(new Font(fontName, 2, 11));
    tempDirPanel.add((Component)this.tempDirLabel, strings[186]);
    this.tempDirStatus = new JLabel();
    this.tempDirStatus.setIcon(IconLoader.getIcon(strings[38], strings[176], 14));
    this.tempDirStatus.setHorizontalAlignment(0);
    tempDirPanel.add((Component)this.tempDirStatus, strings[112]);
    this.tempDirField = new JTextField();
    this.tempDirField.addKeyListener(new TempDirKeyListener2(this));
    this.tempDirField.setFont(new Font(fontName, 0, 11));
    this.tempDirField.setColumns(10);
    border = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    compound = BorderFactory.createCompoundBorder(this.tempDirField.getBorder(), border);
    this.tempDirField.setBorder(compound);
    tempDirPanel.add((Component)this.tempDirField, strings[140]);
    JButton browseTempDirBtn = new JButton("");
    tempDirPanel.add((Component)browseTempDirBtn, strings[136]);
    browseTempDirBtn.setMaximumSize(new Dimension(30, 30));
    browseTempDirBtn.setIcon(IconLoader.getIcon(strings[38], strings[97], 24));
    browseTempDirBtn.setEnabled(!this.settings.isTempDirectoryLocked());
    App app = App.getInstance();
    if (app.getSyncSource() != null) {
      final JLabel watcherCaption = new JLabel(BundledMessage.get(strings[14]));
      tempDirPanel.add((Component)watcherCaption, strings[184]);
      this.versionField = new JTextField();
      this.versionField.setEditable(false);
      this.versionField.setText(app.getDirectoryWatcher().getState().getValue().toString());
      tempDirPanel.add((Component)this.versionField, strings[8]);
      this.versionField.setColumns(10);
    }
    browseTempDirBtn.addActionListener(event -> {
      this.controller.getServices().prepareFileDialog();
      File currFile = new File(this.tempDirField.getText());
      Message2 fsMessage = new Message2(strings[151]);
      currFile = FileDialogs.choose(ChooserMode.OPEN_ONE, currFile, fsMessage);
      this.requestFocus();
      if (currFile != null) {
        if (!currFile.exists()) {
          currFile = currFile.getParentFile();
        }
        this.tempDirField.setText(currFile.getAbsolutePath());
      }
      this.dirty = true;
      this.tempDirChanged = true;
      this.validateFields();
    });
    return panel;
  }

  private Component createInterfacePanel(String fontName) {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("", strings[137], strings[1]));
    this.buildInterfaceSection(panel, fontName);
    this.buildAppearanceSection(panel);
    return panel;
  }

  protected void buildAppearanceSection(final JPanel panel) {
    this.addAppearancePanel(panel);
    addTooltipOption();
  }

  protected void addAppearancePanel(final JPanel panel) {
    this.interfacePanel = new JPanel();
    panel.add((Component)this.interfacePanel, strings[9]);
    this.interfacePanel.setLayout(new MigLayout("", strings[32], strings[0]));
    TitledBorder border = SwingHelper.titledBorder(strings[124], Color.GRAY, 2, new Font(strings[115], 1, 14));
    this.interfacePanel.setBorder(border);
  }

  protected void addModeButtons() {
    ButtonGroup bg = new ButtonGroup();
    this.modeOneRadio = new JRadioButton(BundledMessage.get(strings[96]));
    this.sidePanel.add((Component)this.modeOneRadio, strings[162]);
    this.modeDefaultRadio = new JRadioButton(BundledMessage.get(strings[92]));
    this.sidePanel.add((Component)this.modeDefaultRadio, strings[80]);
    this.modeTwoRadio = new JRadioButton(BundledMessage.get(strings[63]));
    this.sidePanel.add((Component)this.modeTwoRadio, strings[139]);
    bg.add(this.modeOneRadio);
    bg.add(this.modeDefaultRadio);
    bg.add(this.modeTwoRadio);
    this.modeOneRadio.addActionListener(this::onModeChanged);
    this.modeDefaultRadio.addActionListener(this::onModeChanged);
    this.modeTwoRadio.addActionListener(this::onModeChanged);
    this.selectModeButton();
  }

  protected void selectModeButton() {
    if (this.controller.getMode() == 16) {
      this.modeOneRadio.setSelected(true);
      return;
    }
    if (this.controller.getMode() == 48) {
      this.modeTwoRadio.setSelected(true);
      return;
    }
    this.modeDefaultRadio.setSelected(true);
  }

  protected void addHiddenCheck() {
    this.hideCheck = new JCheckBox(BundledMessage.get(strings[123]));
    this.hideCheck.setEnabled(false);
    this.hideCheck.setSelected(true);
    this.sidePanel.add((Component)this.hideCheck, strings[34]);
  }

  protected void addTooltipToggle() {
    JCheckBox tooltipToggle = new JCheckBox(BundledMessage.get(strings[64]));
    tooltipToggle.addActionListener(this.tooltipToggleListener(tooltipToggle));
    tooltipToggle.setSelected(true);
    this.sidePanel.add((Component)tooltipToggle, strings[121]);
  }

  protected void addNoteLabel() {
    this.noteLabel = new JLabel(BundledMessage.get(strings[46]));
    this.sidePanel.add((Component)this.noteLabel, strings[150]);
  }

  protected void addTooltipOption() {
    this.tooltipCheck = new JCheckBox(BundledMessage.get(strings[70]));
    this.tooltipCheck.addActionListener(this.tooltipListener());
    this.tooltipCheck.setSelected(this.settings.isTooltipOptionEnabled());
    this.interfacePanel.add((Component)this.tooltipCheck, strings[149]);
  }

  private ActionListener tooltipListener() {
    return e -> this.markDirty();
  }

  protected ActionListener tooltipToggleListener(final JCheckBox tooltipToggle) {
    return e -> {
      this.markDirty();
      ToolTipManager.sharedInstance().setEnabled(tooltipToggle.isSelected());
    };
  }

  protected void buildInterfaceSection(final JPanel panel, String fontName) {
    this.addModePanel(panel);
    this.addListLabel();
    this.addLanguageSelector();
    this.addTooltipToggle();
    this.addHiddenCheck();
    this.addListSection(fontName);
    this.addNoteLabel();
    this.addModeButtons();
  }

  protected void addModePanel(final JPanel panel) {
    this.sidePanel = new JPanel();
    panel.add((Component)this.sidePanel, strings[169]);
    this.sidePanel.setLayout(new MigLayout("", strings[62], strings[177]));
    TitledBorder border = SwingHelper.titledBorder(strings[146], Color.GRAY, 2, new Font(strings[13], 1, 14));
    this.sidePanel.setBorder(border);
  }

  protected void addLanguageSelector() {
    this.languageBox = new ChoiceComboBox();
    this.languageBox.addActionListener(this.languageListener());
    this.sidePanel.add((Component)this.languageBox, strings[37]);
  }

  protected void addListLabel() {
    JLabel languageCaption = new JLabel(BundledMessage.get(strings[20]));
    this.sidePanel.add((Component)languageCaption, strings[99]);
  }

  protected ActionListener languageListener() {
    return e -> {
      if (!this.initialized) {
        return;
      }
      this.selectedLanguage = this.languageBox.getSelectedCode();
      Locale l = new Locale.Builder().setLanguage(this.selectedLanguage).build();
      BundledMessage.applyLocale(l);
      UnitSettings.setLocale(l);
      String message = BundledMessage.get(strings[111]);
      CollectionUtil.clearCaches();
      JOptionPane.showMessageDialog(this, message, BundledMessage.get(strings[24]), 1);
      this.markDirty();
      this.initLanguage();
    };
  }

  protected void addListSection(String fontName) {
    this.addListTitle();
    this.createPageList(fontName);
  }

  protected void createPageList(String fontName) {
    this.pageList = new JList<>(LookAndFeelManager.themeLabels);
    this.pageList.setFont(new Font(fontName, 0, 12));
    this.pageList.setBorder(new EtchedBorder(1, null, null));
    this.pageList.setSelectedIndex(0);
    this.pageList.setSelectionMode(0);
    this.listListener = this.pageSelectionListener();
    this.pageList.addListSelectionListener(this.listListener);
    this.sidePanel.add((Component)this.pageList, strings[143]);
  }

  protected void addListTitle() {
    JLabel listCaption = new JLabel(BundledMessage.get(strings[89]));
    this.sidePanel.add((Component)listCaption, strings[2]);
  }

  protected ListSelectionListener pageSelectionListener() {
    return e -> {
      if (e.getValueIsAdjusting()) {
        return;
      }
      if (!this.suppressEvents) {
        this.dirty = true;
      }
      if (this.pageList.getSelectedIndex() != -1) {
        if (this.lastSelectedIndex == this.pageList.getSelectedIndex()) {
          return;
        }
        this.markDirty();
        this.lastSelectedIndex = this.pageList.getSelectedIndex();
        SwingUtilities.invokeLater(this::applyLookAndFeel);
      } else {
        this.pageList.setSelectedIndex(this.lastSelectedIndex);
      }
    };
  }

  private JButton createButtonBar(String fontName) {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(null);
    buttonPanel.setBounds(0, 513, 589, 37);
    JButton okButton = new JButton(BundledMessage.get(strings[109]));
    okButton.setIcon(IconLoader.getIcon(strings[38], strings[176], 24));
    okButton.setFont(new Font(fontName, 1, 11));
    okButton.addActionListener(event -> this.closeDialog(true));
    JButton cancelBtn = new JButton(BundledMessage.get(strings[16]));
    cancelBtn.addActionListener(event -> this.confirmClose());
    buttonPanel.setLayout(new MigLayout("", strings[76], strings[31]));
    cancelBtn.setIcon(IconLoader.getIcon(strings[38], strings[174], 24));
    cancelBtn.setActionCommand(strings[132]);
    buttonPanel.add((Component)cancelBtn, strings[78]);
    okButton.setActionCommand(strings[21]);
    buttonPanel.add((Component)okButton, strings[41]);
    this.getRootPane().setDefaultButton(okButton);
    this.getContentPane().add((Component)buttonPanel, strings[54]);
    return okButton;
  }

  private JPanel createSystemPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(new TitledBorder(UIManager.getBorder(strings[189]), BundledMessage.get(strings[122]), 4, 2, null));
    panel.setLayout(new LayoutConfig().setColumnConstraints(strings[180]).setRowConstraints(strings[155]).createLayout());
    JRadioButton firstOption = new JRadioButton(BundledMessage.get(strings[93]));
    firstOption.setSelected(true);
    panel.add((Component)firstOption, strings[52]);
    JRadioButton secondOption = new JRadioButton(BundledMessage.get(strings[141]));
    secondOption.setEnabled(false);
    panel.add((Component)secondOption, strings[187]);
    panel.add((Component)new JLabel(BundledMessage.get(strings[71])), strings[179]);
    panel.add((Component)new JLabel(strings[103]), strings[84]);
    JTextField bottomField = new JTextField();
    bottomField.setEnabled(false);
    bottomField.setText("");
    bottomField.setHorizontalAlignment(4);
    bottomField.setColumns(10);
    panel.add((Component)bottomField, strings[25]);
    panel.add((Component)new JLabel(strings[15]), strings[51]);
    JTextField bottomField2 = new JTextField();
    bottomField2.setEnabled(false);
    bottomField2.setText("");
    bottomField2.setHorizontalAlignment(4);
    bottomField2.setColumns(10);
    panel.add((Component)bottomField2, strings[106]);
    panel.add((Component)new JLabel(strings[100]), strings[101]);
    JTextField bottomField3 = new JTextField();
    bottomField3.setEnabled(false);
    bottomField3.setText("");
    bottomField3.setHorizontalAlignment(4);
    bottomField3.setColumns(10);
    panel.add((Component)bottomField3, strings[95]);
    JCheckBox systemCheck = new JCheckBox(BundledMessage.get(strings[7]));
    systemCheck.setEnabled(false);
    panel.add((Component)systemCheck, strings[171]);
    panel.add((Component)new SettingsPanel(), strings[67]);
    return panel;
  }

  public void onModeChanged(ActionEvent e) {
    if (this.modeTwoRadio.isSelected()) {
      if (this.controller.getMode() == 48) {
        return;
      }
      this.controller.setMode(48);
    } else if (this.modeOneRadio.isSelected()) {
      if (this.controller.getMode() == 16) {
        return;
      }
      this.controller.setMode(16);
    } else {
      if (this.controller.getMode() == 32) {
        return;
      }
      this.controller.setMode(32);
    }
    AppContext.setProfile(this.controller.getMode());
    this.controller.refreshTheme();
    this.controller.refreshActions();
    String newLaF = LookAndFeelManager.getActiveTheme();
    LookAndFeelManager.setTheme(LookAndFeelManager.themeNames[8]);
    LookAndFeelManager.setTheme(newLaF);
    this.controller.refreshView();
    SwingUtilities.updateComponentTreeUI(this.controller.getFrame());
    this.markDirty();
  }

  @Override
  public void dispose() {
    this.controller.getServices().removeListener(this);
    super.dispose();
  }

  @Override
  public void setVisible(boolean b) {
    if (b) {
      this.controller.getServices().addListener(this);
    } else {
      this.controller.getServices().removeListener(this);
    }
    super.setVisible(b);
  }

  public void markDirty() {
    if (this.suppressEvents) {
      return;
    }
    this.dirty = true;
    if (this.applyButton != null) {
      this.applyButton.setEnabled(true);
    }
  }

  public void reloadSettings() {
    this.suppressEvents = true;
    try {
      Options2 options = Options.getInstance().getPreferences();
      this.dirty = false;
      this.cacheDirChanged = false;
      this.dataDirChanged = false;
      this.applyButton.setEnabled(false);
      if (this.savedDir.isEmpty()) {
        this.savedDir = AppContext.getSavedLanguage();
      }
      this.selectedLanguage = this.savedDir;
      this.rootDirField.setText(this.settings.getRootDirectory(options));
      this.rootDirField.setToolTipText(this.rootDirField.getText());
      this.customDirCheck.setSelected(this.settings.isCustomDirectory());
      this.dataDirField.setText(this.settings.getDataDirectory(options).toString());
      this.dataDirField.setToolTipText(this.dataDirField.getText());
      Campaign campaign = Session.getLastCampaign();
      this.pathChooser.setPathFromString(campaign.getPath().toString());
      String nextSharedDir = this.settings.getSecondaryValue();
      if (nextSharedDir.isEmpty()) {
        nextSharedDir = this.settings.getDefaultDirectory();
      }
      this.secondaryField.setText(nextSharedDir);
      this.pingCheck.setSelected(false);
      this.logCheck.setSelected(false);
    }
    catch (Exception ex) {
      Log.logger.error(Log.stackTrace(ex));
    }
    this.populateFields();
  }

  private boolean applyFields() {
    if (!this.saveSettings()) {
      return false;
    }
    String title = Message2.format(strings[17], new Object[0]);
    String msg = "";
    File rootDir = new File(this.rootDirField.getText());
    if (!rootDir.exists()) {
      try {
        rootDir.mkdirs();
      }
      catch (Exception ex) {
        msg = msg + "\n" + title + rootDir.getAbsolutePath();
        Log.logger.error(msg);
      }
    }
    File dataDir = new File(this.dataDirField.getText());
    if (!dataDir.exists()) {
      try {
        dataDir.mkdirs();
      }
      catch (Exception ex) {
        msg = msg + "\n" + title + dataDir.getAbsolutePath();
        Log.logger.error(msg);
      }
    }
    if (!dataDir.exists()) {
      try {
        dataDir.mkdirs();
      }
      catch (Exception ex) {
        msg = msg + "\n" + title + dataDir.getAbsolutePath();
        Log.logger.error(msg);
      }
    }
    this.settings.setRootDirectory(this.rootDirField.getText());
    this.settings.setCustomDirectory(String.valueOf(this.customDirCheck.isSelected()));
    if (!this.settings.isDataDirectoryLocked()) {
      this.settings.setDataDirectory(this.dataDirField.getText());
    }
    if (!this.cacheDirField.getText().equalsIgnoreCase(this.settings.getCacheDirectory().toString())) {
      File sharedDir = new File(this.cacheDirField.getText());
      if (!sharedDir.exists()) {
        try {
          sharedDir.mkdirs();
          this.settings.setCacheDirectory(this.cacheDirField.getText());
        }
        catch (Exception ex) {
          msg = msg + "\n" + title + "\n" + sharedDir.getAbsolutePath();
          Log.logger.error(msg);
        }
      } else {
        this.settings.setCacheDirectory(this.cacheDirField.getText());
      }
    }
    this.settings.setCacheEnabled(String.valueOf(this.cacheCheck.isSelected()));
    if (!this.settings.isSecondaryLocked()) {
      this.settings.setSecondaryValue(this.secondaryField.getText());
    }
    if (!this.tempDirField.getText().equalsIgnoreCase(this.settings.getTempDirectory().toString())) {
      File tempDir = new File(this.tempDirField.getText());
      if (!tempDir.exists()) {
        msg = msg + "\n" + Message2.format(strings[172], new Object[0]) + "\n" + tempDir.getAbsolutePath();
        Log.logger.error(msg);
      } else {
        this.settings.setTempDirectory(this.tempDirField.getText());
      }
    }
    AppContext3 ctx = this.getController().getServices();
    ctx.setPingEnabled(this.pingCheck.isSelected());
    ctx.setLogEnabled(this.logCheck.isSelected());
    this.savedDir = AppContext.getSavedLanguage();
    if (msg.isEmpty()) {
      return true;
    }
    JOptionPane.showMessageDialog(this, msg, strings[58], 0);
    return false;
  }

  private void closeDialog(boolean useChanges) {
    if (useChanges) {
      if (!this.applyFields()) {
        this.setDefaultCloseOperation(0);
        return;
      }
      if (!this.selectedLanguage.equals(this.savedDir)) {
        AppContext.setSavedLanguage(this.selectedLanguage);
      }
      if (this.lookAndFeel != null) {
        this.settings.setLookAndFeel(this.lookAndFeel);
      }
      this.settings.setTooltipOptionEnabled(this.tooltipCheck.isSelected());
      Options2 options2 = Options.getInstance().getPreferences();
      File oldFile = this.settings.getTempDirectory().toFile();
      App app = App.getInstance();
      this.syncHandler = null;
      if (app != null) {
        this.syncHandler = app.getDirectoryWatcher();
      }
      if (this.syncHandler != null && this.syncHandler.register2(oldFile) == InsertResult.SUCCESS) {
        this.syncHandler.unregister(this.cachePath);
      }
      this.settings.save();
      this.settings.applyTo(options2);
    } else {
      this.reloadSettings();
    }
    this.dirty = false;
    this.dispose();
  }

  final void confirmClose() {
    int selection = 1;
    if (this.dirty) {
      String msg = strings[133];
      String title = strings[181];
      selection = JOptionPane.showConfirmDialog(this, BundledMessage.get(msg), BundledMessage.get(title), 1);
    }
    switch (selection) {
      case 1: {
        this.closeDialog(false);
        break;
      }
      case 2: {
        this.setDefaultCloseOperation(0);
        break;
      }
      case 0: {
        this.closeDialog(true);
      }
    }
  }

  public void applyLookAndFeel() {
    try {
      LookAndFeelManager.setTheme(LookAndFeelManager.themeNames[8]);
      LookAndFeelManager.setThemeIndex(this.lastSelectedIndex);
      this.lookAndFeel = LookAndFeelManager.getActiveTheme();
      this.controller.refreshTheme();
      this.controller.refreshActions();
      this.controller.refreshView();
      SwingUtilities.updateComponentTreeUI(this.controller.getFrame());
      Window[] windows = Window.getWindows();
      for (Window window : windows) {
        if (window.isDisplayable()) {
          SwingUtilities.updateComponentTreeUI(window);
        }
      }
      this.pack();
      this.markDirty();
    }
    catch (Exception ex) {
      Log.logger.debug(Log.stackTrace(ex));
    }
  }

  public void scrollSelectionVisible(JList<?> list) {
    int index = list.getLeadSelectionIndex();
    Rectangle bounds = list.getCellBounds(index, index);
    if (bounds != null) {
      list.scrollRectToVisible(bounds);
    }
  }

  @Override
  public void onSettingsChanged(ObjectTriple evt) {
    this.dirty = true;
    this.validateFields();
  }

  private void populateFields() {
    this.setTitle(BundledMessage.get(strings[83]));
    this.hintLabel.setText(BundledMessage.get(strings[45]));
    Options2 opts = Options.getInstance().getPreferences();
    this.defaultDirField.setText(this.settings.getDefaultDirectory());
    this.bindingField.setText(this.settings.getBindingDirectory(opts, false).toString());
    this.rootDirField.setText(this.settings.getRootDirectory(opts));
    this.customDirCheck.setSelected(this.settings.isCustomDirectory());
    this.dataDirField.setText(this.settings.getDataDirectory(opts).toString());
    this.dataDirField.setEnabled(!this.settings.isDataDirectoryLocked());
    this.cacheDirField.setText(this.settings.getCacheDirectory().toString());
    this.cacheDirField.setEnabled(!this.settings.isCacheDirectoryLocked());
    this.cacheDirField.setToolTipText(this.cacheDirField.getText());
    this.cacheCheck.setSelected(this.settings.isCacheEnabled());
    this.secondaryField.setText(this.settings.getSecondaryValue());
    this.secondaryField.setEnabled(!this.settings.isSecondaryLocked());
    this.tempDirField.setText(this.settings.getTempDirectory().toString());
    this.tempDirField.setEnabled(!this.settings.isTempDirectoryLocked());
    this.tempDirField.setToolTipText(this.tempDirField.getText());
    this.suppressEvents = false;
    this.validateFields();
  }

  private void initLanguage() {
    this.suppressEvents = true;
    String language = BundledMessage.getLocale().getLanguage();
    if (language.equals("")) {
      language = strings[61];
    }
    this.languageBox.selectByCode(language);
    this.validateFields();
    this.suppressEvents = false;
  }

  public void showDialog() {
    this.setVisible(true);
    this.toFront();
  }

  @Override
  public boolean matches(KeyEvent e) {
    return true;
  }

  // Decodes the string table
  static {
    String[] decoded = new String[190];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0004';
    int position = -1;
    int key = 84;
    boolean secondBlock = false;
    while (!data.isEmpty()) { // the table is empty: the strings stay unset
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 27;
            break;
          case 1:
            mask = 65;
            break;
          case 2:
            mask = 82;
            break;
          case 3:
            mask = 86;
            break;
          case 4:
            mask = 42;
            break;
          case 5:
            mask = 85;
            break;
          default:
            mask = 8;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u000e';
      position = -1;
      key = 69;
      secondBlock = true;
    }
    strings = decoded;
    selectedTab = 0;
  }
}
