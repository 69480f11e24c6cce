package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geom.DoubleVector3;
import geom.Matrix4;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javafx.stage.FileChooser;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ImportDialog2 extends FileChooserDialog implements KeyMatcher {

    ActionListener escapeListener = e -> dispose();
    private static final long serialVersionUID = 1L;
    private JButton importButton;
    private JButton cancelButton;
    private JTextField pathField;
    private JLabel countLabel;
    private JCheckBox keepStructureBox;
    private JCheckBox checkExistingBox;
    private JCheckBox overwriteBox;
    private @Nullable
    JCheckBox applyToAllBox;
    private JComboBox<LengthUnit> unitCombo;
    private JComboBox<Item2> calibrationCombo;
    private JPanel optionsPanel = null;

    private JCheckBox alwaysImportBox;

    private JPanel buttonPanel = null;


    private DoubleVector3 originPoint;
    private DoubleVector3 scalePoint;
    protected static @Nullable File lastDirectory;
    protected static @Nullable FileChooser.ExtensionFilter lastFilter;

    private AppContext settings;
    private App context;
    private List<FileLoader> importedItems;
    @Nullable ImportWorker importTask = null;
    public @Nullable ArrayUtil progressDialog = null;
    private static FileTypeSource sharedPreferences;
    public static final ItemNode defaultFormatFilter;

    private static boolean allowGroupImport;

    private static final String[] TEXT;

    public static void show(BaseWindow owner, App app, AppContext settings) {
        new ImportDialog2(owner, app, settings).onShown(true, true);
    }

    public ImportDialog2(Window window, App context, AppContext settings) {
        super(window, context);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(true);
        setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.toUrl(TEXT[36])));
        setTitle(BundledMessage.lookupOrDefault(TEXT[25]));
        this.settings = settings;
        this.context = context;
        originPoint = new DoubleVector3(0.0,0.0,0.0);
        scalePoint = new DoubleVector3(0.0,0.0,0.0);

        // Register keyboard action for Escape key
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        this.getRootPane().registerKeyboardAction(
                escapeListener,
                escapeKeyStroke,
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        getContentPane().setLayout(new MigLayout(TEXT[15], TEXT[0], TEXT[37]));


        this.buildUi();
        this.context.register(this);

    }

    public void buildUi() {
        buildPathRow();
        buildUnitRow();
        buildOptionsRow();
        buildButtonRow();
        this.pack();
    }

    public void setFiles(List<File> fileList) {
        this.selectedFiles = fileList;
        this.buildUi();
        refreshState();
        this.setLocationRelativeTo(this);
        this.setVisible(true);
    }

    protected Set<FileAcceptor> detectFormats() {
        Set<FileAcceptor> formats = new HashSet<>();

        for (File file : this.getSelectedFiles()) {
            for (FileAcceptor format : FileAcceptor.values()) {
                if (format.accepts(file)) {
                    formats.add(format);
                }
            }
        }

        return formats;
    }


    private void buildPathRow() {
        if (countLabel != null) return;
        JPanel panel = new JPanel();
        panel.setBorder(null);
        getContentPane().add(panel, TEXT[17]);
        panel.setLayout(new MigLayout("", TEXT[56], TEXT[33]));

        countLabel = new JLabel();
        panel.add(countLabel, TEXT[58]);

        pathField = new JTextField();
        pathField.addKeyListener(new PathFieldKeyListener(this));
        panel.add(pathField, TEXT[40]);
        pathField.setEditable(false);

        JButton browseButton = new JButton();
        browseButton.addActionListener(p -> showDialog(this, false));
        browseButton.setIcon(IconLoader.load(TEXT[14], TEXT[48], 16));
        browseButton.setMaximumSize(new Dimension(30, 30));
        browseButton.setFocusPainted(false);
        panel.add(browseButton, TEXT[2]);

        panel.revalidate();
    }


    private void buildUnitRow() {
        if(optionsPanel != null) return; //Already built
        this.optionsPanel = new JPanel();

        getContentPane().add(this.optionsPanel, TEXT[57]);
        this.optionsPanel.setLayout(new MigLayout("", TEXT[5], TEXT[51]));

        JLabel unitLabel = new JLabel(BundledMessage.lookupOrDefault(TEXT[10]));
        this.optionsPanel.add(unitLabel, TEXT[24]);

        unitCombo = new JComboBox<>();
        unitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
        unitCombo.setSelectedItem(LengthUnit.METRE);
        this.optionsPanel.add(unitCombo, TEXT[20]);

        JLabel calibrationLabel = new JLabel(Message2.format(TEXT[7]));
        this.optionsPanel.add(calibrationLabel, TEXT[53]);
        calibrationLabel.setToolTipText(Message2.format(TEXT[61]));

        refreshCalibrationCombo(null);
        this.optionsPanel.add(calibrationCombo, TEXT[76]);
    }

    private void refreshCalibrationCombo(Boolean isRvmOnly) {

        Item2[] original = new Item2[0];
        if(Boolean.TRUE.equals(isRvmOnly)) {
            original = new Item2[]{unnamed.ImportDialog2.defaultFormatFilter};
        }

        if(calibrationCombo == null) {
            if(isRvmOnly == null) {
                calibrationCombo = new JComboBox<>();
            } else {
                calibrationCombo = unnamed.ImportDialog2.createCalibrationCombo(original);
            }
        } else {
            unnamed.ImportDialog2.fillCalibrationCombo(calibrationCombo, original);
        }

        // Decide the value to select
        Item2 valueToSelect = (original.length == 0) ?  Session.getInstance().getDefaultCalibration() : original[0];
        // Set the selected item, even if it is not in the model
        calibrationCombo.setSelectedItem(valueToSelect);
    }

    protected boolean allFormatsMatch(FileAcceptor format) {
        Set<FileAcceptor> types = this.detectFormats();
        return types.size() == 1 && types.contains(format);
    }

    @SuppressWarnings("unused")
    private void openCalibrationDialog() {
        JFrame parent = AppContext3.getInstance().getMainFrame();
        Campaign workspace = Session.currentCampaign();
        final TransformDialog dialog = new TransformDialog(parent, null, workspace, DialogMode.IMPORT);

        // initialise the dialog with the current origin/scale.
        dialog.setOrigin(this.originPoint);
        dialog.setScale(this.scalePoint);

        // match combo box
        dialog.setCalibration((Item2) this.calibrationCombo.getSelectedItem());
        dialog.setUnit((LengthUnit) this.unitCombo.getSelectedItem());

        dialog.setVisible(true);

        if(dialog.getResult() == JOptionPane.CANCEL_OPTION) {
            // do nothing
            return;
        }

        this.originPoint = dialog.getOrigin();
        this.scalePoint = dialog.getScale();
        this.calibrationCombo.setSelectedItem(dialog.getCalibration());
        this.unitCombo.setSelectedItem(dialog.getUnit());
    }

    public DoubleVector3 getOrigin() {
        return this.originPoint;
    }

    public DoubleVector3 getScale() {
        return this.scalePoint;
    }

    public static JComboBox<Item2> createCalibrationCombo() {
        return createCalibrationCombo(new Item2[0]);
    }

    public static JComboBox<Item2> createCalibrationCombo(Item2[] original) {
        JComboBox<Item2> result = new JComboBox<>();

        fillCalibrationCombo(result, original);

        return result;
    }


    public static Item2[] mergeCalibrations(Item2[] original) {
        Item2[] currentOptions =  Session.getAllComboItems(true);

        // nothing to merge
        if (original == null) {
            return currentOptions;
        }

        return CollectionUtil.concat(original, currentOptions);
    }

    public static void fillCalibrationCombo(JComboBox<Item2> box, Item2[] options) {
        box.setRenderer(new LabelRenderer2());

        box.setModel(new DefaultComboBoxModel<>(mergeCalibrations(options)));
    }


    private void buildOptionsRow() {
        if(buttonPanel == null) {
            buttonPanel = new JPanel();
        } else {
            buttonPanel.removeAll();
        }
        getContentPane().add(buttonPanel, TEXT[8]);
        buttonPanel.setLayout(new MigLayout(TEXT[75], TEXT[49], ""));



        keepStructureBox = new JCheckBox(BundledMessage.lookupOrDefault(TEXT[43]));
        buttonPanel.add(keepStructureBox);

        this.alwaysImportBox = new JCheckBox(BundledMessage.lookupOrDefault(TEXT[9]));
        this.alwaysImportBox.setSelected(true);
        this.alwaysImportBox.setEnabled(false);
        buttonPanel.add(this.alwaysImportBox);
        checkExistingBox = new JCheckBox(BundledMessage.lookupOrDefault(TEXT[6]));
        buttonPanel.add(checkExistingBox);
        checkExistingBox.setSelected(true);
        checkExistingBox.setEnabled(ImportDialog2.allowGroupImport);

        overwriteBox = new JCheckBox(BundledMessage.lookupOrDefault(TEXT[28]));
        overwriteBox.setSelected(true);
        buttonPanel.add(overwriteBox);

        applyToAllBox = new JCheckBox((Icon) null, RuleSetManager.getInstance().getEnabled());
        applyToAllBox.setText(Message2.format(TEXT[65]));
        applyToAllBox.setToolTipText(Message2.format(TEXT[22]));
        buttonPanel.add(applyToAllBox);
    }

    private void buildButtonRow() {
        if(cancelButton != null) return; // already built
        JPanel panel = new JPanel();
        panel.setBorder(null);
        getContentPane().add(panel, TEXT[3]);
        panel.setLayout(new MigLayout("", TEXT[59], TEXT[39]));

        cancelButton = new JButton(BundledMessage.lookupOrDefault(TEXT[32]));
        cancelButton.setIcon(IconLoader.load(TEXT[38], TEXT[34], 12));
        panel.add(cancelButton, TEXT[64]);

        cancelButton.addActionListener(p -> dispose());
        cancelButton.setActionCommand(TEXT[72]);

        importButton = new JButton(BundledMessage.lookupOrDefault(TEXT[54]));
        importButton.setIcon(IconLoader.load(TEXT[31], TEXT[35], 16));
        panel.add(importButton, TEXT[44]);
        importButton.addActionListener(p -> runImport());
        importButton.setActionCommand(TEXT[70]);
        this.getRootPane().setDefaultButton(importButton);
    }

    final void updateImportButton() {
        boolean valid = false;

        String path = pathField.getText().trim();

        String[] paths = pathField.getText().trim().split(Pattern.quote(TEXT[68]));
        if(paths != null && paths.length > 0) {
            path = paths[0];
        }

        if (new File(path).exists()) {
            valid = true;
        }

        importButton.setEnabled(valid);
    }

    public void onShown(boolean fromFileDialog, boolean clearPath) {
        if(clearPath) {
            pathField.setText("");
        }

        if (fromFileDialog) {
            showDialog(this.getParent(), true);
        }
    }

    private void showDialog(Component parent, boolean fromFileDialog) {
        Options2 options = AppContext4.getInstance().getOptions();
        JFrame mainFrame = context.getMainWindow();
        mainFrame.setCursor(Cursor.getDefaultCursor());

        if(parent == null) {
            parent = mainFrame;
        }

        lastDirectory = FileChooserDialog.resolveFile(lastDirectory, this.settings, options);

        if (!chooseFiles()) {
            this.dispose();
            return;
        }

        this.buildUi();
        this.refreshState();
        this.setLocationRelativeTo(parent);
        this.setVisible(true);
    }


    public void refreshState() {

        checkExistingBox.setEnabled(false);
        overwriteBox.setEnabled(false);
        keepStructureBox.setEnabled(false);

        StringBuilder pathBuilder = new StringBuilder();
        boolean unitOptionsEnabled = true;
        boolean keepStructureEnabled = true;
        boolean overwriteEnabled = true;
        boolean checkExistingEnabled = true;
        boolean calibrationSupported = true;

        for (File file : this.getSelectedFiles()) {
            FileExtension exFile = new FileExtension(file);
            LoadStatus su = FileDialogs2.GROUP.detect(exFile);
            if (su != null) {
                keepStructureEnabled = su.canKeepStructure();
                if (calibrationSupported) {
                    calibrationSupported = su.supportsCalibration(file);
                }
                unitOptionsEnabled = su.hasUnitOptions();
                checkExistingEnabled = su.canCheckExisting();
            }

            pathBuilder.append(file.getPath());
            pathBuilder.append(TEXT[68]);
        }

        keepStructureBox.setEnabled(keepStructureEnabled);
        checkExistingBox.setVisible(checkExistingEnabled);
        checkExistingBox.setEnabled(checkExistingEnabled);
        overwriteBox.setEnabled(overwriteEnabled);
        pathField.setText(pathBuilder.toString());

        refreshCalibrationCombo(calibrationSupported);
        int count = this.getSelectedFiles().size();

        countLabel.setText(BundledMessage.lookupOrDefault((count == 1) ? TEXT[50] : TEXT[12]));
        this.importButton.setText(String.format(BundledMessage.lookupOrDefault((count == 1) ? TEXT[29] : TEXT[66]), count));

        // Overwriting is only offered when every selected file is a group file
        boolean allGroupFiles = true;
        for (File file : this.getSelectedFiles()) {
            if (!FileLoader.isGroupFile(file)) {
                allGroupFiles = false;
                break;
            }
        }

        overwriteBox.setEnabled(allGroupFiles);
        overwriteBox.setSelected(true);

        SwingHelper.setEnabledRecursive(this.optionsPanel, unitOptionsEnabled);

        if (applyToAllBox != null) {
            applyToAllBox.setSelected(RuleSetManager.getInstance().getEnabled());
        }

        this.importButton.requestFocus();
        this.importButton.setEnabled(true);
    }

    private boolean hasImportablePaths() {
        int pathsCount = 0;

        String[] paths = pathField.getText().trim().split(Pattern.quote(TEXT[68]));
        for (String path : paths) {
            path = path.trim();

            if (ReportExporter.isSpecialGeometry(new FileExtension(path))) {
                try {
                    if (ZipUtils.hasPrefixedEntry(path)) {
                        pathsCount++;
                    }
                } catch (IOException e) {
                    Log.LOGGER.error(TEXT[4] + path + TEXT[74] + e.getMessage());
                }
            }
        }

        if (pathsCount > 0) {
            return true;
        }

        return false;
    }

    public void onImportFinished() {
        this.progressDialog.setVisible(false);
        Log.LOGGER.info(TEXT[46]);
        this.showSummary();
    }

    private void runImport() {

        RuleSetManager.getInstance().setEnabled(this.applyToAllBox.isSelected());

        this.context.addListener((Object) this);
        Thread.yield();
        this.importButton.setEnabled(false);
        this.cancelButton.setEnabled(false);
        SwingUtilities.invokeLater(() -> {
            importButton.setText(TEXT[23]);
        });
        Thread.yield();

        String[] paths = pathField.getText().trim().split(Pattern.quote(TEXT[68]));
        final Campaign array = Session.currentCampaign();
        final Library scene = array.getLibrary();
        final Document3 whiteCanvas = scene.getFolder(ItemKind.ImportedFiles);
        Document3 blackCanvas = scene.getRoot();

        this.importedItems = new ArrayList<>();

        int attemptedTotal = paths.length;

        // create a progress dialog
        String s = Message2.format(TEXT[13], attemptedTotal);
        this.progressDialog = new ArrayUtil(this, Dialog.ModalityType.APPLICATION_MODAL,s, true, true, TEXT[21]);

        BiConsumer<Float, String> cnsm = (val, status) -> {
            if(this.progressDialog == null) return;
            this.progressDialog.setProgress( (float)val / 100f);
            this.progressDialog.getStatusLabel().setText(status);
        };

        Runnable runnable = this::onImportFinished;

        this.importTask = new ImportWorker(null, this.progressDialog, cnsm, runnable );

        ParserSettings2 progress = (ParserSettings2) ComponentFactory.createLogger(TEXT[45], TEXT[73], 0f);
        this.importTask.setSettings(progress);

        List importList = this.importTask.getTasks();
        boolean createGroup = this.overwriteBox.isSelected() == false;
        String path;

        ElementBuilder factory = (createGroup) ? blackCanvas.getBuilder() : whiteCanvas.getBuilder(); // select default group


        for (String aPath : paths) {
            path = aPath.trim();
            importList.add(this.createItem(array, importedItems, createGroup, factory, path));
        }
        this.dispose();


        if (this.importedItems.isEmpty() && importList.isEmpty()) {
            Log.LOGGER.error(TEXT[30]);
            return;
        }


        if (!this.importTask.getTasks().isEmpty()) {
            progress.setMessage(Message2.format(TEXT[1], this.importTask.getTasks().size()));
            this.importTask.execute();
            this.progressDialog.setVisible(true);
        }

    }

    // Full import setup
    public FileLoader createItem(Options2 options, List<FileLoader> success, boolean useImported, ElementBuilder canvas, String path) {
        LoadStatus format;
        File selectedFile = new File(path);
        String fileName = selectedFile.getName();
        FileLoader fileLoader = new FileLoader(context, new File(path));
        fileLoader.setUseImported(useImported);
        fileLoader.setForceZip(false);
        fileLoader.setUnitOptions(false, false, false);
        fileLoader.setSilent(false);
        fileLoader.setReportErrors(true);
        fileLoader.setCollectStatistics(true);
        fileLoader.setAddToImported(!useImported);
        fileLoader.setTrackImport(true);

        fileLoader.setTarget(canvas);


        fileLoader.setAutoOpen(false);
        fileLoader.setAutoSelect(false);

        fileLoader.setCheckExisting(this.checkExistingBox.isSelected());
        format = fileLoader.detectFormat();
        ParserSettings2 progress = this.getTask();
        String formatName = format.getType().getName();
        progress.setStatus(TEXT[42] + formatName);
        if (format instanceof FileAcceptor) {
            handleFormat(success, fileName, fileLoader, (FileAcceptor) format);
        }
        double unitValue = selectedUnitValue();
        Matrix4 calibration = Exporter3.computeTransform(format, fileLoader.getFile().toPath(), (Item2)this.calibrationCombo.getSelectedItem(), unitValue, options);


        if (ReportExporter.usesRightHandedAxes(format) == this.keepStructureBox.isSelected()) {
            calibration = Transforms.multiply(new Matrix4[]{calibration, TransformUtils.rightHandMatrix});
        }


        fileLoader.setTransform(calibration);

        return fileLoader;
    }


    public @Nullable ParserSettings2 getTask() {
        return importTask == null ? null : importTask.getSettings();
    }

    private void handleFormat(List<FileLoader> success, String fileName, FileLoader fileLoader, FileAcceptor format) {
        switch (format) {
            case OBJ: {
                if (this.checkExistingBox.isSelected() && ImportDialog2.allowGroupImport) {
                fileLoader.setGroupImport(Boolean.TRUE);
                }
                break;
            }
            case MSZ:
                updateNameFlag(fileLoader);
                break;
            case RVM: {
                showDetails(fileName, fileLoader);
                success.add(fileLoader);
                break;
            }
            default:
                break;
        }
    }

    private void updateNameFlag(FileLoader fileLoader) {
        String name = fileLoader.getFile().getName();
        FileEntry existing = FileEntry.find(fileLoader.getFile().toPath(), ItemKind.ImportedFiles);
        String displayName = (existing != null) ? existing.getName() : name.toLowerCase();
        fileLoader.setRenamed(!displayName.equalsIgnoreCase(name));
    }

    private void showDetails(String fileName, FileLoader fileImporter) {
        Consumer<Document3> onCompleted =  canvas -> {
            int[] rvmCount = new int[1];
            rvmCount[0] = 0;

            canvas.forEachNode(h -> {
                if (h instanceof Cylinder2) {
                    if (h instanceof Model) {
                        rvmCount[0]++;
                    }
                }
            });

            Log.LOGGER.debug(String.format(TEXT[47],
                    rvmCount[0],
                    fileName,
                    rvmCount));

            String notes  = String.format(TEXT[69],
                    TEXT[71],
                    TEXT[27]
                    );

            NoteDialog dialog = new NoteDialog(this, TEXT[52], notes, fileImporter.getLog().getText());
            dialog.setVisible(true);

            // center the dialog on the screen
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int x = (screenSize.width / 2) - (dialog.getSize().width / 2);
            int y = (screenSize.height / 2) - (dialog.getSize().height / 2);
            dialog.setLocation(x, y);
        };

    }

    private void showSummary() {
        String summary = "";
        int numImported = importedItems.size();
        int warnings = 0;
        int errors = 0;
        int exceptions = 0;

        if (numImported <= 0) {
            return;
        }

        for (FileLoader boilerplate : importedItems) {
            warnings += boilerplate.getWarningCount();
            exceptions += boilerplate.getExceptionCount();
            summary += "\n" + BundledMessage.lookupOrDefault(TEXT[16]);
            summary += boilerplate.getFile().getAbsolutePath();
            summary += TEXT[19];
            summary += boilerplate.getLog().getText();
            summary += TEXT[62];
            summary += TEXT[60];
            List<?> errorSet = boilerplate.getLog().getEntries(Level2.ERROR.getValue());
            if (!CollectionUtil.isEmpty(errorSet)) {
                errors += errorSet.size();
            }
        }

        Message2 itemNameMessage;
        if (numImported == 1) {
            String fileDialogName = importedItems.get(0).getFile().getName();
            itemNameMessage = new Message2(TEXT[11], fileDialogName);
        } else {
            itemNameMessage = new Message2(TEXT[63]);
        }
        String messageSuffix = (errors > 0) ? TEXT[41] : TEXT[55];
        Message2 messageText = new Message2(messageSuffix, numImported, itemNameMessage, warnings, exceptions, errors);

        Message2 title = new Message2(TEXT[18]);

        context.showReport(this, title, messageText, summary);
    }

    private double selectedUnitValue() {
        LengthUnit selectedUnit = (LengthUnit) this.unitCombo.getSelectedItem();
        return selectedUnit.getFactor();
    }

    @Override
    public void dispose() {
        this.context.removeListener(this);
        this.context.unregister(this);
        super.dispose();
    }

    @Override
    public boolean matches(KeyEvent keyEvent) {
        return true;
    }

    protected boolean anyFileAccepted(@NotNull AppInfo application) {
        for (File file : this.getSelectedFiles()) {
            if (application.accepts(file)) {
                return true;
            }
        }

        return false;
    }

    // FileChooserDialog
    @Override
    public List<FileChooser.ExtensionFilter> getExtensionFilters() {
        return FileDialogs2.GROUP.getExtensionFilters(false, false);
    }

    @Override
    public ChooserMode getChooserMode() {
        return ChooserMode.OPEN_MULTIPLE;
    }

    @Override
    public File getInitialFile() {
        return lastDirectory;
    }


    @Override
    public boolean isAcceptedFile(File file) {
        lastDirectory = file;
        return true;
    }


    @Override
    public FileChooser.ExtensionFilter getDefaultFilter() {
        return lastFilter;
    }

    @Override
    protected boolean isAcceptedFilter(FileChooser.ExtensionFilter filter) {
        lastFilter = filter;
        return true;
    }

    @Override
    protected Message2 getDialogTitle() {
        return new Message2(TEXT[67]);
    }

    static {
        // unpack the string table: length-prefixed chunks, each XOR-masked with a per-block key
        String[] decoded = new String[77];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\f';
        int pos = -1;
        int key = 68;
        boolean lastBlock = false;
        while (!packed.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            pos = -1;
            key = 82;
            lastBlock = true;
        }
        TEXT = decoded;

        defaultFormatFilter = new ItemNode(null, null, Node4.USER_DEFINED, TEXT[26], null);
        allowGroupImport = true;
        sharedPreferences = null;
        ImportDialog2.lastDirectory = null;
        ImportDialog2.lastFilter = null;

    }
}
