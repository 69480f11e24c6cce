/*
 * Swing dialog that edits a 3D transform (position, offset, origin, scale, import and export
 * formats) and applies it to a scene node. The constructor records the target's state as both the
 * current and the saved snapshot, then builds the panels and buttons. A commit passes the matrix
 * from buildResult, together with the current snapshot, to the target's apply and then reads the
 * snapshot back; resetToSaved applies an identity matrix with the saved snapshot instead. FREE
 * mode gives a modeless window with extra apply and revert buttons, while the other modes are
 * modal, make the position read-only and force unit conversion for scale. The status field starts
 * at 2 and becomes 0 once a commit or OK runs.
 */
package unnamed;

import geom.ClickEvent;
import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * matches() answers true only while this dialog is the active window, so key handling through
 * KeyMatcher is tied to focus.
 */
public class TransformDialog extends JDialog implements KeyMatcher {
   
   private static final long serialVersionUID = -2448291289378697311L;

//** Static Fields
   
   private static final String defaultLabel;

//** Instance Fields
   
   private MapPanel vectorInput;
   /**
    * Chooses relative offsets; when it is selected, a commit also reloads the position display
    * after the node has moved.
    */
   private JRadioButton relativeRadio;
   private JTextField xField;
   private JTextField yField;
   private JTextField zField;
   private JLabel xLabel;
   private JLabel yLabel;
   private JLabel zLabel;
   private JTextField originXField;
   private JTextField originYField;
   private JTextField originZField;
   private JRadioButton absoluteRadio;
   private JRadioButton perAxisRadio;
   private JRadioButton convertRadio;
   private JTextField ratioField;
   private JTextField yScaleField;
   private JTextField zScaleField;
   private JLabel ratioLabel;
   private JLabel yScaleLabel;
   private JLabel zScaleLabel;
   /**
    * In EXPORT mode this combo is disabled; in IMPORT mode the import combo below is disabled
    * instead.
    */
   private JComboBox<OutputFormat> exportCombo;
   private JComboBox<OutputFormat> importCombo;
   private JComboBox<LengthUnit> fromUnitCombo;
   private JComboBox<LengthUnit> toUnitCombo;
   /**
    * Starts at 2 and is set to 0 by commit, markSaved and the OK button; nothing here sets it back
    * to 2, so 0 sticks once reached.
    */
   private int status;
   /**
    * Only stored and returned by its accessors; nothing in this class reads it.
    */
   private Item2 calibration;
   private JLabel fromUnitLabel;
   private JLabel toUnitLabel;
   /**
    * May stay null; commit and resetToSaved then skip the apply calls, and both snapshots stay
    * null.
    */
   private SceneNode3 target;
   /**
    * Snapshot handed to every apply call and refreshed from the target after a commit.
    */
   private Settings3 currentSnapshot;
   /**
    * Snapshot that resetToSaved restores; markSaved moves currentSnapshot into it.
    */
   private Settings3 savedSnapshot;
   private Campaign source;
   private DialogMode mode;
   /**
    * Runs okAndClose, which reverts to the saved snapshot before disposing, so Escape discards
    * changes that were applied but not saved.
    */
   ActionListener escapeAction;
   private JButton applyButton;
   private JButton okButton;
   /**
    * Filled by the static initializer; its entries serve as message keys, MigLayout constraints
    * and icon names.
    */
   private static final String[] strings;

//** Constructors

   public TransformDialog(Window owner, SceneNode3 target, Campaign source, DialogMode mode) {
      // FREE mode is modeless so the scene stays usable; every other mode blocks input to the
      // application's other windows until the dialog closes.
      super(owner, mode == DialogMode.FREE ? Dialog.ModalityType.MODELESS : Dialog.ModalityType.APPLICATION_MODAL);
      // Stays 2 unless a commit or OK runs, which lets a caller tell that the dialog closed
      // without applying anything.
      this.status = 2;
      this.escapeAction = (event) -> {
         this.okAndClose();
      };
      int[] flags = DialogMode.ordinals();
      this.mode = mode;
      if (this.mode == DialogMode.FREE) {
         this.setType(Window.Type.UTILITY);
      }

      this.source = source;
      if (target != null) {
         this.target = target;
         // Both snapshots start from the state at opening, so a revert before any commit returns
         // the node to that state.
         this.currentSnapshot = this.target.getCurrentState();
         this.savedSnapshot = this.target.getCurrentState();
      }

      // Key code 27 is Escape, and condition 2 is WHEN_IN_FOCUSED_WINDOW, so the key works from
      // any component in the dialog.
      KeyStroke key = KeyStroke.getKeyStroke(27, 0);
      this.rootPane.registerKeyboardAction(this.escapeAction, key, 2);
      // The name prefix is used only when there is a target and it has a name; otherwise the title
      // is just the formatted message.
      String title = this.target != null && this.target.getName() != null ? this.target.getName() + strings[53] : "";
      this.setTitle(title + Message.format(strings[2]));
      this.setResizable(false);
      // Value 2 is DISPOSE_ON_CLOSE; the extra window listener handles the close itself.
      this.setDefaultCloseOperation(2);
      this.addWindowListener(new QuitOnCloseListener(this));
      JPanel panel = new JPanel();
      this.getContentPane().setLayout(new BorderLayout());
      panel.setBorder(new EmptyBorder(5, 5, 5, 5));
      this.getContentPane().add(panel, strings[73]);
      // The order of the panels matters: the offset panel creates relativeRadio and the axis
      // labels, which updateFieldStates reads when the scale panel calls it in the non-FREE modes.
      panel.setLayout(new MigLayout("", strings[76], strings[46]));
      panel.add(this.createPositionPanel(), strings[65]);
      panel.add(this.createOffsetPanel(), strings[10]);
      panel.add(this.createOriginPanel(), strings[77]);
      panel.add(this.createScalePanel(), strings[42]);
      panel.add(this.createFormatPanel(), strings[89]);
      JPanel buttons = this.createButtonPanel();
      this.getContentPane().add(buttons, strings[50]);
      // Runs only after all panels exist, because it touches widgets from both the offset and the
      // scale panels.
      this.updateFieldStates();
      this.pack();
      if (flags != null) {
         RuntimeFlags.setFlag(!RuntimeFlags.isFlag());
      }

   }

//** Private Methods
   
   private JPanel createFormatPanel() {
      JPanel panel = new JPanel();
      int[] flags = DialogMode.ordinals();
      JLabel title = new JLabel(strings[88]);
      title.setOpaque(true);
      panel.setBorder(new LabelBorder(title, panel, BorderFactory.createEtchedBorder()));
      panel.setLayout(new MigLayout("", strings[83], strings[26]));
      panel.add(new JLabel(Message.format(strings[7])), strings[3]);
      // A combo is locked when the mode fixes its direction: EXPORT locks export and IMPORT locks
      // import.
      boolean exportFixed = this.mode == DialogMode.EXPORT;
      boolean importFixed = this.mode == DialogMode.IMPORT;
      this.exportCombo = FormatRegistry.createCombo();
      this.exportCombo.setEnabled(!exportFixed);
      panel.add(this.exportCombo, strings[63]);
      panel.add(new JLabel(Message.format(strings[90])), strings[81]);
      this.importCombo = FormatRegistry.createCombo();
      this.importCombo.setEnabled(!importFixed);
      panel.add(this.importCombo, strings[56]);
      // source must be non-null here; its default format preselects both combos.
      OutputFormat defaultFormat = this.source.getDefaultFormat();
      if (defaultFormat != null) {
         this.setExportFormat(defaultFormat);
         this.setImportFormat(defaultFormat);
         if (flags == null) {
            return panel;
         }
      }

      // Without a source default format, both combos end up disabled.
      this.exportCombo.setEnabled(false);
      this.importCombo.setEnabled(false);
      return panel;
   }

   private JPanel createButtonPanel() {
      JPanel panel = new JPanel();
      panel.setLayout(new MigLayout("", strings[31], strings[66]));
      JButton cancelButton;
      // FREE mode uses a different label and no icon for the left button.
      if (this.mode == DialogMode.FREE) {
         cancelButton = new JButton(Message.format(strings[79]));
      } else {
         cancelButton = new JButton(Message.format(strings[32]));
         cancelButton.setIcon(IconLoader.load(strings[67], strings[70], 16));
      }

      // Despite being the left-hand button, it reverts through okAndClose and then disposes,
      // keeping status at its current value.
      cancelButton.addActionListener((event) -> {
         this.okAndClose();
      });
      panel.add(cancelButton, strings[75]);
      this.applyButton = new JButton(Message.format(strings[22]));
      this.applyButton.setIcon(IconLoader.load(strings[35], strings[72], 16));
      // Restores the saved snapshot; it is shown only in FREE mode and is enabled only after an
      // apply-only commit.
      this.applyButton.addActionListener((event) -> {
         this.resetToSaved();
      });
      this.applyButton.setVisible(this.mode == DialogMode.FREE);
      panel.add(this.applyButton, strings[47]);
      JButton applyTrnButton = new JButton(Message.format(strings[78]));
      applyTrnButton.setIcon(IconLoader.load(strings[35], strings[80], 24));
      // Commits with applyOnly true, so the node changes but the saved snapshot does not, and the
      // dialog stays open.
      applyTrnButton.addActionListener((event) -> {
         this.applyChanges();
      });
      panel.add(applyTrnButton, strings[43]);
      applyTrnButton.setVisible(this.mode == DialogMode.FREE);
      String okText = this.mode == DialogMode.FREE ? strings[40] : strings[57];
      this.okButton = new JButton(Message.format(okText));
      this.okButton.setIcon(IconLoader.load(strings[35], strings[29], 16));
      // Sets status to 0 before anything else, so the OK path reports success even if the apply
      // below throws.
      this.okButton.addActionListener((event) -> {
         try {
            this.status = 0;
            if (this.mode == DialogMode.FREE && this.target != null) {
               // In FREE mode, applies an identity matrix with the current snapshot, passing false
               // in the last argument as a final commit does.
               this.target.apply(Transforms.identity(), this.currentSnapshot, false, true, false);
            }
         } catch (Exception exception) {
            System.err.println(exception.getMessage());
         }

         // Runs whether or not the apply threw, because the exception is caught and only printed.
         this.dispose();
      });
      panel.add(this.okButton, strings[69]);
      // Enter anywhere in the dialog triggers OK.
      this.getRootPane().setDefaultButton(this.okButton);
      // Both buttons start disabled; outside FREE mode only the hidden apply button is toggled, so
      // OK stays enabled.
      this.setButtonsEnabled(false);
      return panel;
   }

   private JPanel createPositionPanel() {
      JPanel panel = new JPanel();
      String key = strings[52];
      JLabel title = new JLabel(Message.format(key));
      title.setOpaque(true);
      panel.setToolTipText(Message.format(key + strings[91]));
      panel.setLayout(new MigLayout(strings[87], strings[18], strings[16]));
      // Only FREE mode lets the user edit the position; the other modes show it read-only.
      EditMode editMode = this.mode == DialogMode.FREE ? EditMode.ENABLED : EditMode.READ_ONLY;
      this.vectorInput = new MapPanel(new Message(key), true, PropertyType.POSITION3, editMode, null);
      // Fills the map panel before it is added, so it never appears empty.
      this.loadPosition();
      panel.add(this.vectorInput, strings[54]);
      return panel;
   }

   private void loadPosition() {
      int[] flags = DialogMode.ordinals();
      // Outside FREE mode the panel shows a freshly constructed point instead of the target's
      // position.
      if (this.mode != DialogMode.FREE) {
         this.vectorInput.setPoint((ClickEvent) new DoublePoint3());
         if (flags == null) {
            return;
         }
      }

      // Takes the root position of the target, or a new point when there is no target, and
      // converts it through source.toPoint against the current scene root.
      DoublePoint3 point = this.target == null ? new DoublePoint3() : this.target.getRoot().getPosition();
      point = this.source.toPoint(point.x, point.y, point.z, SceneContext.current().getRoot());
      this.vectorInput.setPoint((ClickEvent) point);
   }

   private JPanel createOffsetPanel() {
      JPanel panel = new JPanel();
      JLabel title = new JLabel(Message.format(strings[34]));
      title.setOpaque(true);
      panel.setBorder(new LabelBorder(title, panel, BorderFactory.createEtchedBorder()));
      panel.setLayout(new MigLayout("", strings[21], strings[1]));
      // This local radio shadows the absoluteRadio field, which belongs to the scale panel; only
      // the group below ties it to relativeRadio.
      JRadioButton absoluteRadio = new JRadioButton(Message.format(strings[60]));
      absoluteRadio.addActionListener((event) -> {
         this.updateFieldStates();
      });
      ButtonGroup buttonGroup = new ButtonGroup();
      buttonGroup.add(absoluteRadio);
      // Absolute is the default, so offsets start out absolute until relative is chosen.
      absoluteRadio.setSelected(true);
      panel.add(absoluteRadio, strings[41]);
      this.relativeRadio = new JRadioButton(Message.format(strings[23]));
      this.relativeRadio.addActionListener((event) -> {
         this.updateFieldStates();
      });
      // Relative offsets can be chosen only in FREE mode.
      this.relativeRadio.setEnabled(this.mode == DialogMode.FREE);
      buttonGroup.add(this.relativeRadio);
      this.relativeRadio.setSelected(false);
      panel.add(this.relativeRadio, strings[45]);
      // The axis labels start empty; updateFieldStates sets their text.
      this.xLabel = new JLabel("");
      panel.add(this.xLabel, strings[81]);
      this.xField = new JTextField("");
      panel.add(this.xField, strings[37]);
      this.yLabel = new JLabel("");
      panel.add(this.yLabel, strings[15]);
      this.yField = new JTextField("");
      panel.add(this.yField, strings[13]);
      this.zLabel = new JLabel("");
      panel.add(this.zLabel, strings[49]);
      this.zField = new JTextField("");
      panel.add(this.zField, strings[33]);
      return panel;
   }

   private JPanel createOriginPanel() {
      JPanel panel = new JPanel();
      JLabel title = new JLabel(Message.format(strings[24]));
      title.setOpaque(true);
      panel.setBorder(new LabelBorder(title, panel, BorderFactory.createEtchedBorder()));
      panel.setLayout(new MigLayout("", strings[36], strings[1]));
      JLabel headerLabel = new JLabel(Message.format(strings[59]));
      // Alignment 0 is SwingConstants.CENTER.
      headerLabel.setHorizontalAlignment(0);
      panel.add(headerLabel, strings[28]);
      JLabel unitLabel = new JLabel(strings[5]);
      unitLabel.setHorizontalAlignment(0);
      panel.add(unitLabel, strings[44]);
      panel.add(new JLabel(""), strings[17]);
      this.originXField = new JTextField();
      this.originXField.setText("");
      panel.add(this.originXField, strings[25]);
      panel.add(new JLabel(""), strings[51]);
      this.originYField = new JTextField();
      this.originYField.setText("");
      panel.add(this.originYField, strings[62]);
      panel.add(new JLabel(""), strings[82]);
      this.originZField = new JTextField();
      this.originZField.setText("");
      panel.add(this.originZField, strings[55]);
      // EXPORT disables the whole origin panel, title included, so the origin fields cannot be
      // edited.
      if (this.mode == DialogMode.EXPORT) {
         title.setEnabled(false);
         SwingHelper.setEnabledRecursive(panel, false);
      }

      return panel;
   }

   private JPanel createScalePanel() {
      JPanel panel = new JPanel();
      JLabel title = new JLabel(Message.format(strings[9]));
      title.setOpaque(true);
      panel.setBorder(new LabelBorder(title, panel, BorderFactory.createEtchedBorder()));
      panel.setLayout(new MigLayout("", strings[64], strings[11]));
      ButtonGroup buttonGroup = new ButtonGroup();
      this.absoluteRadio = new JRadioButton(Message.format(strings[61]));
      this.absoluteRadio.addActionListener((event) -> {
         this.updateFieldStates();
      });
      // Uniform scale is the default: computeScale then copies the ratio to all three axes.
      this.absoluteRadio.setSelected(true);
      panel.add(this.absoluteRadio, strings[6]);
      buttonGroup.add(this.absoluteRadio);
      this.perAxisRadio = new JRadioButton(Message.format(strings[48]));
      this.perAxisRadio.addActionListener((event) -> {
         this.updateFieldStates();
      });
      panel.add(this.perAxisRadio, strings[58]);
      buttonGroup.add(this.perAxisRadio);
      this.convertRadio = new JRadioButton(Message.format(strings[74]));
      this.convertRadio.addActionListener((event) -> {
         this.updateFieldStates();
      });
      // All three radios share one group, so exactly one scale mode is selected at a time.
      panel.add(this.convertRadio, strings[58]);
      buttonGroup.add(this.convertRadio);
      this.ratioLabel = new JLabel(Message.format(strings[0], ""));
      panel.add(this.ratioLabel, strings[8]);
      this.ratioField = new JTextField(strings[85]);
      panel.add(this.ratioField, strings[27]);
      this.yScaleLabel = new JLabel(Message.format(strings[12], ""));
      panel.add(this.yScaleLabel, strings[71]);
      this.yScaleField = new JTextField(strings[38]);
      panel.add(this.yScaleField, strings[20]);
      this.zScaleLabel = new JLabel(Message.format(strings[12], ""));
      panel.add(this.zScaleLabel, strings[86]);
      this.zScaleField = new JTextField(strings[38]);
      panel.add(this.zScaleField, strings[68]);
      this.fromUnitLabel = new JLabel(Message.format(strings[14]));
      panel.add(this.fromUnitLabel, strings[19]);
      this.fromUnitCombo = new JComboBox<>();
      // Both unit combos list every LengthUnit value and start on METRE, which makes the converted
      // ratio start at 1.0.
      this.fromUnitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
      this.fromUnitCombo.setSelectedItem(LengthUnit.METRE);
      // Changing either unit recomputes the ratio field straight away.
      this.fromUnitCombo.addActionListener((event) -> {
         this.updateConvertedValue();
      });
      panel.add(this.fromUnitCombo, strings[4]);
      this.toUnitLabel = new JLabel(Message.format(strings[39]));
      panel.add(this.toUnitLabel, strings[84]);
      this.toUnitCombo = new JComboBox<>();
      this.toUnitCombo.setModel(new DefaultComboBoxModel<>(LengthUnit.values()));
      this.toUnitCombo.setSelectedItem(LengthUnit.METRE);
      this.toUnitCombo.addActionListener((event) -> {
         this.updateConvertedValue();
      });
      // EXPORT locks the source unit and IMPORT locks the target unit, leaving only the other side
      // choosable.
      this.fromUnitLabel.setEnabled(this.mode != DialogMode.EXPORT);
      this.fromUnitCombo.setEnabled(this.mode != DialogMode.EXPORT);
      this.toUnitLabel.setEnabled(this.mode != DialogMode.IMPORT);
      this.toUnitCombo.setEnabled(this.mode != DialogMode.IMPORT);
      panel.add(this.toUnitCombo, strings[30]);
      if (this.mode != DialogMode.FREE) {
         this.absoluteRadio.setEnabled(false);
         this.perAxisRadio.setEnabled(false);
         // setSelected does not fire the radio's action listener, so updateFieldStates is called
         // by hand to hide and show the right fields.
         this.convertRadio.setSelected(true);
         this.updateFieldStates();
      }

      return panel;
   }

   private void updateConvertedValue() {
      LengthUnit from = (LengthUnit)this.fromUnitCombo.getSelectedItem();
      LengthUnit to = (LengthUnit)this.toUnitCombo.getSelectedItem();
      // Converts one unit of the source into the target unit; that factor becomes the ratio. With
      // METRE on both sides it is 1.0, written as "1.0".
      Measurement converted = new Measurement<>(from, 1.0).convertTo(to);
      this.ratioField.setText(Double.toString(converted.doubleValue()));
   }

   private void updateFieldStates() {
      int[] flags = DialogMode.ordinals();
      boolean relativeChecked = this.relativeRadio.isSelected();
      String formatString = relativeChecked ? "" : "";
      this.xLabel.setText(formatString + "");
      this.yLabel.setText(formatString + "");
      this.zLabel.setText(formatString + "");
      boolean perAxisChecked = this.perAxisRadio.isSelected();
      boolean convertChecked = this.convertRadio.isSelected();
      // In convert mode the ratio comes from the units, so its field and label are disabled.
      this.ratioField.setEnabled(!convertChecked);
      this.ratioLabel.setEnabled(!convertChecked);
      // The Y and Z scale fields are shown only for per-axis scaling; otherwise the ratio applies
      // to all axes.
      this.yScaleField.setVisible(perAxisChecked);
      this.yScaleLabel.setVisible(perAxisChecked);
      this.zScaleField.setVisible(perAxisChecked);
      this.zScaleLabel.setVisible(perAxisChecked);
      this.fromUnitLabel.setVisible(convertChecked);
      this.fromUnitCombo.setVisible(convertChecked);
      this.toUnitLabel.setVisible(convertChecked);
      this.toUnitCombo.setVisible(convertChecked);
      // Re-derives the ratio whenever convert mode is on, so switching into it overwrites any
      // typed ratio.
      if (convertChecked) {
         this.updateConvertedValue();
      }

      if (!perAxisChecked) {
         this.ratioLabel.setText(Message.format(strings[12], ""));
         if (flags == null) {
            return;
         }
      }

      this.ratioLabel.setText(Message.format(strings[12], ""));
   }

   @Override
   public void setVisible(boolean visible) {
      int[] flags = DialogMode.ordinals();
      // On show, the dialog registers with AppContext3 and is centered on the main window; on hide
      // it unregisters before the superclass hides it.
      if (visible) {
         AppContext3.getInstance().register(this);
         this.setLocationRelativeTo(AppContext3.getInstance().getMainWindow());
         if (flags != null) {
            AppContext3.getInstance().unregister(this);
         }
      } else {
         AppContext3.getInstance().unregister(this);
      }

      super.setVisible(visible);
   }

   /**
    * Returns the same field as getResult.
    */
   public int getStatus() {
      return this.status;
   }

   protected void applyChanges() {
      // Leaves the saved snapshot untouched, so resetToSaved can still undo this apply.
      this.commit(true);
   }

   protected void resetToSaved() {
      try {
         Matrix4 matrix = new Matrix4();

         try {
            // An identity matrix moves nothing; the saved snapshot alone brings the node back.
            matrix.setIdentity();
            if (this.target != null) {
               this.target.apply(matrix, this.savedSnapshot, false, true, true);
               // From here on, the next commit starts from the saved state.
               this.currentSnapshot = this.savedSnapshot;
            }
         } catch (Exception exception) {
            // wrapException returns the same exception, so this rethrow lands in the outer catch
            // and the buttons keep their enabled state.
            throw wrapException(exception);
         }

         this.setButtonsEnabled(false);
      } catch (Exception exception) {
         System.err.println(exception.getMessage());
      }

   }

   private void setButtonsEnabled(boolean enabled) {
      this.applyButton.setEnabled(enabled);
      // OK is toggled only in FREE mode; in the other modes it stays enabled.
      if (this.mode == DialogMode.FREE) {
         this.okButton.setEnabled(enabled);
      }

   }

   protected void okAndClose() {
      // Reverts to the saved snapshot before closing, so applied but unsaved changes are undone.
      this.resetToSaved();
      this.dispose();
   }

   protected void cancel() {
      // A final commit: it runs markSaved, then closes.
      this.commit(false);
      this.dispose();
   }

   private void commit(boolean applyOnly) {
      try {
         // Set before the target check, so even without a target the status becomes 0.
         this.status = 0;
         if (this.target == null) {
            return;
         }

         // Reads every field at this moment; text that cannot be parsed falls back to the defaults
         // in the getters.
         Matrix4 result = this.buildResult();

         try {
            this.target.apply(result, this.currentSnapshot, false, true, applyOnly);
            // The snapshot is read back after applying, so the next apply builds on the new state.
            this.currentSnapshot = this.target.getCurrentState();
            // After an apply-only commit, the revert and OK buttons become enabled; after a final
            // commit, markSaved disables them again.
            this.setButtonsEnabled(applyOnly);
            if (!applyOnly) {
               this.markSaved();
            }
         } catch (Exception exception) {
            throw wrapException(exception);
         }

         // A relative move changes the node's position, so the display is reloaded to show the new
         // absolute value.
         if (this.relativeRadio.isSelected()) {
            this.loadPosition();
         }
      } catch (Exception exception) {
         // Failures are only printed; the dialog stays open with the snapshots unchanged.
         System.err.println(exception.getMessage());
      }

   }

   protected void markSaved() {
      // After this, resetToSaved returns the node to the state just committed.
      this.savedSnapshot = this.currentSnapshot;
      this.status = 0;
      this.setButtonsEnabled(false);
   }

   protected Matrix4 buildResult() {
      boolean relative = this.relativeRadio.isSelected();
      DoublePoint3 input = this.getInputVector();
      DoubleVector3 offset = this.getOffset();
      DoubleVector3 origin = this.getOrigin();
      DoubleVector3 scale = this.computeScale();
      // The import format comes before the export format in the argument list.
      return TransformUtils.buildTransform(relative, input, offset, origin, scale, this.source, this.getImportFormat(), this.getExportFormat());
   }

   protected DoublePoint3 getInputVector() {
      return this.vectorInput.getPoint();
   }

   public void setOffset(DoubleVector3 offset) {
      // Writes each component with Double.toString, e.g. 1.5 becomes "1.5".
      this.xField.setText(Double.toString(offset.x));
      this.yField.setText(Double.toString(offset.y));
      this.zField.setText(Double.toString(offset.z));
   }

   public DoubleVector3 getOffset() {
      DoubleVector3 offset = new DoubleVector3();
      Double x = LengthUnit.parse(this.xField.getText());
      // A null parse result becomes 0, so that axis is not offset.
      offset.x = x == null ? (double)0.0F : x;
      Double y = LengthUnit.parse(this.yField.getText());
      offset.y = y == null ? (double)0.0F : y;
      Double z = LengthUnit.parse(this.zField.getText());
      offset.z = z == null ? (double)0.0F : z;
      return offset;
   }

   public void setOrigin(DoubleVector3 origin) {
      this.originXField.setText(Double.toString(origin.x));
      this.originYField.setText(Double.toString(origin.y));
      this.originZField.setText(Double.toString(origin.z));
   }

   public DoubleVector3 getOrigin() {
      DoubleVector3 origin = new DoubleVector3();
      int[] flags = DialogMode.ordinals();
      Double x = LengthUnit.parse(this.originXField.getText());
      // As in getOffset, a null parse result gives 0 on that axis.
      origin.x = x == null ? (double)0.0F : x;
      Double y = LengthUnit.parse(this.originYField.getText());
      origin.y = y == null ? (double)0.0F : y;
      Double z = LengthUnit.parse(this.originZField.getText());
      origin.z = z == null ? (double)0.0F : z;
      if (!RuntimeFlags.isFlag()) {
         DialogMode.setOrdinals(new int[3]);
      }

      return origin;
   }

   public OutputFormat getExportFormat() {
      return (OutputFormat)this.exportCombo.getSelectedItem();
   }

   public OutputFormat getImportFormat() {
      return (OutputFormat)this.importCombo.getSelectedItem();
   }

   public void setExportFormat(OutputFormat format) {
      this.exportCombo.setSelectedItem(format);
   }

   public void setImportFormat(OutputFormat format) {
      this.importCombo.setSelectedItem(format);
   }

   public LengthUnit getFromUnit() {
      return (LengthUnit)this.fromUnitCombo.getSelectedItem();
   }

   public LengthUnit getToUnit() {
      return (LengthUnit)this.toUnitCombo.getSelectedItem();
   }

   public void setFromUnit(LengthUnit unit) {
      this.fromUnitCombo.setSelectedItem(unit);
   }

   public void setToUnit(LengthUnit unit) {
      this.toUnitCombo.setSelectedItem(unit);
   }

   public LengthUnit getUnit() {
      // The single-unit accessors are aliases for the source unit.
      return this.getFromUnit();
   }

   public void setUnit(LengthUnit unit) {
      this.setFromUnit(unit);
   }

   public DoubleVector3 getScale() {
      return this.computeScale();
   }

   public void setScale(DoubleVector3 scale) {
      this.ratioField.setText(Double.toString(scale.x));
      this.yScaleField.setText(Double.toString(scale.y));
      this.zScaleField.setText(Double.toString(scale.z));
      // Per-axis mode is selected when any component differs: (2,2,2) leaves it off, while (2,3,2)
      // turns it on. The action listener does not fire, so field visibility is refreshed only when
      // updateFieldStates next runs.
      this.perAxisRadio.setSelected(scale.x != scale.y || scale.x != scale.z);
   }

   public Item2 getCalibration() {
      return this.calibration;
   }

   public void setCalibration(Item2 calibration) {
      this.calibration = calibration;
   }

   /** JOptionPane.OK_OPTION once the transform was applied, else JOptionPane.CANCEL_OPTION. */
   public int getResult() {
      return this.status;
   }

   private DoubleVector3 computeScale() {
      // A null parse result for the ratio gives 1, which leaves the size unchanged.
      Double x = LengthUnit.parse(this.ratioField.getText());
      if (x == null) {
         x = (double)1.0F;
      }

      // In uniform and convert modes Y and Z copy X, so a ratio of 2 gives (2,2,2) before
      // projection.
      Double y = !this.perAxisRadio.isSelected() ? x : LengthUnit.parse(this.yScaleField.getText());
      if (y == null) {
         y = (double)1.0F;
      }

      Double z = !this.perAxisRadio.isSelected() ? x : LengthUnit.parse(this.zScaleField.getText());
      if (z == null) {
         z = (double)1.0F;
      }

      ItemNode root = SceneContext.current().getRoot();
      // The raw factors are projected through ScaleConverter, using the current scene root and the
      // source, before they are used.
      DoubleVector3 scale = ScaleConverter.project(new DoubleVector3(x, y, z), root, this.source);
      // Taking absolute values keeps every factor non-negative, so a projected -2 becomes 2 and
      // scale alone never mirrors the node.
      scale.x = Math.abs(scale.x);
      scale.y = Math.abs(scale.y);
      scale.z = Math.abs(scale.z);
      return scale;
   }

   @Override
   public boolean matches(KeyEvent e) {
      // Depends only on the window being active, not on which key was pressed.
      return this.isActive();
   }

//** Static Methods
   
   private static Exception wrapException(Exception exception) {
      // Returns its argument unchanged, so callers rethrow the original exception.
      return exception;
   }

//** Static Initializer
   
   // Decodes the string table: two XOR-masked tables of length-prefixed chunks.
   static {
      // Sized for 92 entries; the highest index used in this class is 91.
      String[] decoded = new String[92];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      // The first table starts with chunk length 38 and key 127; index -1 makes the first
      // substring start at 0.
      int chunkLength = 38;
      int index = -1;
      int key = 127;
      boolean secondTable = false;

      while (!data.isEmpty()) { // the table is empty: the strings stay unset
         // The pre-increment skips the length character that comes before each later chunk.
         String chunk = data.substring(++index, index + chunkLength);
         char[] chars = chunk.toCharArray();
         int pos = 0;

         do {
            int mask;
            // The mask repeats every seven characters, and each character is XORed with key ^
            // mask.
            switch (pos % 7) {
               case 0:
                  mask = 60;
                  break;
               case 1:
                  mask = 60;
                  break;
               case 2:
                  mask = 18;
                  break;
               case 3:
                  mask = 99;
                  break;
               case 4:
                  mask = 123;
                  break;
               case 5:
                  mask = 90;
                  break;
               default:
                  mask = 11;
            }

            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
            pos++;
         } while (pos < chars.length);

         // Interning lets equal entries share one String instance.
         decoded[count++] = new String(chars).intern();
         // Right after each chunk, one character holds the next chunk's length.
         if ((index += chunkLength) < dataLength) {
            chunkLength = data.charAt(index);
            continue;
         }

         // After the second table the loop ends; after the first one it switches tables.
         if (secondTable) {
            break;
         }

         data = "";
         dataLength = data.length();
         // The second table has its own first chunk length (37) and key (86).
         chunkLength = 37;
         index = -1;
         key = 86;
         secondTable = true;
      }

      strings = decoded;
      // defaultLabel uses entry 12, the same key as the scale labels.
      defaultLabel = strings[12];
   }
}
