/*
 * Builds a Swing dialog that links a scene part to its target item, showing the part's translation
 * as local and world coordinates, six axis check rows and an optional route chooser. When the
 * confirm button is pressed, those values are written back to the part. The constructor stores the
 * part, resolves the target item and its settings, calls buildUi, and then fills the controls from
 * the part's local transform, world position and extras. The shared fields transform, localValues,
 * worldValues, fieldA to fieldF, parentChooser and entryMap carry state between the build methods,
 * the constructor and the button listeners.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geom.DoublePoint3;
import geom.Matrix4;
import geom.Matrix42;

import net.miginfocom.swing.MigLayout;

public class TransformEditPanel extends EntryManagerFrame
{
    private JPanel panel;
    /**
     * Target node of the part; the build methods and listeners read it, so the constructor assigns
     * it before buildUi.
     */
    SceneNode3 item;
    /**
     * Settings of the target item; the reset button passes them to applyTransform.
     */
    Settings3 pivot;
    private SceneNode4 part;
    /**
     * Maps each route name to its route and is filled by buildParentChooser; if two routes share a
     * name, the later one replaces the earlier in the map while the combo box still lists both.
     */
    private HashMap<String, Route> entryMap;
    /**
     * Product of the campaign matrix from Options2.buildMatrix and a node transform; it stays null
     * when there is no node transform to combine.
     */
    private Matrix42 transform;

    /**
     * Six rows that map one-to-one onto the extras axes a to f; the constructor loads them and the
     * confirm button saves them back in the same pairing.
     */
    private CheckRow fieldA;
    private CheckRow fieldB;
    private CheckRow fieldC;
    private CheckRow fieldD;
    private CheckRow fieldE;
    private CheckRow fieldF;
    private FormControls parentChooser;

    private MeasureRow localValues;
    private MeasureRow worldValues;
    /**
     * Taken from transformer.y(); the confirm button appends the part here when the transformer
     * has no entry for the item.
     */
    private List<SceneNode4> owners;
    public HashMap<String, Route> getEntryMap() { return entryMap; }

    /**
     * Returns early with no further setup when the part or its target is null, so the UI fields
     * stay null in those cases.
     */
    public TransformEditPanel(final AppContext2 app, final SceneNode4 part) {
        super(strings[34], app, null);
        this.item = null;
        this.pivot = null;
        this.part = null;
        this.entryMap = new HashMap<String, Route>();
        this.transform = null;
        this.fieldA = null;
        this.fieldB = null;
        this.fieldC = null;
        this.fieldD = null;
        this.fieldE = null;
        this.fieldF = null;
        this.part = part;
        if (this.part == null) {
            return;
        }
        this.inputPanel.setBorder(new TitledBorder(new EtchedBorder(1, Color.DARK_GRAY, null), strings[29], 2, 2, null, null));
        this.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(1, Color.DARK_GRAY, null), strings[45], 2, 2, null, null));
        this.tablePanel.setBorder(new TitledBorder(new EtchedBorder(1, Color.DARK_GRAY, null), strings[25], 2, 2, null, null));
        // The target item is resolved only after the part is known to be non-null, and everything
        // after this needs it.
        this.item = this.part.getTarget();
        if (this.item == null) {
            return;
        }
        this.owners = this.transformer.y();
        this.pivot = this.item.getSettings();
        this.buildUi();
        Matrix42 localTransform = this.part.getLocalTransform();
        final Options2 settings = Session.getLastCampaign();
        // Wraps a fresh campaign matrix and multiplies it by the local transform, so
        // this.transform holds the composite and replaces whatever buildInputPanel computed.
        if (localTransform != null) {
            AppLog.LOGGER.error(strings[11]);
            final Matrix4 matrix = Options2.buildMatrix(settings, true);
            (this.transform = new Matrix42(matrix)).mul(localTransform);
        }
        // Each local field shows the translation column (m03, m13, m23) through
        // TimeUtil.truncateToThousandths, or stays blank when the part has no local transform.
        this.localValues.xField.setText((localTransform != null) ? (TimeUtil.truncateToThousandths(this.transform.m03) + "") : "");
        this.localValues.yField.setText((localTransform != null) ? (TimeUtil.truncateToThousandths(this.transform.m13) + "") : "");
        this.localValues.zField.setText((localTransform != null) ? (TimeUtil.truncateToThousandths(this.transform.m23) + "") : "");
        // Converts the part's position to world coordinates using the last campaign settings.
        final DoublePoint3 point = settings.toWorld(this.part.getPosition(), true);
        // Each world field is the translation plus the world position; for example, m03 = 2.0 and
        // point.x = 0.5 show 2.5.
        this.worldValues.xField.setText(TimeUtil.truncateToThousandths(this.transform.m03 + point.x) + "");
        this.worldValues.yField.setText(TimeUtil.truncateToThousandths(this.transform.m13 + point.y) + "");
        this.worldValues.zField.setText(TimeUtil.truncateToThousandths(this.transform.m23 + point.z) + "");
        final JLabel xLabel = this.worldValues.xDiffLabel;
        final String value = strings[10];
        // The extra sign string is added only for values of zero or more, so a value such as -1.5
        // shows just the prefix followed by its own minus sign; x uses strings[32], while y and z
        // use strings[14].
        final String s = value + ((point.x >= 0.0) ? strings[32] : "");
        xLabel.setText(s + (TimeUtil.truncateToThousandths(point.x) + ""));
        final JLabel yLabel = this.worldValues.yDiffLabel;
        final String value2 = strings[19];
        final String string = ((point.y >= 0.0) ? strings[14] : "");
        final String s3 = value2 + string;
        yLabel.setText(s3 + (TimeUtil.truncateToThousandths(point.y) + ""));
        final JLabel zLabel = this.worldValues.zDiffLabel;
        final String value3 = strings[20];
        final String string2 = ((point.z >= 0.0) ? strings[14] : "");
        final String s4 = value3 + string2;
        zLabel.setText(s4 + (TimeUtil.truncateToThousandths(point.z) + ""));
        final Axis a = this.part.getExtras().a;
        final Axis b = this.part.getExtras().b;
        final Axis c = this.part.getExtras().c;
        final Axis d = this.part.getExtras().d;
        final Axis e = this.part.getExtras().e;
        final Axis f = this.part.getExtras().f;
        // Copies each axis's stored state into its matching check row.
        TimeUtil.loadCheckRow(a, this.fieldA);
        TimeUtil.loadCheckRow(b, this.fieldB);
        TimeUtil.loadCheckRow(c, this.fieldC);
        TimeUtil.loadCheckRow(d, this.fieldD);
        TimeUtil.loadCheckRow(e, this.fieldE);
        TimeUtil.loadCheckRow(f, this.fieldF);
        // When the part already has an animation route, the checkbox is ticked, the route is
        // selected by name and all three controls are enabled.
        if (this.part.getAnimation() != null) {
            this.parentChooser.checkBox.setSelected(true);
            this.parentChooser.chooser = this.part.getAnimation();
            this.parentChooser.comboBox.setSelectedItem(this.part.getAnimation().getName());
            this.parentChooser.checkBox.setEnabled(true);
            this.parentChooser.comboBox.setEnabled(true);
            this.parentChooser.actionButton.setEnabled(true);
        }
    }

    @Override
    protected void buildInputPanel() {
        // Lays out, in order: the item name, a reset button, the local row, an apply button and
        // the world row, then links the two rows.
        final JLabel label = new JLabel(strings[22]);
        this.inputPanel.add(label, strings[44]);
        final JLabel label2 = new JLabel(this.item.getName());
        this.inputPanel.add(label2, strings[15]);
        final JButton button = new JButton(strings[37]);
        // Applies an identity matrix to the item with its pivot settings, then reports the item
        // through AppContext2.handleEvent.
        button.addActionListener(e -> {
            final Matrix4 transform = new Matrix4();
            transform.setIdentity();
            this.item.applyTransform(transform, this.pivot, true, true, true);
            AppContext2.handleEvent(this.item);
            return;
        });
        this.inputPanel.add(button, strings[33]);
        final Matrix42 transform = this.item.getTransform();
        final Options2 settings = Session.getLastCampaign();
        // One counter instance is passed to both addMeasureRow calls, so the local and world rows
        // share it.
        final AtomicInteger atomicInteger = new AtomicInteger(1);
        // Composes the campaign matrix with the item's own transform; when the item has none,
        // this.transform keeps its earlier value.
        if (transform != null) {
            AppLog.LOGGER.error(strings[30]);
            final Matrix4 matrix = Options2.buildMatrix(settings, true);
            (this.transform = new Matrix42(matrix)).mul(transform);
        }
        // The local row is built with the final flag false, and the world row below with true.
        this.localValues = TimeUtil.addMeasureRow(this.inputPanel, strings[42], "", new geom.TransformMatrix(this.transform), atomicInteger, false);
        this.localValues.reset();
        this.localValues.setEditable(true);
        this.localValues.setVisible(true);
        final JButton button2 = new JButton(strings[21]);
        button2.addActionListener(e -> {
            // Float.parseFloat throws NumberFormatException for blank or non-numeric text, so this
            // fails when the local fields are empty.
            final DoublePoint3 point = settings.fromPosition(Float.parseFloat(this.localValues.xField.getText()), Float.parseFloat(this.localValues.yField.getText()), Float.parseFloat(this.localValues.zField.getText()), true);
            final Matrix42 transform2 = new Matrix42();
            transform2.setIdentity();
            transform2.m03 = (float)point.x;
            transform2.m13 = (float)point.y;
            transform2.m23 = (float)point.z;
            AppContext2.handleEvent(this.item);
            return;
        });
        this.inputPanel.add(button2, strings[26]);
        // Builds a new Matrix42 for this.transform, so the world row wraps a different object from
        // the local row.
        if (transform != null) {
            AppLog.LOGGER.error(strings[30]);
            final Matrix4 matrix2 = Options2.buildMatrix(settings, true);
            (this.transform = new Matrix42(matrix2)).mul(transform);
        }
        this.worldValues = TimeUtil.addMeasureRow(this.inputPanel, strings[16], strings[4], new geom.TransformMatrix(this.transform), atomicInteger, true);
        this.worldValues.reset();
        this.worldValues.setEditable(true);
        this.worldValues.setVisible(true);
        this.localValues.linkTo(this.worldValues);
    }

    @Override
    protected void buildOptionsPanel() {
        // Adds three header labels, then six check rows numbered 1 to 6.
        final JLabel label = new JLabel(strings[2]);
        this.optionsPanel.add(label, strings[38]);
        final JLabel label2 = new JLabel(strings[0]);
        this.optionsPanel.add(label2, strings[1]);
        final JLabel label3 = new JLabel(strings[18]);
        this.optionsPanel.add(label3, strings[3]);
        this.fieldA = TimeUtil.addCheckRow(this.optionsPanel, strings[39], 1, "", "", "", false, true);
        this.fieldB = TimeUtil.addCheckRow(this.optionsPanel, strings[46], 2, "", "", "", false, true);
        this.fieldC = TimeUtil.addCheckRow(this.optionsPanel, strings[8], 3, "", "", "", false, true);
        this.fieldD = TimeUtil.addCheckRow(this.optionsPanel, strings[7], 4, "", "", "", false, true);
        this.fieldE = TimeUtil.addCheckRow(this.optionsPanel, strings[36], 5, "", "", "", false, true);
        this.fieldF = TimeUtil.addCheckRow(this.optionsPanel, strings[40], 6, "", "", "", false, true);
    }

    @Override
    protected void buildTable() {
        // The table panel holds only the parent chooser controls.
        this.parentChooser = this.buildParentChooser();
    }

    @Override
    protected void addActionButtons() {
        // Confirm: sets the target, parses the six fields, writes the transform, shape, route and
        // axes, registers the part if needed, and hides the dialog.
        final JButton button = new JButton(strings[27]);
        button.addActionListener(e -> {
            this.part.setTargetName(this.item.getName());
            this.part.setTarget(this.item);
            // The target name and target are already set at this point, so a parse failure here
            // leaves them changed while the transform and shape stay unchanged.
            final float n = Float.parseFloat(this.localValues.xField.getText());
            final float n2 = Float.parseFloat(this.localValues.yField.getText());
            final float n3 = Float.parseFloat(this.localValues.zField.getText());
            final float n4 = Float.parseFloat(this.worldValues.xField.getText());
            final float n5 = Float.parseFloat(this.worldValues.yField.getText());
            final float n6 = Float.parseFloat(this.worldValues.zField.getText());
            AppLog.LOGGER.error(strings[6]);
            // Builds a matrix that holds only the local translation.
            final Matrix42 transform = new Matrix42();
            transform.setIdentity();
            transform.m03 = n;
            transform.m13 = n2;
            transform.m23 = n3;
            this.part.setTransform(transform);
            // The shape size is the world value minus the local value on each axis; for example,
            // world (5, 2, 1) and local (3, 2, 0) give a STRUCTURE of size (2, 0, 1).
            final DoublePoint3 size = new DoublePoint3(n4 - n, n5 - n2, n6 - n3);
            final MapObject shape = new MapObject(ItemType.STRUCTURE, "", 0L, size.x, size.y, size.z, false, "", true);
            this.part.setShape(shape);
            // The animation is written only when the box is ticked; unticking it keeps the route
            // the part already had.
            if (this.parentChooser.checkBox.isSelected()) {
                this.part.setAnimation(this.parentChooser.chooser);
            }
            final Axis a = this.part.getExtras().a;
            final Axis b = this.part.getExtras().b;
            final Axis c = this.part.getExtras().c;
            final Axis d = this.part.getExtras().d;
            final Axis e3 = this.part.getExtras().e;
            final Axis f = this.part.getExtras().f;
            TimeUtil.saveCheckRow(this.fieldA, a);
            TimeUtil.saveCheckRow(this.fieldB, b);
            TimeUtil.saveCheckRow(this.fieldC, c);
            TimeUtil.saveCheckRow(this.fieldD, d);
            TimeUtil.saveCheckRow(this.fieldE, e3);
            TimeUtil.saveCheckRow(this.fieldF, f);
            // Adds the part to the owner list only when the transformer has no entry for the item,
            // which avoids a second registration.
            if (this.transformer.findEntry(this.item) == null) {
                this.owners.add(this.part);
            }
            this.setVisible(false);
            return;
        });
        // Column and row constraints come from the string table.
        this.buttonPanel.setLayout(new MigLayout("", strings[28], strings[24]));
        this.buttonPanel.add(button, strings[35]);
        final JButton button2 = new JButton(strings[41]);
        button2.addActionListener(e -> {
            // Option type 0 is YES_NO_OPTION and return value 0 is YES_OPTION, so the dialog
            // closes only when the user answers yes; any other answer keeps it open.
            if (JOptionPane.showConfirmDialog(this, strings[13], strings[17], 0) == 0) {
                this.setVisible(false);
                return;
            }
            else {
                return;
            }
        });
        this.buttonPanel.add(button2, strings[31]);
    }

    /**
     * Builds a checkbox, a route combo box and a view button in the table panel, with the combo
     * box and view button disabled until the box is ticked.
     */
    private FormControls buildParentChooser() {
        final String[] sharedStrings = EntryManagerFrame.getSharedStrings();
        final FormControls formControls = new FormControls();
        List<Route> routes = null;
        // A null transformer or a null route list leads to an empty combo box.
        if (this.transformer != null) {
            routes = this.transformer.getRoutes();
        }
        String[] items = null;
        if (routes != null) {
            items = new String[routes.size()];
            for (int i = 0; i < routes.size(); ++i) {
                final Route value = routes.get(i);
                items[i] = value.getName();
                this.entryMap.put(value.getName(), value);
            }
        }
        // Falls back to an empty combo box when there are no route names or the shared string
        // array is null.
        if (items == null || items.length <= 0 || sharedStrings == null) {
            formControls.comboBox = new JComboBox<String>();
        }
        else {
            formControls.comboBox = new JComboBox<String>(items);
        }
        formControls.comboBox.setEnabled(false);
        // Keeps chooser in step with the selected name; names missing from entryMap give null.
        formControls.comboBox.addActionListener(e -> {
            final String s = (String) formControls.comboBox.getSelectedItem();
            formControls.chooser = this.entryMap.get(s);
            return;
        });
        formControls.actionButton = new JButton(strings[12]);
        formControls.actionButton.setEnabled(false);
        formControls.checkBox = new JCheckBox(strings[9], false);
        // Enables or disables the combo box and view button together with the box, and reads the
        // current selection so chooser is set even when the combo box selection never changed.
        formControls.checkBox.addActionListener(e -> {
            final JCheckBox checkBox = (JCheckBox)e.getSource();
            formControls.comboBox.setEnabled(checkBox.isSelected());
            formControls.actionButton.setEnabled(checkBox.isSelected());
            final String s = (String) formControls.comboBox.getSelectedItem();
            formControls.chooser = this.entryMap.get(s);
            return;
        });
        this.tablePanel.add(formControls.checkBox, strings[5]);
        this.tablePanel.add(formControls.comboBox, strings[43]);
        // Opens a RouteViewer for the selected route and ignores the click when the name has no
        // mapping.
        formControls.actionButton.addActionListener(e -> {
            final String s = (String) formControls.comboBox.getSelectedItem();
            final Route route = this.entryMap.get(s);
            if (route == null) {
                return;
            }
            new RouteViewer(this.transformer, route).setVisible(true);
            return;
        });
        this.tablePanel.add(formControls.actionButton, strings[23]);
        return formControls;
    }

    /**
     * Assigned once by the static block and indexed throughout the class for labels, layout
     * constraints and messages.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded blocks, each holding length-prefixed entries.
    static {
        // Holds room for 47 entries, filled in order by count.
        final String[] decoded = new String[47];
        int count = 0;
        String blob = "";
        int seed = 29;
        int length = 4;
        int pos = -1;
        boolean secondBlock = false;
        while (!blob.isEmpty()) { // the table is empty: the strings stay unset
            pos++;
            // Takes the next slice of length characters that starts just after the current length
            // marker.
            final char[] chars = blob.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 3;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 4;
                        break;
                }
                // Each character is combined by XOR with the block seed and a mask that repeats
                // every seven positions.
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += length;
            if (pos < blob.length()) {
                // The character after an entry gives the length of the next entry.
                length = blob.charAt(pos);
                continue;
            }
            // When the first block runs out, the loop moves to the second block with its own seed
            // and starting length; when the second block runs out, it stops.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            blob = "";
            seed = 49;
            length = 30;
            pos = -1;
        }
        strings = decoded;
    }
}
