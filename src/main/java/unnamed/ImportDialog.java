/*
 * Builds and runs a modal import dialog over the context's file list table. The user picks filter
 * options that narrow which rows the table shows. The constructor lays out the controls and wires
 * nearly every checkbox and radio button to applyFilter. applyFilter merges the settings' global
 * filter text with the dialog's own filter text, passes both to the FileListPanel, and then
 * refreshes row visibility and the change-count status label. The updating flag keeps filter
 * passes from nesting. The dialog is registered with the context on creation and unregistered on
 * dispose, and closing it saves the list first.
 */
package unnamed;

import annotations.NotNull;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the context's model-change listener through onChange and as a key matcher that accepts
 * every key event.
 */
public class ImportDialog extends JDialog implements ItemListener2, KeyMatcher {
    private static final long serialVersionUID = 2627537664082565699L;
    /**
     * Set once in the constructor and never null afterwards; every later call reaches the settings
     * and the file list through it.
     */
    @NotNull public final AppContext3 context;
    /**
     * While true, applyFilter returns at once, so listener callbacks fired during a filter pass or
     * during initPath are ignored.
     */
    boolean updating;
    private JPanel inputPanel;    
    private JPanel optionsPanel;
    /**
     * May be null; toggleCollapse checks it before showing or hiding it.
     */
    private JPanel extraPanel;
    private JTextField pathField;
    private JLabel iconLabel;    
    private JCheckBox overwriteCheck;
    private JCheckBox skipCheck;
    private JCheckBox filterCheck;
    private JLabel statusLabel;
    private JTextField filterField;
    private JRadioButton exactMatchRadio;
    private JRadioButton patternRadio;
    private JToggleButton collapseToggle;
    private JCheckBox includeCheck;
    /**
     * Text table indexed by position and filled once by the static block below; entries are used
     * as message keys, MigLayout constraints, icon arguments and log text.
     */
    private static final String[] STRINGS;

    // decodes the packed string table used by this dialog
    static {
        String[] strings = new String[67];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\'';
        int key = 103;
        boolean secondBlock = false;
        int pos = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask depends on the character's position modulo 7, so the same seven masks
                // repeat along each chunk.
                switch (index % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 100;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                // Each character is XORed with the current key combined with its position mask, in
                // place in the chunk copy.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character just after a chunk gives the length of the next chunk; at the end of
            // the first block the loop switches once to a second block with its own length and
            // key.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
            } else if (!secondBlock) {
                secondBlock = true;
                data = "";
                dataLength = data.length();
                chunkLength = '.';
                key = 80;
                pos = -1;
            } else {
                // Reached only after the second block is used up, so no more than two blocks are
                // read.
                break;
            }
        }
        STRINGS = strings;
    }

    /**
     * Shows the dialog.
     */
    public static void show(AppContext3 context) {
        // The dialog is modal, so setVisible(true) blocks the caller until the dialog is closed.
        new ImportDialog(context).setVisible(true);
    }

    /**
     * Create the dialog.
     */
    public ImportDialog(@NotNull AppContext3 context) {
        // Owned by the context's frame and modal because of the true argument; the title text
        // comes from Messages.format.
        super(context.getFrame(), Messages.format(STRINGS[22]), true);
        updating = false;
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.context = Objects.requireNonNull(context);
        // Pairs with the unregister call in dispose, which keeps the context's registrations
        // balanced.
        context.register(this);
        addWindowListener(new IgnoreCloseListener(this));
        addComponentListener(new RefreshOnShowListener(this));
        // Any exception while building the UI is logged and the dialog is still positioned, so the
        // controls created before the failure stay in place.
        try {
            addWindowListener(new FinishOnCloseListener(this));
            var ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            // Escape pressed anywhere in the window goes through closeDialog, so the list is saved
            // before disposal, as with the close path.
            this.getRootPane().registerKeyboardAction(e -> {
                this.closeDialog();
            }, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);

            // Starting size; toggleCollapse later grows or shrinks only the height from this.
            setSize(883, 486);

            JPanel contentPanel = new JPanel();
            ButtonGroup filterButtonGroup = new ButtonGroup();
            // MigLayout takes layout, column and row constraints in that order.
            getContentPane().setLayout(new MigLayout(STRINGS[36], STRINGS[8], STRINGS[16]));
            contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            getContentPane().add(contentPanel, STRINGS[51]);
                      
            contentPanel.setLayout(new MigLayout(STRINGS[49], STRINGS[16], STRINGS[46]));

            this.inputPanel = new JPanel();
            contentPanel.add(this.inputPanel, STRINGS[18]);
            this.inputPanel.setLayout(new MigLayout("", STRINGS[61], STRINGS[45]));

            this.iconLabel = new JLabel("");
            this.iconLabel.setIcon(IconLoader.load(STRINGS[58], STRINGS[25], 12));
            this.inputPanel.add(this.iconLabel, STRINGS[20]);

            this.pathField = new JTextField();
            // Disabled and read-only; its text is set only by applyPath.
            this.pathField.setEnabled(false);
            this.pathField.setEditable(false);
            this.inputPanel.add(this.pathField, STRINGS[15]);

            var button = new JButton("");
            button.addActionListener(e -> { 
                this.context.getAppContext().getPicker().select(1).open();
            });
            button.setIcon(IconLoader.load(STRINGS[33], STRINGS[37], 12));
            this.inputPanel.add(button, STRINGS[19]);

            this.optionsPanel = new JPanel();
            contentPanel.add(optionsPanel, STRINGS[26]);
            this.optionsPanel.setLayout(new MigLayout(STRINGS[49], STRINGS[2], STRINGS[54]));

            var panel = new JPanel();
            panel.setLayout(new MigLayout(STRINGS[9], STRINGS[12], STRINGS[23]));
            panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            this.optionsPanel.add(panel, STRINGS[5]);

            // Starts selected; its state is the last argument of every list.applyFilter call.
            this.includeCheck = new JCheckBox(Messages.format(STRINGS[59]), true);
            panel.add(includeCheck, STRINGS[10]);
            this.includeCheck.addActionListener(e -> applyFilter());

            var filterButton = new JButton(Messages.format(STRINGS[65]));
            filterButton.addActionListener(e -> { 
                var filterDialog = new DirectorySelectionDialog();
                filterDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                filterDialog.setLocationRelativeTo(this);
                // When the directory dialog closes, the filter is reapplied only if includeCheck
                // is selected.
                filterDialog.addCloseAction(()-> {
                    if(includeCheck.isSelected()) {
                        this.applyFilter();
                    }
                });
                filterDialog.setVisible(true);
            });
            
            panel.add(filterButton, STRINGS[6]);
            
            this.filterCheck = new JCheckBox(Messages.format(STRINGS[39]));
            this.filterCheck.setToolTipText(Messages.format(STRINGS[48]));
            panel.add(this.filterCheck, STRINGS[62]);
            // Checking the filter box enables the text field and both match-mode radios, then
            // reapplies the filter.
            this.filterCheck.addActionListener(e -> {
                this.filterField.setEnabled(this.filterCheck.isSelected());
                this.exactMatchRadio.setEnabled(this.filterCheck.isSelected());
                this.patternRadio.setEnabled(this.filterCheck.isSelected());
                applyFilter();});

            this.filterField = new JTextField();
            this.filterField.setHorizontalAlignment(SwingConstants.LEFT);
            this.filterField.setEnabled(false);
            this.filterField.getDocument().addDocumentListener(new DocumentChangeListener(this));

            this.exactMatchRadio = new JRadioButton(Messages.format(STRINGS[50]));
            this.exactMatchRadio.setToolTipText(Messages.format(STRINGS[32]));
            // Exact match is the default; the button group keeps exactly one of the two radios
            // selected.
            this.exactMatchRadio.setSelected(true);
            this.exactMatchRadio.addActionListener(e -> applyFilter());
            filterButtonGroup.add(this.exactMatchRadio);
            panel.add(this.exactMatchRadio, STRINGS[27]);

            this.patternRadio = new JRadioButton(Messages.format(STRINGS[21]));
            this.patternRadio.setToolTipText(Messages.format(STRINGS[31]));
            this.patternRadio.addActionListener(e -> applyFilter());
            filterButtonGroup.add(this.patternRadio);
            panel.add(this.patternRadio, STRINGS[57]);
            
            panel.add(this.filterField, STRINGS[29]);
            // Created here but added to mainPanel further down; it must exist before
            // updateStatusLabel runs at the end of the constructor.
            this.statusLabel = new JLabel(Messages.format(STRINGS[35])); 
            this.overwriteCheck = new JCheckBox(Messages.format(STRINGS[34]));
            this.overwriteCheck.setToolTipText(Messages.format(STRINGS[41]));
            this.optionsPanel.add(this.overwriteCheck, STRINGS[40]);
            this.overwriteCheck.addActionListener(e -> applyFilter());
            // AbstractButton.setSelected fires no ActionEvent, so these initial states do not
            // trigger applyFilter.
            this.overwriteCheck.setSelected(false);
            
            this.skipCheck = new JCheckBox(Messages.format(STRINGS[63]));
            this.skipCheck.setToolTipText(Messages.format(STRINGS[42]));
            this.optionsPanel.add(this.skipCheck, STRINGS[43]);
            this.skipCheck.addActionListener(e -> applyFilter());
            this.skipCheck.setSelected(true);
            
            var splitPanel = new JPanel();
            splitPanel.setBounds(0, 115, 584, 326);
            contentPanel.add(splitPanel, STRINGS[55]);
            splitPanel.setLayout(new MigLayout(STRINGS[49], STRINGS[16], STRINGS[44]));

            var mainPanel = new JPanel();
            mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            splitPanel.add(mainPanel, STRINGS[3]);
            mainPanel.setLayout(new MigLayout(STRINGS[49], STRINGS[52], STRINGS[16]));

            var actionButton = new JButton("");
            actionButton.setIcon(IconLoader.load(STRINGS[33], STRINGS[14], 16));
            // Calls setProcessing(false), which asks the list to reload.
            actionButton.addActionListener(e -> this.setProcessing(false));
            actionButton.setToolTipText(STRINGS[17]);
            mainPanel.add(actionButton, STRINGS[38]);    
            
            mainPanel.add(this.statusLabel, STRINGS[47]);

            var scrollPane = new JScrollPane();
            splitPanel.add(scrollPane, STRINGS[38]); 
            // The table comes from the context's FileListPanel and is not created here, so the
            // column hiding and widths below are applied to that panel's table.
            var list = this.getController();
            var table = list.table;
            scrollPane.setViewportView(table);
            // Eight columns are hidden by index; the widths set below apply to the columns that
            // stay visible.
            list.hideColumn(FileColumn2.idColumn.index());
            list.hideColumn(FileColumn2.chargeColumn.index());
            list.hideColumn(FileColumn2.projectNameColumn.index());
            list.hideColumn(FileColumn2.projectIdColumn.index());
            list.hideColumn(FileColumn2.originUserColumn.index());
            list.hideColumn(FileColumn2.importedIdColumn.index());
            list.hideColumn(FileColumn2.filteredColumn.index());
            list.hideColumn(FileColumn2.ignoredColumn.index());
            table.getColumnModel().getColumn(FileColumn2.selectionColumn.index()).setMaxWidth(25);
            table.getColumnModel().getColumn(FileColumn2.stateColumn.index()).setPreferredWidth(90);
            table.getColumnModel().getColumn(FileColumn2.fileNameColumn.index()).setPreferredWidth(130);
            table.getColumnModel().getColumn(FileColumn2.nameColumn.index()).setPreferredWidth(130);
            table.getColumnModel().getColumn(FileColumn2.originColumn.index()).setPreferredWidth(100);
            table.getColumnModel().getColumn(FileColumn2.dateColumn.index()).setPreferredWidth(120);
            // Lets the user sort rows by clicking column headers.
            table.setAutoCreateRowSorter(true);

            var panel_7 = new JPanel();
            splitPanel.add(panel_7, STRINGS[56]);
            panel_7.setLayout(new MigLayout(STRINGS[49], STRINGS[53], STRINGS[16]));

            this.collapseToggle = new JToggleButton("");
            this.collapseToggle.setIcon(IconLoader.load(STRINGS[33], STRINGS[66], 16));
            this.collapseToggle.setSelectedIcon(IconLoader.load(STRINGS[33], STRINGS[11], 16));
            this.collapseToggle.setFocusPainted(false);
            this.collapseToggle.addActionListener(e -> toggleCollapse());
            panel_7.add(this.collapseToggle, STRINGS[38]);           
                     
            // Applies the filter box's initial unchecked state to the field and radios, the same
            // way its listener does.
            this.filterField.setEnabled(this.filterCheck.isSelected());
            this.exactMatchRadio.setEnabled(this.filterCheck.isSelected());
            this.patternRadio.setEnabled(this.filterCheck.isSelected());   
            // initPath runs first so the report's path, loaded and keep values are set before the
            // status label and the filter read them.
            this.initPath();
            updateStatusLabel();
            this.applyFilter();
        } catch (Exception e1) {
            Log.volumetrics.error(Log.stackTrace(e1));
        }
        // Centered on the owner frame after the size is set.
        setLocationRelativeTo(context.getFrame());
    }
    
    public AppContext getSettings() {
        // Looked up again on every call, so each caller sees the context's current settings.
        return this.context.getAppContext().getCurrent();
    }
    
    public final FileListPanel getController() {
        return this.context.getFileListPanel();
    }
    
    @Override 
    public void doLayout() {
        // Revalidates the table before the dialog lays itself out, so the table's size follows the
        // dialog's.
        getController().table.revalidate();
        super.doLayout();
    }
    
    private void toggleCollapse() {
        // The height change is the input panel height plus twice the options panel height; with
        // heights of 40 and 100 the dialog shrinks by 240 and grows by the same 240 when expanded
        // again.
        if (this.collapseToggle.isSelected()) {
            this.inputPanel.setVisible(false);
            this.optionsPanel.setVisible(false);
            if (this.extraPanel != null) {
                this.extraPanel.setVisible(false);
            }
            this.setSize(this.getWidth(), this.getHeight() - (this.inputPanel.getHeight() + this.optionsPanel.getHeight() + this.optionsPanel.getHeight()));
        } else {
            this.inputPanel.setVisible(true);
            this.optionsPanel.setVisible(true);
            if (this.extraPanel != null) {
                this.extraPanel.setVisible(true);
            }
            this.setSize(this.getWidth(), this.getHeight() + (this.inputPanel.getHeight() + this.optionsPanel.getHeight() + this.optionsPanel.getHeight()));
        }
    }

    final void applyFilter() {
        // A filter pass triggered by a listener during another pass is dropped here.
        if (this.updating) {
            return;
        }

        // lock changes
        this.updating = true;

        var global = "";
        // in case global filters are in place
        if (!this.overwriteCheck.isSelected() || !this.skipCheck.isSelected()) {
            global = this.getSettings().getFilterText();
        }
        
       
        // With overwrite off and skip on, which is the initial state, skip is disabled; with
        // overwrite on and skip off, overwrite is disabled. In the other two states both boxes are
        // enabled.
        this.skipCheck.setEnabled(this.overwriteCheck.isSelected() || !this.skipCheck.isSelected());
        this.overwriteCheck.setEnabled(!this.overwriteCheck.isSelected() || this.skipCheck.isSelected());
        
        var list = this.getController();
        var local = "";
        // The local text is used only when the filter box is checked and the field is non-empty.
        // In that branch the third argument is the exact-match radio; otherwise it is the skip
        // checkbox and the local text stays empty.
        if (this.filterCheck.isSelected() && !this.filterField.getText().isEmpty()) {
            local = this.filterField.getText();
            list.applyFilter(global, local, this.exactMatchRadio.isSelected(), this.includeCheck.isSelected());
        } else {
            list.applyFilter(global, local, this.skipCheck.isSelected(), this.includeCheck.isSelected());
        }
        // Visibility is refreshed after the filter, and the status label after that.
        list.updateVisibility();
        this.updateStatusLabel();
        this.updating = false;
    }
    
    private void updateStatusLabel() {
        // Per-status counts for the table, indexed by ChangeType3 index.
        int[] counts = this.getController().countByStatus(FileListPanel.report.loaded);
        // When there are no new, outdated or deleted rows, a fixed message is shown instead of
        // counts.
        if(counts[ChangeType3.NEW.getIndex()] + counts[ChangeType3.OUTDATED.getIndex()] + counts[ChangeType3.DELETED.getIndex()] == 0) {
            this.statusLabel.setText(Messages.format(STRINGS[4])); 
            return;
        }
        var tmp1 = "";
        var tmp2 = "";
        var tmp3 = "";
        if(counts[ChangeType3.NEW.getIndex()] > 0) {
            // Each non-zero count is joined to a plural text when above one and a singular text
            // when exactly one. With 3 new and 1 deleted, the result is 3 plus the plural new
            // text, followed by 1 plus the singular deleted text.
            tmp1 = counts[ChangeType3.NEW.getIndex()] > 1 ? counts[ChangeType3.NEW.getIndex()]+BundledMessage.lookupOrDefault(STRINGS[64]) : counts[ChangeType3.NEW.getIndex()]+BundledMessage.lookupOrDefault(STRINGS[1]);
        }
        if(counts[ChangeType3.OUTDATED.getIndex()] > 0) {
            tmp2 = counts[ChangeType3.OUTDATED.getIndex()] > 1 ? counts[ChangeType3.OUTDATED.getIndex()]+BundledMessage.lookupOrDefault(STRINGS[7]) : counts[ChangeType3.OUTDATED.getIndex()]+BundledMessage.lookupOrDefault(STRINGS[30]);
        }
        if(counts[ChangeType3.DELETED.getIndex()] > 0) {
            tmp3 = counts[ChangeType3.DELETED.getIndex()] > 1 ? counts[ChangeType3.DELETED.getIndex()]+BundledMessage.lookupOrDefault(STRINGS[24]) : counts[ChangeType3.DELETED.getIndex()]+BundledMessage.lookupOrDefault(STRINGS[0]);
        }
        var tmp4 = tmp1+tmp2+tmp3;
        // Drops the last two characters of the joined text.
        tmp4 = tmp4.substring(0, tmp4.length()-2);        
        
        this.statusLabel.setText(tmp4);
    }

    private void setProcessing(boolean processing) {
        // Forwards to the list's reload; the only caller shown passes false.
        this.getController().reload(processing);
    }
    
    final void initPath() {
        // Holds the guard so applyFilter calls triggered while the path is set up return at once;
        // both branches clear it again.
        this.updating = true;
        // The path is applied only if it exists on disk. Otherwise a warning with the path is
        // logged, and the field and report are left unchanged.
        if(this.getSettings().getSourcePath().toFile().exists()) {
            this.applyPath();
            this.updating = false;
        } else {
            Log.volumetrics.warn(STRINGS[60] + this.getSettings().getSourcePath());
            this.updating = false;
        }
    }

    private void applyPath() {
        var path = this.getSettings().getSourcePath();
        // Writes into the static report shared through FileListPanel, then marks it loaded.
        FileListPanel.report.path = path;    
        this.pathField.setText(path.toString());
        this.pathField.setToolTipText(path.toString());
        Log.volumetrics.info(STRINGS[13]+this.getSettings().getSourcePath());
        FileListPanel.report.loaded = true;
        // keep is taken from the overwrite box at this moment only; later toggles of overwrite do
        // not change it here.
        FileListPanel.report.keep = !this.overwriteCheck.isSelected();
    }

    /**
     * Saves pending changes and closes the dialog.
     */
    public void closeDialog() {
        // Saves before disposing, so the saved state reflects the dialog as the user left it.
        this.getController().saveAll();
        dispose();
    }


    public CompletableFuture<Boolean> startImport() {
        // Logs at error level, then returns the list's update future without waiting for it to
        // complete.
        Log.volumetrics.error(STRINGS[28]);
       return this.context.getFileListPanel().updateAll();
    }
    
    @Override
    public void dispose() {
        // Undoes the register call made in the constructor before the window is released.
        context.unregister(this);
        super.dispose();
    }

    @Override
    public void onChange(ModelEvent2 evt) {  
        // Reapplies the filter first, then clears the list's rows.
        this.applyFilter(); 
        this.getController().clearRows();
    }
    
    
    @Deprecated
    public void importItems(List<Action2> actions) {
        // Processes actions one at a time, in list order, on the caller's thread.
        for (var action : actions) {
            FileProcessor.processFile(this, action, this.getSettings(), this.context);
        }
    }



    /**
     * Matches every key event.
     */
    @Override public boolean matches(KeyEvent e) { return true; }
}
