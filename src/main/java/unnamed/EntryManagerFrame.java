package unnamed;

import java.awt.BorderLayout;

import java.text.DateFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Window that edits the entries (constraints) of a timeline node: an input panel, an options panel, a table of the
 * entries and a row of buttons. {@link #buildUi()} fills them through the build steps that subclasses
 * (HistoryPanel, TransformEditPanel) override; EntryActions.openEntryManager shows it for a node as it is.
 */
public class EntryManagerFrame extends JFrame {

    /**
     * Flag table shared by the entry dialogs, set from the start (the table DateTimeDialog sets): the dialogs take their
     * lists, titles and choosers only while it is set.
     */
    private static String[] sharedStrings = new String[5];

    /** The application window the frame belongs to. */
    protected final AppContext2 ledger;
    /** The session whose nodes and routes the frame edits. */
    protected final ChoiceSource transformer;
    /** The node whose entries are listed. */
    protected final SceneNode4 account;

    /**
     * Two rows sized to their content (inputs, options) and a last row that takes the spare height
     * for the table.
     */
    protected final JPanel centerPanel = new JPanel(new MigLayout("", "[grow,fill]", "[][][grow,fill]"));
    protected final JPanel inputPanel = new JPanel(new MigLayout("", "[][grow,fill][]", ""));
    protected final JPanel optionsPanel = new JPanel(new MigLayout("", "[][grow,fill][]", ""));
    protected final JPanel tablePanel = new JPanel(new MigLayout("", "[grow,fill]", "[grow,fill]"));
    /**
     * "push" puts the buttons at the right end of the row.
     */
    protected final JPanel buttonPanel = new JPanel(new MigLayout("", "push[][]", ""));

    /** Whether a new entry recurs (HistoryPanel's options). */
    protected JCheckBox recurringBox;
    /** The pickers of the start and the end of a new entry, shown by the options' buttons. */
    protected final DateTimeDialog startPicker = new DateTimeDialog(DateTimeDialog.MODE_START, false);
    protected final DateTimeDialog endPicker = new DateTimeDialog(DateTimeDialog.MODE_END, false);

    protected JTable table;
    protected DefaultTableModel tableModel;

    public EntryManagerFrame(String title, AppContext2 app, SceneNode4 node) {
        super(title);
        this.ledger = app;
        // No session without an application window.
        this.transformer = app == null ? null : app.getSession();
        this.account = node;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        centerPanel.add(inputPanel, "wrap");
        centerPanel.add(optionsPanel, "wrap");
        centerPanel.add(tablePanel, "wrap");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // The constructor does not call buildUi. The frame's creator calls it after construction,
        // so overridden build steps run once subclass fields are set.
        addWindowFocusListener(new WindowFocusHandler2(this));
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }

    public static void setSharedStrings(String[] strings) {
        sharedStrings = strings;
    }

    /** Builds the four parts of the window, in order. */
    protected void buildUi() {
        buildInputPanel();
        buildOptionsPanel();
        buildTable();
        addActionButtons();
        // Panels get their parts after the frame's content pane is laid out, so the layout is
        // redone.
        validate();
    }

    /** The time span a new entry covers: the dates of the start and end pickers. */
    protected String buildTooltip() {
        // Formatted in the default locale's date-time style.
        DateFormat format = DateFormat.getDateTimeInstance();
        return format.format(startPicker.getDate()) + " - " + format.format(endPicker.getDate());
    }

    protected void buildInputPanel() {
    }

    protected void buildOptionsPanel() {
    }

    /** The entry table: columns from {@link #getColumnNames()}, rows from {@link #populateRows()}. */
    protected void buildTable() {
        tableModel = new DefaultTableModel(getColumnNames(), 0);
        table = new JTable(tableModel);
        // The listener is added after the table exists and before rows are added.
        addTableListener();
        populateRows();
        tablePanel.add(new JScrollPane(table), "grow");
    }

    /** The table's mouse: a click on a row's id removes that entry after a confirm. */
    protected void addTableListener() {
        table.addMouseListener(new DeleteRowMouseListener(this));
    }

    protected Object[] getColumnNames() {
        return new Object[] { "Id", "Name", "Enabled" };
    }

    /** One row per entry of the node: id first (DeleteRowMouseListener looks the entry up by it). */
    protected void populateRows() {
        // Without a node or constraints the table stays empty but is still shown.
        if (account == null || account.getConstraints() == null) {
            return;
        }
        for (Child child : account.getConstraints()) {
            tableModel.addRow(new Object[] { child.getId(), child.getName(), child.isEnabled() });
        }
    }

    protected void addActionButtons() {
        JButton close = new JButton("Close");
        // Only hides the frame. Disposal happens when the window itself is closed
        // (DISPOSE_ON_CLOSE).
        close.addActionListener(e -> setVisible(false));
        buttonPanel.add(close);
    }
}
