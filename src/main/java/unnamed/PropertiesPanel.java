/*
 * Builds a Swing form for editing one scene node: its name, linked item, route, time offset with
 * unit, group members, anchor point and position, with position offsets shown relative to the
 * group origin. The constructor takes context, settings and profile from the owning DialogFrame
 * and reads the group origin. It then builds every widget and only afterwards fills them from the
 * node, since the fill step writes into widgets the build creates. Handlers share state through
 * fields: position, offset, originOffset, selectedGroup and the name-to-point map behind the point
 * combo. applySubject writes the form back into a node, and the dialog, tree and item callbacks
 * refresh combos or fields when the model changes.
 */
package unnamed;

import geom.DoublePoint3;
import geom.FloatVector3;
import geom.Matrix3;
import geom.Matrix4;

import annotations.NotNull;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Of the listener callbacks, only onSave, onRemove, onMove, onExpand, onSort, onNodeMoved and
 * onItemEvent do any work; every other one has an empty body.
 */
public class PropertiesPanel extends JPanel implements DialogEventListener, TreeListener3, ItemEventListener {
    protected DialogFrame owner = null;
    protected AppContext2 owners = null;
    protected ChoiceSource service = null;
    protected AppContext3 registry = null;
    /**
     * Group of the subject, cast to ItemGroup3; the translation part of its position matrix gives
     * originOffset in the constructor.
     */
    protected ItemGroup3 target = null;
    protected SceneNode4 subject = null;
    /**
     * Created in the constructor only when the subject has nodes; buildGroupSection adds the
     * button that shows it under the same condition, and applySubject reads its items only when
     * the group check box exists.
     */
    private ItemPickerFrame groupPanel = null;
    /**
     * Maps point names to the points of the selected item so a name chosen in pointCombo can be
     * looked up; buildPositionFields fills it, and the item combo listener and onItemEvent clear
     * and refill it.
     */
    private HashMap<String, MapObject> itemsByName = new HashMap<>();
    private JTextField xField;
    private JTextField yField;
    private JTextField zField;
    /**
     * Route chosen in the group combo, kept in sync by the combo listener; RouteViewer opens on it
     * and applySubject passes it to setup.
     */
    private Route selectedGroup = null;
    private JComboBox itemCombo;
    private JComboBox groupCombo;
    JComboBox pointCombo = null;
    private JComboBox unitCombo;
    private JTextField nameField;
    private JTextField scaleField;
    /**
     * Display coordinates of the group origin, taken from columns m03, m13 and m23 of the target's
     * position matrix; it keeps its default point when that matrix is null and is replaced by
     * onNodeMoved.
     */
    private DoublePoint3 originOffset = new DoublePoint3();
    private JLabel zLabel;
    private JLabel yLabel;
    private JLabel xLabel;
    /**
     * Display coordinates shown in the x, y and z fields; set from node or item matrices and from
     * edits typed into the fields.
     */
    private DoublePoint3 position = new DoublePoint3();
    /**
     * Per-axis position minus originOffset, shown in the x, y and z labels; for example position.x
     * 5.0 with origin x 2.0 gives 3.0.
     */
    private DoublePoint3 offset = new DoublePoint3();
    private JCheckBox groupCheckBox;
    private JPanel groupsPanel;
    JPanel itemsPanel;
    private JCheckBox enableCheckBox;

    /**
     * Hands PanelLauncher to invokeLater so it runs on the Swing event dispatch thread.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new PanelLauncher());
    }

    public SceneNode4 getSubject() {
        return subject;
    }

    /**
     * The subject's own target wins; the item combo only counts when the subject has no target, so
     * while a target is set, combo changes do not affect apply, reset or applySubject. Returns
     * null when there is no subject.
     */
    private SceneNode3 getSelectedItem() {
        if (subject == null) {
            return null;
        }
        if (subject.getTarget() != null) {
            return subject.getTarget();
        }
        return findComboItem();
    }

    /**
     * Looks up the combo's selected name in the ChoiceSource, ignoring the subject's target; the
     * edit button and the item combo listener rely on that.
     */
    private SceneNode3 findComboItem() {
        String selectedItem = (String) itemCombo.getSelectedItem();
        return service.findItem(selectedItem);
    }

    /**
     * Table of 84 entries, indexed throughout the class for labels, layout constraints, event
     * property keys and description text; the highest index used is 83.
     */
    private static final String[] strings;
    static {
        String[] decoded = new String[84];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u0015';
        int position = -1;
        int keyByte = 107;
        boolean secondBlock = false;

        while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // Each pass takes partLength characters after position and XORs each one with keyByte
            // combined with a key picked by its index modulo 7; the result is interned into the
            // next slot.
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;

            do {
                int decodeKey;

                switch (index % 7) {
                    case 0:
                        decodeKey = 73;
                        break;
                    case 1:
                        decodeKey = 30;
                        break;
                    case 2:
                        decodeKey = 23;
                        break;
                    case 3:
                        decodeKey = 2;
                        break;
                    case 4:
                        decodeKey = 45;
                        break;
                    case 5:
                        decodeKey = 19;
                        break;
                    default:
                        decodeKey = 4;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (keyByte ^ decodeKey));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            // Skips past the chunk; while input remains, the character just after it gives the
            // length of the next chunk.
            position += partLength;
            if (position < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            // Running out of the first block switches to the second block below; running out a
            // second time ends the loop.
            if (secondBlock) {
                break;
            }
            // the second block is decoded with its own key
            encoded = "";
            length = "".length();
            partLength = 'M';
            position = -1;
            keyByte = 103;
            secondBlock = true;
        }
        strings = decoded;
    }

    /**
     * When owner is null the constructor returns before reading anything, and when subject,
     * context or settings are missing it returns before building widgets. In both cases the widget
     * fields stay null, so reload, applySubject and the event handlers must not be called on such
     * a panel.
     */
    public PropertiesPanel(DialogFrame owner, @NotNull SceneNode4 subject) {
        this.owner = owner;
        if (this.owner == null) {
            return;
        }

        owners = owner.getContext();
        service = owner.getSettings();
        registry = owner.getProfile();
        this.subject = subject;
        target = (ItemGroup3) subject.getGroup();
        if (this.subject == null || owners == null || service == null) {
            return;
        }

        setBounds(100, 100, 450, 300);
        setLayout(new MigLayout("", strings[25], strings[1]));
        final TitledBorder titledBorder = new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.WHITE, null), strings[12], TitledBorder.CENTER, TitledBorder.TOP, null, null);

        setBorder(titledBorder);
        if (!this.subject.getNodes().isEmpty()) {
             groupPanel = new ItemPickerFrame(strings[28], service, this.subject);
        }
        // Column m03, m13, m23 is the translation part of the matrix, converted to display
        // coordinates through the application options.
        geom.Matrix42 originMatrix = target.getPositionMatrix();
        Options2 options = AppContext4.getInstance().getOptions();

        if (originMatrix != null) {
            originOffset = options.toDisplayPoint(originMatrix.m03, originMatrix.m13, originMatrix.m23, true);
        }
        // Must run before populateFields, which writes into the combos, fields and labels that
        // buildLayout creates.
        buildLayout();
        populateFields();
    }

    private void populateFields() {
        if (subject != null) {
            if (subject.getTarget() != null) {
                // Setting the item combo's selection runs its action listener. The listener
                // overwrites the name field with the item's name, reloads position from the item's
                // transform and replaces the point list. The steps below then override position
                // with the subject's own matrix.
                itemCombo.setSelectedItem(subject.getTarget().getName());
            }
            if (subject.getAnimation() != null) {
                groupCombo.setSelectedItem(subject.getAnimation().getName());
            }
            Route route = subject.getAnimation();
            if (route != null) {
                selectedGroup = route;
            }

            // The offset is shown as a number in the largest unit TimeUtil picks for it;
            // applySubject converts the field and unit back into a raw time.
            final long timeOffset = subject.getTimeOffset();
            TimeUnit unit = TimeUtil.largestTimeUnit(timeOffset);

            double scale = timeOffset / TimeUnit.convert(1, unit);
            scaleField.setText("" + scale);
            unitCombo.setSelectedItem(unit);

            geom.Matrix42 positionMatrix = subject.getPositionMatrix();
            geom.Matrix42 offsetMatrix = subject.getOffsetMatrix();
            Options2 options = AppContext4.getInstance().getOptions();

            if (positionMatrix != null) {
                position = options.toDisplayPoint(positionMatrix.getM03(), positionMatrix.getM13(), positionMatrix.getM23(), true);
            }
            // Starts from a fresh default point, so a node without an offset matrix does not keep
            // the offset of an earlier item.
            DoublePoint3 newOffset = new DoublePoint3();
            if (offsetMatrix != null) {
                newOffset = options.toDisplayPoint(offsetMatrix.getM03(), offsetMatrix.getM13(), offsetMatrix.getM23(), true);
            }
            offset = newOffset;
            // The fields are blank when the subject has no position matrix, while position keeps
            // whatever value earlier steps gave it.
            xField.setText(positionMatrix != null ? ("" + TimeUtil.truncateToThousandths(position.x)) : "");
            yField.setText(positionMatrix != null ? ("" + TimeUtil.truncateToThousandths(position.y)) : "");
            zField.setText(positionMatrix != null ? ("" + TimeUtil.truncateToThousandths(position.z)) : "");

            JLabel labelX = xLabel;
            // A table prefix is added only for offsets of 0 or more; a negative value already
            // carries its minus sign in the printed number.
            final String signX = offset.x >= 0.0D ? strings[74] : "";
            final float valueX = TimeUtil.truncateToThousandths(offset.x);
            labelX.setText(strings[11] + signX + valueX + "");
            JLabel labelY = yLabel;
            final String signY = offset.y >= 0.0D ? strings[74] : "";
            final float valueY = TimeUtil.truncateToThousandths(offset.y);

            labelY.setText(strings[63] + signY + valueY + "");
            JLabel labelZ = zLabel;
            final String signZ = offset.z >= 0.0D ? strings[74] : "";
            final float valueZ = TimeUtil.truncateToThousandths(offset.z);

            labelZ.setText(strings[73] + signZ + valueZ + "");
            // This must come after the item combo listener has replaced the point model at the
            // target selection above, or the new model would drop this choice.
            if (subject.hasShape()) {
                pointCombo.setSelectedItem(subject.getShapeName());
            }
        }
    }

    protected void buildLayout() {
        groupsPanel = new JPanel();
        groupsPanel.setLayout(new MigLayout("", strings[36], strings[5]));
        // Widgets go into groupsPanel and itemsPanel; MigLayout places them by add order and by
        // the constraint strings from the table.
        add(groupsPanel, strings[6]);
        enableCheckBox = new JCheckBox(strings[23]);
        add(enableCheckBox, strings[19]);
        enableCheckBox.addActionListener(new VisibilityToggleListener2(this));
        itemsPanel = new PropertiesItemsPanel(this);
        itemsPanel.setLayout(new MigLayout("", strings[25], strings[15]));
        // Group rows come first because buildPositionFields calls getSelectedItem, which reads
        // itemCombo when the subject has no target, and itemCombo is created in buildItemCombo.
        buildGroupRows();
        buildRows(true);
        validate();
        // Asks for a repaint within 50 milliseconds after validating the new components.
        repaint(50);
    }

    private void buildNameRow() {
        final JLabel nameLabel = new JLabel(strings[3]);

        groupsPanel.add(nameLabel, strings[20]);
        nameField = new JTextField();
        // Starts with the subject's name; the item combo listener later replaces it with the
        // selected item's name.
        nameField.setText(subject != null ? subject.getName() : "");
        nameField.setColumns(10);
        groupsPanel.add(nameField, strings[49]);
    }

    private void buildGroupRows() {
        buildNameRow();
        buildItemCombo();
        buildGroupCombo();
    }

    /**
     * Within itemsPanel the rows appear in this call order: scale, group members, offset with
     * apply, then point with edit.
     */
    private void buildRows(boolean enabled) {
        buildScaleRow(enabled);
        buildGroupSection(enabled);
        buildActionRow(enabled);
        buildButtonRow(enabled);
    }

    private void buildButtonRow(boolean enabled) {
         // A Node7 goes to the node editor and, when runtime flags are present, to nothing else;
         // without flags, a node that is also a Document3 is also passed to the document editor.
         Consumer<Archive> editAction = node -> {
             String[] flags = RuntimeFlags.getFlags();

             if (node instanceof Node7) {
                 service.getEditor().editNode((Node7) node, owner);
                 if (flags != null) {
                     return;
                 }
             }
             if (node instanceof Document3) {
                 service.getEditor().editDocument((Document3) node, owner);
             }
         };
        final JLabel pointLabel = new JLabel(strings[51]);

        pointLabel.setEnabled(enabled);
        itemsPanel.add(pointLabel, strings[10]);
        buildPositionFields(enabled);
        JButton editButton = new JButton(strings[47]);

        // The later setEnabled(enabled) call decides the final state.
        editButton.setEnabled(true);
        editButton.addActionListener(event -> {
            // Reads the combo's item rather than getSelectedItem, so the subject's target is never
            // edited here; items that are not an Archive are ignored.
            if (findComboItem() instanceof Archive archive) {
                editAction.accept(archive);
            }
        });
        editButton.setEnabled(enabled);
        itemsPanel.add(editButton, strings[4]);
    }

    private void buildScaleRow(boolean enabled) {
        final JLabel scaleLabel = new JLabel(strings[37]);

        scaleLabel.setEnabled(enabled);
        itemsPanel.add(scaleLabel, strings[39]);
        scaleField = new JTextField();
        scaleField.setEnabled(enabled);
        itemsPanel.add(scaleField, strings[67]);
        scaleField.setColumns(10);
        scaleField.setText("");
        // Offers every TimeUnit value; populateFields selects the one chosen for the subject's
        // offset.
        unitCombo = new JComboBox<>(TimeUnit.values());

        unitCombo.setEnabled(enabled);
        itemsPanel.add(unitCombo, strings[38]);
    }

    private void buildGroupCombo() {
        final JLabel groupLabel = new JLabel(strings[53]);

        groupsPanel.add(groupLabel, strings[68]);
        refreshGroupCombo();
        JButton viewButton = new JButton(strings[44]);

        viewButton.addActionListener(event -> {
            // Opens on selectedGroup as it stands at click time, which is null when no route
            // matched the combo's name.
            RouteViewer viewer = new RouteViewer(service, selectedGroup);

            viewer.setVisible(true);
        });
        groupsPanel.add(viewButton, strings[32]);
    }

    private void buildGroupSection(boolean enabled) {
        // With no nodes, neither the check box nor the pick button is created; groupCheckBox stays
        // null, which applySubject checks before reading it.
        if (subject.getNodes().size() == 0) {
            return;
        }
        groupCheckBox = new JCheckBox(strings[33]);
        JButton pickButton = new JButton(strings[56]);

        pickButton.setEnabled(false);
        // Past the guard above the node list is non-empty, so the button starts enabled and the
        // box checked; the listener then ties the button to the box.
        if (!subject.getNodes().isEmpty()) {
            pickButton.setEnabled(true);
            groupCheckBox.setSelected(true);
        }
        groupCheckBox.addActionListener(event -> {
            pickButton.setEnabled(((JCheckBox) event.getSource()).isSelected());
        });
        groupCheckBox.setEnabled(enabled);
        itemsPanel.add(groupCheckBox, strings[80]);
        pickButton.addActionListener(event -> {
            // Packing after showing sizes the frame to its current contents.
            groupPanel.setVisible(true);
            groupPanel.pack();
        });
        itemsPanel.add(pickButton, strings[79]);
    }

    @Deprecated
    private void buildActionRow(boolean enabled) {
        final JLabel offsetLabel = new JLabel(strings[71]);

        offsetLabel.setEnabled(enabled);
        itemsPanel.add(offsetLabel, strings[26]);
        buildOffsetFields(enabled);
        JButton applyButton = new JButton(strings[69]);

        applyButton.addActionListener(event -> {
            AppContext4.getInstance().getOptions();

            geom.Matrix42 transform = MatrixUtil.createTransform();
            // Translation comes from the current display position, converted to float coordinates.
            transform.setTranslation(new org.jogamp.vecmath.Vector3d(new FloatVector3(TransformUtils.toFloatPoint(position))))
                        ;
            SceneNode3 item = getSelectedItem();

            if (item != null) {
                final Settings3 settings = item.getSettings();
                geom.Matrix42 current = SceneNode4.extractTransform(settings, item);
                Matrix3 rotation = new Matrix3();

                // Copies the rotation and scale of the item's current transform, so only the
                // translation changes.
                current.getRotationScale(rotation);
                transform.setRotation(rotation);
                Log.logger.error(strings[40]);
                item.setTransform(new Matrix4(transform),
                        settings, true, true);
                // Notifies the application context that the item changed after its transform is
                // set.
                AppContext2.handleEvent(item);
            }
        });
        applyButton.setEnabled(enabled);
        itemsPanel.add(applyButton, strings[2]);
    }

    private void buildItemCombo() {
        final JLabel itemLabel = new JLabel(strings[64]);

        groupsPanel.add(itemLabel, strings[16]);
        refreshItemCombo();
        JButton resetButton = new JButton(strings[61]);

        resetButton.addActionListener(event -> {
            SceneNode3 item = getSelectedItem();

            if (item != null) {
                // Unlike apply, this takes the settings from the service by the item's settings
                // key rather than from the item.
                Settings3 settings = service.findSettings(item.getSettingsKey());
                Matrix4 identity = new Matrix4();

                identity.setIdentity();
                // Replacing the transform with identity removes the item's translation, rotation
                // and scale at once.
                item.applyTransform(identity, settings, true,
                        true, true);
                AppContext2.handleEvent(item);
            }
        });
        groupsPanel.add(resetButton, strings[58]);
    }

    /**
     * Writes the form back into the same subject it was built from.
     */
    public void reload() {
        applySubject(subject);
    }

    public void applySubject(SceneNode4 node) {
        // The scale field must hold a number; Double.parseDouble throws NumberFormatException
        // otherwise, before any node is changed.
        double scale = Double.parseDouble(scaleField.getText());
        TimeUnit unit = (TimeUnit) unitCombo.getSelectedItem();

        // The cast to long truncates toward zero: a conversion result of 2500.7 stores 2500.
        long time = (long) TimeUnit.convert(scale, unit);
        AppContext4.getInstance().getOptions();
        String point = (String) pointCombo.getSelectedItem();
        MapObject theOne = itemsByName.get(point);

        if (node != null) {
            SceneNode3 item = getSelectedItem();
            // Group members are passed only when the check box exists and is checked; otherwise
            // null goes to setup.
            ArrayList<SceneNode4> groups = groupCheckBox != null && groupCheckBox.isSelected() ? groupPanel.getItems() : null;
            Settings3 set = item != null ? this.service.findSettings(item.getSettingsKey()) : null;
            // An identity matrix is passed as the transform argument of setup, with settings only
            // when an item is chosen.
            final Matrix4 iden = MatrixUtil.createIdentity();

            node.setup(time, this.nameField.getText(), this.selectedGroup, item, set, iden, groups);
        }
        if (node != null) {
            // The service receives the node's group after setup has changed it; nothing happens
            // when node is null.
            this.service.updateGroup((ItemGroup3) node.getGroup());
        }
    }

    private void buildPositionFields(boolean enabled) {
        String[] flags = RuntimeFlags.getFlags();
        List<MapObject> points = null;

        if (getSelectedItem() != null) {
            points = getSelectedItem().getPoints();
        }
        String[] pointName = null;

        // At build time the map is filled without clearing, since it starts empty.
        if (points != null) {
            pointName = new String[points.size()];
            // without flags the first entry is read before the size is checked
            for (int i = 0; (flags == null && i == 0) || i < points.size(); i++) {
                MapObject point = points.get(i);

                pointName[i] = point.getName();
                itemsByName.put(point.getName(), point);
            }
        }
        // A combo with the point names is built only when runtime flags are present and names
        // exist; otherwise an empty combo is added, which the item combo listener or onItemEvent
        // fills later.
        if ((pointName != null) && (pointName.length > 0)) {
            pointCombo = new JComboBox<>(pointName);
            if (flags != null) {
                pointCombo.setEnabled(enabled);
                this.itemsPanel.add(pointCombo, strings[43]);
                return;
            }
        }
        pointCombo = new JComboBox<>();
        pointCombo.setEnabled(enabled);
        this.itemsPanel.add(pointCombo, strings[43]);
    }

    private void buildOffsetFields(boolean enabled) {
        xField = new JTextField();
        xField.setEnabled(enabled);
        itemsPanel.add(xField, strings[55]);
        xField.setColumns(10);
        // Shows position as it stands at build time; populateFields sets these fields again
        // afterwards.
        xField.setText(getSelectedItem() != null ? ("" + TimeUtil.truncateToThousandths(position.x)) : "");
        // On each change the typed text becomes position.x and the offset is recomputed against
        // the origin. For example, typing 5 with origin x 2.0 gives offset 3.0, shown with the
        // sign prefix. Float.parseFloat throws NumberFormatException on text that is not a number.
        ChangeListener xListener = event -> {
            position.x = Float.parseFloat(xField.getText());
            offset.x = position.x - originOffset.x;
            JLabel label = xLabel;
            String sign = offset.x >= 0.0D ? strings[74] : "";
            float value = TimeUtil.truncateToThousandths(offset.x);

            label.setText(strings[24] + sign + value + "");
        };

        SwingHelper.bindChangeListener(xField, xListener);
        String xSign = offset.x >= 0.0D ? strings[13] : "";
        float xValue = TimeUtil.truncateToThousandths(offset.x);

        // The label starts from the offset known at build time, and populateFields rewrites it
        // once the subject's offset matrix is read.
        xLabel = new JLabel(strings[66] + xSign + xValue + "");
        xLabel.setEnabled(enabled);
        itemsPanel.add(xLabel, strings[29]);
        yField = new JTextField();
        yField.setEnabled(enabled);
        itemsPanel.add(yField, strings[60]);
        yField.setColumns(10);
        yField.setText(getSelectedItem() != null ? ("" + TimeUtil.truncateToThousandths(position.y)) : "");
        // Same steps as the x listener, for the y axis and yLabel.
        ChangeListener yListener = event -> {
            this.position.y = Float.parseFloat(this.yField.getText());
            this.offset.y = this.position.y - this.originOffset.y;
            JLabel label = this.yLabel;
            String sign = this.offset.y >= 0.0D ? strings[74] : "";
            float value = TimeUtil.truncateToThousandths(this.offset.y);

            label.setText(strings[46] + sign + value + "");
        };

        SwingHelper.bindChangeListener(this.yField, yListener);
        String ySign = this.offset.y >= 0.0D ? strings[74] : "";
        float yValue = TimeUtil.truncateToThousandths(this.offset.y);

        yLabel = new JLabel(strings[48] + ySign + yValue + "");
        yLabel.setEnabled(enabled);
        itemsPanel.add(yLabel, strings[21]);
        zField = new JTextField();
        zField.setEnabled(enabled);
        itemsPanel.add(zField, strings[57]);
        zField.setColumns(10);
        zField.setText(getSelectedItem() != null ? ("" + TimeUtil.truncateToThousandths(position.z)) : "");
        // Same steps as the x listener, for the z axis and zLabel.
        ChangeListener zListener = event -> {
            position.z = Float.parseFloat(zField.getText());
            offset.z = position.z - originOffset.z;
            JLabel label = zLabel;
            String sign = offset.z >= 0.0D ? strings[74] : "";
            float value = TimeUtil.truncateToThousandths(offset.z);

            label.setText(strings[83] + sign + value + "");
        };

        SwingHelper.bindChangeListener(zField, zListener);
        String zSign = offset.z >= 0.0D ? strings[74] : "";
        float zValue = TimeUtil.truncateToThousandths(offset.z);

        zLabel = new JLabel(strings[52] + zSign + zValue + "");
        zLabel.setEnabled(enabled);
        itemsPanel.add(zLabel, strings[27]);
    }

    private void refreshGroupCombo() {
        String[] flags = RuntimeFlags.getFlags();
        List<Route> actionGroups = this.service.getRoutes();
        String[] actions = null;

        if (actionGroups != null) {
            actions = new String[actionGroups.size()];
            for (int i = 0; (flags == null && i == 0) || i < actionGroups.size(); i++) {
                actions[i] = actionGroups.get(i).getName();
            }
        }
        if ((actions != null) && (actions.length > 0)) {
            this.groupCombo = new JComboBox<>(actions);
            if (flags != null) {
                // The initial route is looked up from the combo's first entry; the listener then
                // updates selectedGroup on every later choice.
                String selected = (String) this.groupCombo.getSelectedItem();

                this.selectedGroup = this.service.findRoute(selected);
                this.groupCombo.addActionListener(event -> {
                    String name = (String) this.groupCombo.getSelectedItem();

                    this.selectedGroup = this.service.findRoute(name);
                });
                groupsPanel.add(groupCombo, strings[72]);
                return;
            }
        }
        // Fallback combo with no entries; it gets the same listener, and the initial lookup uses a
        // null name.
        groupCombo = new JComboBox<>();
        String selected = (String) groupCombo.getSelectedItem();

        selectedGroup = service.findRoute(selected);
        groupCombo.addActionListener(event -> {
            String name = (String) groupCombo.getSelectedItem();

            selectedGroup = service.findRoute(name);
        });
        groupsPanel.add(groupCombo, strings[72]);
    }

    private void refreshItemCombo() {
        String[] flags = RuntimeFlags.getFlags();
        List<SceneNode3> itemList = this.service.getNodes();
        String[] items = null;

        if (itemList != null) {
            items = new String[itemList.size()];
            for (int i = 0; (flags == null && i == 0) || i < itemList.size(); i++) {
                items[i] = itemList.get(i).getName();
            }
        }
        if ((items != null) && (items.length > 0)) {
            itemCombo = new JComboBox<>(items);
            if (flags != null) {
                groupsPanel.add(itemCombo, strings[18]);
                // Any change of item reloads the name field, the position fields and the point
                // list from the newly chosen item.
                itemCombo.addActionListener(event -> {
                    String[] currentFlags = RuntimeFlags.getFlags();
                    List<MapObject> points;
                    String[] pointNames;

                    SceneNode3 item = findComboItem();

                    nameField.setText(item != null ? item.getName() : "");
                    geom.Matrix42 matrix = item != null ? item.getTransform() : null;
                    Options2 options = AppContext4.getInstance().getOptions();

                    // An item without a transform keeps the previous position; the fields are
                    // blanked only when no item is found.
                    if (matrix != null) {
                        position = options.toDisplayPoint(matrix.getM03(),
                                matrix.getM13(), matrix.getM23(),
                                true);
                    }
                    xField.setText(item != null ? ("" + TimeUtil.truncateToThousandths(position.x)) : "");
                    yField.setText(item != null ? ("" + TimeUtil.truncateToThousandths(position.y)) : "");
                    zField.setText(item != null ? ("" + TimeUtil.truncateToThousandths(position.z)) : "");

                    points = item != null ? item.getPoints() : null;
                    pointNames = new String[0];
                    // Clearing first drops names from the previous item before the new ones are
                    // added.
                    itemsByName.clear();
                    if (points != null) {
                        pointNames = new String[points.size()];
                        for (int i = 0; (currentFlags == null && i == 0) || i < points.size(); i++) {
                            final MapObject point = points.get(i);

                            pointNames[i] = point.getName();
                            itemsByName.put(point.getName(), point);
                        }
                    }
                    // Replacing the model discards the previous point selection.
                    pointCombo.setModel(new DefaultComboBoxModel<>(pointNames));
                });
                return;
            }
        }
        itemCombo = new JComboBox<>();
        groupsPanel.add(itemCombo, strings[18]);
        // Same listener as in the flagged branch above, attached to the empty fallback combo.
        itemCombo.addActionListener(event -> {
            String[] currentFlags = RuntimeFlags.getFlags();
            List<MapObject> points;
            String[] pointNames;

            SceneNode3 item = findComboItem();

            nameField.setText(item != null ? item.getName() : "");
            geom.Matrix42 matrix = item != null ? item.getTransform() : null;
            Options2 options = AppContext4.getInstance().getOptions();

            if (matrix != null) {
                position = options.toDisplayPoint(matrix.getM03(),
                        matrix.getM13(), matrix.getM23(),
                        true);
            }
            xField.setText(item != null ? ("" + TimeUtil.truncateToThousandths(position.x)) : "");
            yField.setText(item != null ? ("" + TimeUtil.truncateToThousandths(position.y)) : "");
            zField.setText(item != null ? ("" + TimeUtil.truncateToThousandths(position.z)) : "");

            points = item != null ? item.getPoints() : null;
            pointNames = new String[0];
            itemsByName.clear();
            if (points != null) {
                pointNames = new String[points.size()];
                for (int i = 0; (currentFlags == null && i == 0) || i < points.size(); i++) {
                    final MapObject point = points.get(i);

                    pointNames[i] = point.getName();
                    itemsByName.put(point.getName(), point);
                }
            }
            pointCombo.setModel(new DefaultComboBoxModel<>(pointNames));
        });
    }

    public String buildDescription() {
        // Text is built from fixed table entries in a fixed order; entry 30 is wrapped between
        // entries 17 and 34 when it is not null.
        String description = strings[30];
        String info = strings[65] + strings[54];

        if (description != null) {
            info+= strings[17] + description + strings[34];
        }
        info+= strings[81];
        info+= strings[42];
        info+= strings[76];
        info+= strings[31];
        info+= strings[0];
        info+= strings[9];
        info+= strings[82];
        // Entry 8 is appended four times, between sections of the text.
        info+= strings[8];
        info+= strings[77];
        info+= strings[70];
        info+= strings[41];
        info+= strings[8];
        info+= strings[62];
        info+= strings[78];
        info+= strings[35];
        info+= strings[8];
        info+= strings[7];
        info+= strings[14];
        info+= strings[8];
        info+= strings[22];
        info+= strings[59];
        return info;
    }

    /**
     * Resets every node the service lists to an identity transform with its own settings; unlike
     * the reset button, it does not notify AppContext2.
     */
    public void updateItemTransforms() {
        String[] flags = RuntimeFlags.getFlags();
        List<SceneNode3> itemList = service.getNodes();

        for (int i = 0; (flags == null && i == 0) || i < itemList.size(); i++) {
            SceneNode3 item = itemList.get(i);

            Settings3 analyticsSet = service.findSettings(item.getSettingsKey());
            Matrix4 identity = new Matrix4();

            identity.setIdentity();
            item.applyTransform(identity, analyticsSet,
                    true, true, true);
        }
    }

    private void refreshItemModel() {
        List<SceneNode3> itemList = service.getNodes();
        String[] flags = RuntimeFlags.getFlags();
        String[] items = null;

        if (itemList != null) {
            items = new String[itemList.size()];
            for (int i = 0; (flags == null && i == 0) || i < itemList.size(); i++) {
                items[i] = itemList.get(i).getName();
            }
        }
        // The selection is kept by name across the rebuild. If the old name is gone, the new
        // DefaultComboBoxModel keeps its first entry selected, because a non-editable JComboBox
        // ignores a value it does not list.
        String selected = (String) itemCombo.getSelectedItem();

        itemCombo.setModel(new DefaultComboBoxModel<>(items));
        itemCombo.setSelectedItem(selected);
    }

    private void refreshGroupModel() {
        String[] flags = RuntimeFlags.getFlags();
        List<Route> actionGroups = service.getRoutes();
        String[] actions = null;

        if (actionGroups != null) {
            actions = new String[actionGroups.size()];
            for (int i = 0; (flags == null && i == 0) || i < actionGroups.size(); i++) {
                actions[i] = actionGroups.get(i).getName();
            }
        }
        // The same selection-keeping step as in refreshItemModel, for routes.
        String selected = (String) groupCombo.getSelectedItem();

        groupCombo.setModel(new DefaultComboBoxModel<>(actions));
        groupCombo.setSelectedItem(selected);
    }

    @Override
    public void onSave(final DialogEvent event) {
        ChoiceSource eventSource = (ChoiceSource) event.getProperty(strings[50]);
        final Node7 node = (Node7) event.getProperty(strings[75]);

        // Compares by identity, so the fields reload only when the saved node is the very instance
        // selected here.
        if (getSelectedItem() == node) {
            geom.Matrix42 matrix = getSelectedItem().getMatrix();

            // Reloads the position from the item's matrix translation; offset and its labels are
            // left as they were.
            position = AppContext4.getInstance().getOptions().toDisplayPoint(matrix.getM03(),
                    matrix.getM13(), matrix.getM23(), true);
            xField.setText("" + TimeUtil.truncateToThousandths(position.x));
            yField.setText("" + TimeUtil.truncateToThousandths(position.y));
            zField.setText("" + TimeUtil.truncateToThousandths(position.z));
        }
    }

    @Override
    public void onStart(final DialogEvent event) {
    }

    @Override
    public void onStop(final DialogEvent event) {
    }

    @Override
    public void onPause(final DialogEvent event) {
    }

    @Override
    public void onResume(final DialogEvent event) {
    }

    @Override
    public void onLoad(final DialogEvent event) {
    }

    @Override
    public void onClose(final DialogEvent event) {
    }

    @Override
    public void onOpen(final DialogEvent event) {
    }

    @Override
    public void onSelect(final DialogEvent event) {
    }

    @Override
    public void onDeselect(final DialogEvent event) {
    }

    @Override
    public void onChange(final DialogEvent event) {
    }

    @Override
    public void onAdd(final DialogEvent event) {
    }

    @Override
    public void onRemove(final DialogEvent event) {
        // A removed route changes the route list, so the route combo is rebuilt.
        refreshGroupModel();
    }

    @Override
    public void onRename(final DialogEvent event) {
    }

    @Override
    public void onMove(final DialogEvent event) {
        // A moved route changes the route list order, so the route combo is rebuilt.
        refreshGroupModel();
    }

    @Override
    public void onExpand(final DialogEvent event) {
        // Expanding can change the listed items, so the item combo is rebuilt.
        refreshItemModel();
    }

    @Override
    public void onCollapse(final DialogEvent event) {
    }

    @Override
    public void onSort(final DialogEvent event) {
        // Sorting reorders the items, so the item combo is rebuilt.
        refreshItemModel();
    }

    @Override
    public void onFilter(final DialogEvent event) {
    }

    @Override
    public void onRefresh(final DialogEvent event) {
    }

    @Override
    public void onReset(final DialogEvent event) {
    }

    @Override
    public void onValidate(final DialogEvent event) {
    }

    @Override
    public void onError(final DialogEvent event) {
    }

    @Override
    public void onNodeInserted(final TreeEvent event) {
    }

    @Override
    public void onNodeRemoved(final TreeEvent event) {
    }

    @Override
    public void onSelectionChanged(final TreeEvent event) {
    }

    @Override
    public void onStructureChanged(final TreeEvent event) {
    }

    @Override
    public void onNodeUpdated(final TreeEvent event) {
    }

    @Override
    public void onNodeMoved(final TreeEvent event) {
        // The event carries the new group origin as a DoublePoint3 under a table key.
        originOffset = (DoublePoint3) event.getProperty(strings[45]);
        // The fields show the new origin plus the unchanged offset, so the node keeps its place
        // relative to the group; for example origin x 10 with offset 3 shows 13.
        xField.setText("" + TimeUtil.truncateToThousandths(originOffset.x + offset.x));
        yField.setText("" + TimeUtil.truncateToThousandths(originOffset.y + offset.y));
        zField.setText("" + TimeUtil.truncateToThousandths(originOffset.z + offset.z));
    }

    @Override
    public void onItemEvent(ContextHolder holder) {
        String[] flags = RuntimeFlags.getFlags();
        switch (holder.getHandler()) {
            case SPECIFIC_DATA_MODIFIED: {
                Node7 node = holder.getTarget();
                List<MapObject> points = null;

                // Points are read only when the modified node is the selected item; for any other
                // node points stays null and the point combo is emptied below.
                if (node != null) {
                    if (getSelectedItem() == node) {
                        points = getSelectedItem().getPoints();
                    }
                }
                String[] pointNames = new String[0];

                // Clearing drops stale names before the rebuilt list is mapped.
                itemsByName.clear();
                if (points != null) {
                    pointNames = new String[points.size()];

                    for (int i = 0; (flags == null && i == 0) || i < points.size(); i++) {
                        MapObject point = points.get(i);

                        pointNames[i] = point.getName();
                        itemsByName.put(point.getName(), point);
                    }
                }
                // Replacing the model discards the previous point selection.
                pointCombo.setModel(new DefaultComboBoxModel<>(pointNames));
                break;
            }
        }
    }
}
