package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import render.DemoMode;
import render.Session;

import resource.PanoramaSize;
import app.resource.ImageFactory;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;
import geom.Point3;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javafx.stage.FileChooser;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

/**
 * Dialog that collects an image source, an output name, a format and a position
 * and starts a capture through the session.
 */
public class ImageDialog extends JDialog implements KeyMatcher {

    private static final long serialVersionUID = 2980663771578329442L;

    private static final FileNameExtensionFilter fileFilter;
    private static final String[] stringTable;

    // Decodes the obfuscated string table.
    static {
        String[] table = new String[115];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0003';
        int offset = -1;
        int key = 60;
        boolean lastPart = false;
        while (!data.isEmpty()) {
            char[] chars = data.substring(++offset, offset + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 50;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 8;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '#';
            offset = -1;
            key = 8;
            lastPart = true;
        }
        stringTable = table;
        fileFilter = table[58] == null ? null : new FileNameExtensionFilter(table[88], table[58], table[85], table[18], table[47], table[10]);
    }

    private final JPanel contentPanel;
    @NotNull
    private final Session session;

    private int baseHeight = 450;
    private int baseWidth = 400;
    private int previewWidth = 800;

    private double[] position = { 0.0, 0.0, 0.0 };
    double tiltAngle = Math.PI;

    private JComboBox<Path> sceneCombo;
    private JPanel inputPanel;
    private JPanel outputPanel;
    JPanel statusPanel;
    private JLabel descriptionLabel;
    private JLabel notesLabel;
    private JLabel valueLabel;
    JTextField sourceField;
    private JTextField folderField;
    private JTextField nameField;
    private final JTextField[] coordFields = new JTextField[3];
    private JTextField outputField;
    private JTextArea descriptionArea;
    private ImagePanel previewPanel;

    @NotNull
    private CaptureResult loadResult;

    private File imageFile = null;

    private JButton browseButton;
    protected JButton openButton;
    private JButton resetButton;
    private JButton applyButton;
    private JButton verifyButton;
    private JButton actionButton;
    private JButton helpButton;
    private JCheckBox autoCheck;
    private int modeState = 0;
    private JComboBox<String> formatCombo;

    private MouseAdapter mouseHandler;
    private boolean previewAdded;

    private File lastDirectory;

    private ItemList2 currentScene;

    AnchoredImage overlay;

    private int selectedIndex;

    private final DropTarget dropTarget;
    private final InputVerifier verifier;
    private JCheckBox overwriteCheck;
    private PoiSource poiSource;

    /**
     * Returns the current position coordinates as a point.
     */
    public DoublePoint3 getPosition() {
        return new DoublePoint3(position);
    }

    /**
     * Handles key presses while the dialog is active; ESCAPE cancels or closes it.
     */
    @Override
    public boolean matches(KeyEvent event) {
        if (!isActive()) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            save(false);
        }
        return true;
    }

    /**
     * Creates the dialog and shows it.
     *
     * @param parentFrame the parent frame
     * @param refFrame transform passed to the session
     * @param dataType the session's mode
     * @param refObj optional scene whose data source is used
     * @param name the session name
     */
    public ImageDialog(@Nullable Frame parentFrame, Matrix4 refFrame, ColorMode dataType, @Nullable ItemList2 refObj, String name) {
        super(parentFrame, "", false);
        contentPanel = new DialogPanel(this);
        lastDirectory = Paths.get(stringTable[77]).toFile();
        dropTarget = new DropListener(this);
        verifier = new ValidatingInputVerifier(this);

        session = Session.create(refObj != null ? refObj.getDataSource() : Workspace.current().getDefaultSource(),
            refFrame, dataType, PanoramaSize._8K, name, false, false);
        contentPanel.setPreferredSize(new Dimension(baseWidth, baseHeight));
        contentPanel.setMinimumSize(new Dimension(baseWidth, baseHeight));
        currentScene = refObj;

        loadResult = CaptureResult.ofCode(Context2.UNKNOWN);
        setMinimumSize(new Dimension(baseWidth + 10, baseHeight));
        updateTitle(dataType);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, stringTable[1]);
        contentPanel.setLayout(new MigLayout("", stringTable[102], stringTable[72]));
        buildInputPanel();
        buildOutputPanel();
        buildCoordinatePanel();

        var panel = new ImagePanel(null, "", stringTable[59], new Color(128, 128, 128));
        previewPanel = panel;
        panel.setPreferredSize(new Dimension(previewWidth, baseHeight));
        buildStatusPanel();
        buildButtonPanel();
        refreshFields(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(getParent());
        setVisible(true);

        if (Flags4.shouldReset()) {
            GlobalState.setValue("");
        }
    }

    /**
     * Creates the dialog without an associated scene.
     */
    public ImageDialog(Frame parentFrame, Matrix4 refFrame, ColorMode dataType, String name) {
        this(parentFrame, refFrame, dataType, null, name);
    }

    /**
     * Creates the dialog for a POI point source.
     */
    public ImageDialog(Frame parentFrame, Matrix4 refFrame, PoiSource target) {
        this(parentFrame, refFrame, ColorMode.POI, null, target.getName());
        poiSource = target;
    }

    /** Returns the current AppContext3 instance. */
    @NotNull
    private AppContext3 getViewer() {
        return AppContext3.getInstance();
    }

    private void updateTitle(ColorMode dataType) {
        String key = null;
        switch (dataType) {
            case VIRTUAL:
                key = stringTable[113];
                break;
            case POI:
                key = stringTable[96];
                break;
            default:
                key = stringTable[95];
                break;
        }
        setTitle(BundledMessage.lookupOrDefault(key));
    }

    /**
     * Builds the input panel with source, folder, name and format fields.
     */
    private void buildInputPanel() {
        String token = GlobalState.getValue();
        inputPanel = new JPanel();
        inputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundledMessage.lookupOrDefault(stringTable[37]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(inputPanel, stringTable[21]);
        inputPanel.setLayout(new MigLayout("", stringTable[43], stringTable[19]));
        String sourceText = session.isPreset()
            ? stringTable[78] : BundledMessage.lookupOrDefault(stringTable[40]);
        var type = getDataType();
        if (type != ColorMode.POI) {
            JLabel label1 = new JLabel(sourceText);
            inputPanel.add(label1, stringTable[82]);
            sourceField = new JTextField();
            sourceField.setToolTipText(BundledMessage.lookupOrDefault(stringTable[35]));
            sourceField.setDropTarget(dropTarget);
            sourceField.setInputVerifier(verifier);
            sourceField.setFont(new Font(stringTable[73], Font.PLAIN, 11));
            sourceField.setColumns(10);
            sourceField.setEditable(false);
            inputPanel.add(sourceField, stringTable[36]);
            sourceField.getDocument().addDocumentListener(new DocumentListener2(this));
            browseButton = createBrowseButton();
            inputPanel.add(browseButton, stringTable[66]);
        }
        JLabel label2 = new JLabel(BundledMessage.lookupOrDefault(stringTable[103]));
        inputPanel.add(label2, stringTable[51]);
        folderField = new JTextField(session.getOutputFolder().toString());
        folderField.setToolTipText(BundledMessage.lookupOrDefault(stringTable[69]));
        folderField.setEditable(false);
        folderField.setFont(new Font(stringTable[104], Font.PLAIN, 11));
        folderField.setColumns(10);
        inputPanel.add(folderField, stringTable[13]);
        JLabel label3 = new JLabel(BundledMessage.lookupOrDefault(stringTable[23]));
        inputPanel.add(label3, stringTable[53]);
        nameField = new JTextField("");
        inputPanel.add(nameField, stringTable[16]);
        nameField.setInputVerifier(verifier);
        nameField.setFont(new Font(stringTable[104], Font.PLAIN, 11));
        nameField.setColumns(10);
        if (type == ColorMode.POI) {
            overwriteCheck = new JCheckBox(Message2.format(stringTable[112], new Object[0]));
            inputPanel.add(overwriteCheck, stringTable[91]);
            overwriteCheck.setSelected(true);
            if (token != null) {
                return;
            }
        }
        JLabel label4 = new JLabel(stringTable[12]);
        inputPanel.add(label4, stringTable[25]);
        formatCombo = new JComboBox<>(PanoramaSize.displayNames());
        formatCombo.setToolTipText(BundledMessage.lookupOrDefault(stringTable[105]));
        inputPanel.add(formatCombo, stringTable[29]);
    }

    /**
     * Builds the output panel with description text and notes field.
     */
    private void buildOutputPanel() {
        outputPanel = new JPanel();
        outputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundledMessage.lookupOrDefault(stringTable[98]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(outputPanel, stringTable[110]);
        outputPanel.setLayout(new MigLayout("", stringTable[62], stringTable[38]));
        descriptionLabel = new JLabel(BundledMessage.lookupOrDefault(stringTable[32]));
        outputPanel.add(descriptionLabel, stringTable[31]);
        descriptionArea = new JTextArea();
        outputPanel.add(descriptionArea, stringTable[60]);
        notesLabel = new JLabel(BundledMessage.lookupOrDefault(stringTable[74]));
        outputPanel.add(notesLabel, stringTable[54]);
        outputField = new JTextField();
        outputPanel.add(outputField, stringTable[92]);
        outputField.setColumns(10);
        helpButton = createHelpButton();
        outputPanel.add(helpButton, stringTable[20]);
    }

    /**
     * Builds the coordinate input panel with X/Y/Z position fields
     * and a file chooser button.
     */
    private void buildCoordinatePanel() {
        var formatter1 = NumberFormat.getNumberInstance(Locale.getDefault());
        var formatter = (DecimalFormat) formatter1;
        var symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(symbols);

        for (var axis = 0; axis < 3; ++axis) {
            coordFields[axis] = new JFormattedTextField(formatter);
        }

        var panel = new JPanel();
        panel.setLayout(new MigLayout("", stringTable[100], stringTable[7]));
        panel.add(new JLabel(BundledMessage.lookupOrDefault(stringTable[106])), stringTable[51]);
        panel.add(coordFields[0], stringTable[79]);
        panel.add(new JLabel(BundledMessage.lookupOrDefault(stringTable[3])), stringTable[53]);
        panel.add(coordFields[1], stringTable[56]);
        panel.add(new JLabel(BundledMessage.lookupOrDefault(stringTable[65])), stringTable[25]);
        panel.add(coordFields[2], stringTable[30]);
        panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundledMessage.lookupOrDefault(stringTable[42]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        openButton = new JButton(BundledMessage.lookupOrDefault(stringTable[68]));
        panel.add(openButton, stringTable[67]);
        openButton.addActionListener(event -> chooseFile());
        panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundledMessage.lookupOrDefault(stringTable[109]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(panel, stringTable[28]);
    }

    /**
     * Opens a file chooser and applies the transform read from the selected
     * file to the session.
     */
    private void chooseFile() {
        var extensions = new ArrayList<FileChooser.ExtensionFilter>();
        extensions.add(new FileChooser.ExtensionFilter(stringTable[97], new String[] { stringTable[26] }));
        var selection = FileDialogs.chooseFiles(ChooserMode.OPEN_MULTIPLE, null, extensions);
        if (selection == null || !selection.hasFiles()) {
            return;
        }
        var file = selection.getFirstFile().toPath();
        if (CollectionUtil.isMissing(file)) {
            return;
        }
        Matrix4 loadTransform = Transforms.matrixOf(file);
        Matrix4 overlayTransform = Options2.buildMatrix(Workspace.getView(), true);
        Matrix4 overlayInv = Transforms.invert(overlayTransform);
        Matrix4 currentTransform = Transforms.multiply(overlayTransform, loadTransform, overlayInv);

        session.setTransform(currentTransform);
        refreshFields(false);
        refreshState();
    }

    /**
     * Builds the status panel with the angle label, the auto-save toggle,
     * the verify button and the scene list.
     */
    private void buildStatusPanel() {
        var isPreset = session.isPreset();
        statusPanel = new JPanel();
        statusPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
            BundledMessage.lookupOrDefault(stringTable[15]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(statusPanel, stringTable[2]);
        statusPanel.setLayout(new MigLayout("", stringTable[11], stringTable[52]));

        var pressText = !isPreset ? BundledMessage.lookupOrDefault(stringTable[49]) : "";
        JLabel label = new JLabel(pressText);
        label.setEnabled(!isPreset);
        statusPanel.add(label, stringTable[57]);

        valueLabel = new JLabel("");
        valueLabel.setEnabled(!isPreset);
        statusPanel.add(valueLabel, stringTable[6]);
        updateScaleLabel(Distances.scaleOf(tiltAngle));

        JLabel label1 = new JLabel(BundledMessage.lookupOrDefault(stringTable[4]));
        statusPanel.add(label1, stringTable[17]);
        autoCheck = new JCheckBox(BundledMessage.lookupOrDefault(stringTable[89]), true);
        autoCheck.setToolTipText(BundledMessage.lookupOrDefault(stringTable[76]));
        autoCheck.setEnabled(isPreset);
        autoCheck.addActionListener(event -> refreshState());
        autoCheck.setSelected(true);
        statusPanel.add(autoCheck, stringTable[86]);

        verifyButton = new JButton(BundledMessage.lookupOrDefault(stringTable[46]));
        verifyButton.addActionListener(event -> {
            if (OptionsDialog3.showDialog(SwingUtilities.getWindowAncestor(this), DemoMode.VIRTUAL, false)) {
                refreshState();
            }
        });

        openButton.setEnabled(isPreset);
        verifyButton.setEnabled(isPreset);
        statusPanel.add(verifyButton, stringTable[75]);
        autoCheck.addActionListener(event -> refreshState());
        setPathModel(new PathComboModel(this, session.getPathList()));
        sceneCombo.addActionListener(event -> {
            selectedIndex = ((JComboBox) event.getSource()).getSelectedIndex();
            validateInputs();
        });
        statusPanel.add(sceneCombo, stringTable[41]);
    }

    /** Creates the scene combo box with the given model and selects the current scene. */
    protected void setPathModel(PathComboModel model) {
        sceneCombo = new JComboBox<>();
        sceneCombo.setModel(model);
        sceneCombo.setInputVerifier(verifier);
        if (model.getSize() == 0) {
            return;
        }
        if (currentScene == null) {
            sceneCombo.setSelectedIndex(0);
        }
        selectScene(currentScene);
    }

    /**
     * Assembles the action button row with apply, close and reset buttons.
     */
    private void buildButtonPanel() {
        boolean applyMode = session.isPreset();
        JPanel panel = new JPanel();
        contentPanel.add(panel, stringTable[90]);

        applyButton = new JButton();
        applyButton.setIcon(IconLoader.load(stringTable[63], stringTable[50], 12));
        updateApplyButton();
        applyButton.addActionListener(event -> {
            String token = GlobalState.getValue();
            if (applyMode && modeState < 2) {
                applyFormat(getSelectedFormat(), 2);
                if (token != null) {
                    return;
                }
            }
            save(true);
        });
        panel.add(applyButton, stringTable[93]);

        actionButton = new JButton(Message2.format(stringTable[70], new Object[0]));
        actionButton.setIcon(IconLoader.load(stringTable[81], stringTable[34], 12));
        actionButton.addActionListener(event -> save(false));
        panel.add(actionButton, stringTable[64]);

        resetButton = new JButton(Message2.format(stringTable[99], new Object[0]));
        resetButton.setToolTipText(Message2.format(stringTable[14], new Object[0]));
        resetButton.setIcon(IconLoader.load(stringTable[81], stringTable[61], 16));
        resetButton.setEnabled(applyMode);
        resetButton.addActionListener(event -> applyFormat(PanoramaSize._2K, 1));
        panel.add(resetButton);
    }

    /**
     * Refreshes the panel state after the auto-save checkbox or format combo
     * changes, resetting the apply mode as needed.
     */
    private void refreshState() {
        if (modeState >= 2) {
            modeState = 1;
        }
        updateApplyButton();
    }

    /**
     * Updates the apply button label and passes the auto-save toggle to the session.
     */
    private void updateApplyButton() {
        String token = GlobalState.getValue();
        if (!session.isPreset() || modeState == 2) {
            applyButton.setText(BundledMessage.lookupOrDefault(stringTable[45]));
            if (token != null) {
                session.setAutoSave(autoCheck.isSelected());
                return;
            }
        }
        if (modeState < 2) {
            applyButton.setText(stringTable[5]);
        }
        session.setAutoSave(autoCheck.isSelected());
    }

    private void updateControls(int state) {
        var mode = state == 0 ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE;
        setDefaultCloseOperation(mode);
        applyButton.setEnabled(state == 0);
        if (verifyButton != null) {
            verifyButton.setEnabled(state == 0);
        }
        if (formatCombo != null) {
            formatCombo.setEnabled(state == 0);
        }
        autoCheck.setEnabled(state == 0);
        resetButton.setEnabled(state == 0);
        var target = state == 0 ? stringTable[80] : stringTable[108];
        actionButton.setText(Message2.format(target, new Object[0]));
    }

    private PanoramaSize getSelectedFormat() {
        int idx = formatCombo.getSelectedIndex();
        return PanoramaSize.values()[idx];
    }

    private void applyFormat(PanoramaSize format, int applyState) {
        session.setFormat(format);
        loadFormat(format).thenAcceptAsync(result -> {
            if (session.getFilter() == null) {
                return;
            }
            if (result.isSuccess()) {
                modeState = applyState;
            }
            updateApplyButton();
        });
    }

    private CompletableFuture<CaptureResult> loadFormat(PanoramaSize format) {
        updateControls(1);
        return session.startRender().thenApplyAsync(this::onImageLoaded);
    }

    private CaptureResult onImageLoaded(CaptureResult result) {
        updateControls(0);
        loadResult = result;
        refreshFields(false);
        return result;
    }

    private void refreshFields(boolean refreshAll) {
        String token = GlobalState.getValue();
        var isPreset = session.isPreset();
        int pointSubset = getDataType() == ColorMode.POI ? 1 : 0;
        String name = session.getBaseName();
        Path path;

        if (refreshAll) {
            checkName(false, name);
            Path folder = session.getOutputFolder();
            path = folder.resolve(name + OpenClFilter.format.extension());
            nameField.setText(name);
            if (formatCombo != null) {
                if (isPreset) {
                    formatCombo.setSelectedItem(session.getFormatItem().getLabel());
                    formatCombo.addActionListener(event -> refreshState());
                    if (token == null) {
                        formatCombo.setSelectedIndex(0);
                        formatCombo.setEnabled(false);
                    }
                } else {
                    formatCombo.setSelectedIndex(0);
                    formatCombo.setEnabled(false);
                }
            }
            if (sourceField != null) {
                sourceField.setText(isPreset ? path.toString() : "");
            }
        }
        if (browseButton != null) {
            browseButton.setEnabled(!isPreset);
        }
        OpenClFilter activeFilter = session.getFilter();
        if (activeFilter != null) {
            DoublePoint3 vpPos = new DoublePoint3();
            activeFilter.getViewTransform().transform(vpPos);
            DoublePoint3 projected = Options2.project(vpPos, null);
            position[0] = (float) projected.x;
            position[1] = (float) projected.y;
            position[2] = (float) projected.z;
            BufferedImage img = loadResult.isSuccess() ? loadResult.getIrgb() : null;
            if (img != null) {
                setImage(img, null, false);
            }
            updateFromPosition(vpPos);
        }

        int coordIdx = 0;
        while (coordIdx < 3) {
            coordFields[coordIdx].setText(Double.toString(position[coordIdx]));
            coordFields[coordIdx].setInputVerifier(verifier);
            coordFields[coordIdx].setEnabled(!isPreset && pointSubset == 0);
            ++coordIdx;
        }

        validateInputs();
        pack();
    }

    /**
     * Selects a scene for the given position if none is set yet.
     *
     * @param pos the filter position
     * @return true if the scene was set
     */
    public boolean updateFromPosition(DoublePoint3 pos) {
        ItemList2 resolved = session.getCurrentScene();
        if (resolved == null) {
            resolved = FeatureResolver.resolveLocal(pos);
        }
        if (currentScene == null && resolved != null) {
            currentScene = resolved;
            sceneCombo.setSelectedItem(resolved.getPath(false));
            return true;
        }
        return false;
    }

    /** Recalculates and applies the dialog's preferred size based on content. */
    final void adjustSize() {
        Dimension layoutSize = contentPanel.getLayout().minimumLayoutSize(contentPanel);
        layoutSize.width = this.getSize().width;
        layoutSize.height += 35;
        SwingUtilities.invokeLater(() -> setSize(layoutSize));
    }

    /**
     * Validates all form fields and enables or disables the apply button
     * accordingly based on completeness of inputs.
     */
    final void validateInputs() {
        String token = GlobalState.getValue();
        boolean valid = true;
        int finPos = 0;
        while (finPos < 3) {
            var text = coordFields[finPos].getText();
            if (text.isEmpty()) {
                valid = false;
                if (token != null) {
                    break;
                }
            }
            Number pos = NumberParser.parse(text);
            position[finPos] = pos.doubleValue();
            ++finPos;
        }
        var name = nameField.getText();
        Path path = Paths.get(sourceField != null ? sourceField.getText() : stringTable[94]);
        session.setName(name);
        boolean isPointSet = getDataType() == ColorMode.VIRTUAL || getDataType() == ColorMode.POI;
        if (name.isEmpty() || !isPointSet && valueLabel.getText().isEmpty() || path.toString().isEmpty() || CollectionUtil.isMissing((Path) sceneCombo.getSelectedItem())) {
            valid = false;
        }
        applyButton.setEnabled(valid);
    }

    /** Creates the browse button for source file selection. */
    private JButton createBrowseButton() {
        JButton btn = new JButton(stringTable[0]);
        btn.setToolTipText(BundledMessage.lookupOrDefault(stringTable[84]));
        btn.addActionListener(event -> showFileDialog(event, BundledMessage.lookupOrDefault(stringTable[107]), lastDirectory, stringTable[111]));
        return btn;
    }

    /** Creates the help button for notes file selection. */
    private JButton createHelpButton() {
        JButton btn = new JButton(stringTable[27]);
        btn.setToolTipText(BundledMessage.lookupOrDefault(stringTable[87]));
        btn.addActionListener(event -> showFileDialog(event, BundledMessage.lookupOrDefault(stringTable[83]), lastDirectory, stringTable[24]));
        return btn;
    }

    /** Opens a file dialog for the given purpose (source or notes). */
    private boolean showFileDialog(ActionEvent event, String dialogTitle, File initialDir, String purpose) {
        var chooser = new CustomFileChooser(initialDir);
        chooser.setDialogTitle(dialogTitle);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (purpose.equals(stringTable[8])) {
            chooser.addChoosableFileFilter(fileFilter);
        }
        chooser.setAcceptAllFileFilterUsed(true);
        if (chooser.showDialog(this, BundledMessage.lookupOrDefault(stringTable[71])) == JFileChooser.APPROVE_OPTION) {
            File selected = chooser.getSelectedFile();
            if (purpose.equals(stringTable[8])) {
                if (!loadImageFile(selected.toPath())) {
                    return false;
                }
            } else if (purpose.equals(stringTable[55])) {
                String absPath = selected.getAbsolutePath();
                outputField.setText(absPath);
            }
            lastDirectory = selected;
        }
        return true;
    }

    /**
     * Shows the dialog and registers/unregisters with the AppContext3
     * singleton based on visibility.
     */
    @Override
    public void setVisible(boolean visible) {
        String token = GlobalState.getValue();
        AppContext3 viewer = getViewer();
        if (visible) {
            viewer.register(this);
            if (token == null) {
                viewer.unregister(this);
            }
        } else {
            viewer.unregister(this);
        }
        super.setVisible(visible);
    }

    /**
     * Loads an image file, sets the session mode by its width and shows it
     * in the preview panel.
     */
    private boolean loadImageFile(Path file) {
        String token = GlobalState.getValue();
        if (CollectionUtil.isMissing(file)) {
            return false;
        }
        var img = ImageFactory.factory.load(file);
        var buffered = img.toBufferedImage();
        if ((buffered.getWidth()) >= Options.getMaxEntries()) {
            if (!getViewer().supportsUhd()) {
                JOptionPane.showMessageDialog(this,
                    stringTable[48], stringTable[22], JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            session.setMode(ColorMode.UHD);
            if (token == null) {
                session.setMode(ColorMode.PANO);
            }
        } else {
            session.setMode(ColorMode.PANO);
        }
        return setImage(buffered, file, true);
    }

    ColorMode getDataType() {
        return session.getColorMode();
    }

    /**
     * Shows the image in the preview panel and, with an overlay, installs a
     * mouse handler for position selection.
     */
    private boolean setImage(@Nullable BufferedImage image, @Nullable Path path, boolean withOverlay) {
        String token = GlobalState.getValue();
        if (image == null) {
            return false;
        }
        if (path != null) {
            imageFile = path.toFile();
        }
        loadResult.withIrgb(image);
        if (!Session.isValidImage(image)) {
            JOptionPane.showMessageDialog(this, stringTable[114], stringTable[9], JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (!previewAdded) {
            previewPanel.setSize(previewWidth, getHeight());
            setMinimumSize(new Dimension(previewWidth + baseWidth, baseHeight));
            getContentPane().add(previewPanel, stringTable[101]);
            previewAdded = true;
        }

        previewPanel.setImage(ImageWriter.toPreview(image));

        if (withOverlay) {
            if (overlay != null) {
                previewPanel.clearShapes();
            }
            overlay = new AnchoredImage(image);
            overlay.setAnchor(new Point3(image.getWidth() / 2, image.getHeight() / 2));
            previewPanel.setShapeAt(0, overlay, true);
            if (mouseHandler != null) {
                previewPanel.removeMouseListener(mouseHandler);
            }
            mouseHandler = new ImagePickHandler(this, image);
            if (token == null) {
                overlay = null;
                previewPanel.clearShapes();
                mouseHandler = null;
            }
        } else {
            overlay = null;
            previewPanel.clearShapes();
            mouseHandler = null;
        }
        previewPanel.addMouseListener(mouseHandler);
        if (!session.isPreset()) {
            String filterName = FilenameUtils.getBaseName(path.getFileName().toString());
            nameField.setText(filterName);

            int fmtIndex = SettingsKind.fromHeight(loadResult.getIrgb().getHeight()).ordinal() - 1;
            formatCombo.setSelectedIndex(fmtIndex);
            sourceField.setText(path.toString());
        }
        validateInputs();
        setLocationRelativeTo(getParent());
        revalidate();
        pack();
        return true;
    }

    /** Updates the angle scale label with the given decimal value. */
    private void updateScaleLabel(double value) {
        if (getDataType() == ColorMode.VIRTUAL || getDataType() == ColorMode.POI) {
            return;
        }
        var df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setDecimalSeparatorAlwaysShown(true);
        var formatted = df.format(value);
        if (valueLabel != null) {
            valueLabel.setText(formatted + stringTable[33]);
        }
    }

    /**
     * Starts the capture, or cancels a running operation or closes the dialog.
     *
     * @param preview true to start the capture, false to cancel or close
     * @return future that completes when the operation is done
     */
    private CompletableFuture<Void> save(boolean preview) {
        String token = GlobalState.getValue();
        boolean saveNeeded = session.getState() != 0;
        if (!preview) {
            if (saveNeeded) {
                updateControls(0);
                if (token != null) {
                    return CompletableFuture.completedFuture(null);
                }
            }
            if (previewPanel != null && mouseHandler != null) {
                previewPanel.removeMouseListener(mouseHandler);
            }
            dispose();
            return CompletableFuture.completedFuture(null);
        }

        var progressPanel = LoggerFactory.createLogger(stringTable[44]);
        ItemList2 selected = getSelectedScene();
        CompletableFuture future = session.startCapture(loadResult, imageFile, selected, preview, progressPanel);
        updateControls(2);
        applyTransform();
        if (future == null) {
            finish(progressPanel);
            if (token != null) {
                return future;
            }
        }
        future.thenRunAsync(() -> finish(progressPanel));
        return future;
    }

    /**
     * Writes description and notes to the session and, unless preset, the
     * transform built from the angle and the position.
     */
    private void applyTransform() {
        session.setDescription(descriptionArea.getText()).setNotes(outputField.getText());
        if (session.isPreset()) {
            return;
        }

        Matrix4 rotation = Transforms.identity();
        double normAngle = Distances.normalize(tiltAngle);
        rotation.rotZ(normAngle);
        Matrix4 transformMatrix = TransformUtils.composeLeftMatrix(rotation);

        DoublePoint3 pos = getPosition();
        DoublePoint3 projected = Options2.unproject(pos, null);
        transformMatrix.setTranslation(new DoubleVector3(projected));
        session.setTransform(transformMatrix);
    }

    /** Sets the scene combo box selection to the given scene. */
    protected void selectScene(ItemList2 scene) {
        List<ItemList2> list = session.getScenes();
        selectedIndex = list.indexOf(scene);
        sceneCombo.setSelectedIndex(selectedIndex);
    }

    /** Returns the currently selected scene from the combo box, or null. */
    protected ItemList2 getSelectedScene() {
        List<ItemList2> list = session.getScenes();
        if (selectedIndex >= list.size() || selectedIndex == -1) {
            return null;
        }
        return list.get(selectedIndex);
    }

    /** Resets the controls and, on success, closes the dialog and handles the POI. */
    private void finish(@NotNull ParserSettings2 progressPanel) {
        boolean ok = session.getStatus() == Context2.SUCCESS;
        updateControls(0);
        progressPanel.finish();
        if (!ok) {
            return;
        }
        if (previewPanel != null && mouseHandler != null) {
            previewPanel.removeMouseListener(mouseHandler);
        }
        dispose();
        handlePoi(poiSource, overwriteCheck != null && overwriteCheck.isSelected());
    }

    /** Handles POI-specific disposal logic after a successful save. */
    private static boolean handlePoi(PoiSource poi, boolean overwrite) {
        if (poi == null) {
            return true;
        }
        AppContext3 viewer = AppContext3.getInstance();
        if (overwrite && viewer != null) {
            viewer.attachPoi(poi);
        } else {
            poi.apply(false, true);
        }
        return true;
    }

    /** Validates the name with the session and shows a message when it is rejected. */
    private boolean checkName(boolean rename, String name) {
        if (session.validateName(rename, name)) {
            return true;
        }
        JOptionPane.showMessageDialog(null, stringTable[39]);
        return false;
    }
}
