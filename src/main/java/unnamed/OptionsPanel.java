/*
 * Builds a Swing window for managing one node, `account`, on top of EntryManagerFrame. It has a
 * filter area listing the node's siblings, an extended section built only when a feature flag is
 * on, and a nine-column table of the node's constraints. The constructor hands setup to the
 * superclass, sets titled borders and then calls the inherited buildUi. buildOptionsPanel runs
 * populateItems before buildExtendedControls, because the extended section reads itemCombo's
 * selection and itemsByName. The name-keyed maps and many component fields are package-visible and
 * passed along with `this` to separate listener classes, and every label text comes from the
 * static `strings` table by index.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the frame and as the EntryProvider; the listener objects built below all receive this
 * instance, so the fields they may read are not private.
 */
public class OptionsPanel extends EntryManagerFrame implements EntryProvider {
	

	/**
	 * Sibling name to sibling node, filled by populateItems; when two siblings share a name, the
	 * later one replaces the earlier here while itemNames keeps both.
	 */
	HashMap<String, SceneNode4> itemsByName = new HashMap<String, SceneNode4>();
	/**
	 * Exposed through getEntryMap; nothing in this class puts entries into it.
	 */
	private HashMap<String, Animation> entriesByName = new HashMap<>();
	MeasureRow headerPanel = null;
	MeasureRow footerPanel = null;
	private List<SceneNode3> sourceList;
	
	JComboBox itemCombo;
	JComboBox targetCombo = null;
	private JTextField searchField;
	private JComboBox modeCombo;
	private JComboBox kindCombo;
	JTextField nameField2;
	private String[] itemNames;
	JComboBox firstChoiceCombo;
	JComboBox secondChoiceCombo;
	/**
	 * Name to object maps for the two choice combos; both are filled while buildExtendedControls
	 * builds its lists, and duplicate names keep only the last object.
	 */
	HashMap<String, MapObject> firstByName = new HashMap<>();
	HashMap<String, MapObject> secondByName = new HashMap<>();
	JComboBox leftCombo;
	JComboBox rightCombo;
	CheckRow firstRule;
	CheckRow secondRule;
	CheckRow thirdRule;
	CheckRow fourthRule;
	CheckRow fifthRule;
	CheckRow sixthRule;
	JButton editButton = null;
	JComboBox extendedCombo = null;
	MeasureRow buttonPanel2 = null;
	MeasureRow tablePanel2 = null;
	private EntryManagerFrame innerPanel = null;
	JTextField valueField = null;
	JCheckBox enableCheck;
	JButton importButton;
	JButton exportButton;
	JLabel statusLabel;
	JLabel countLabel;
	JCheckBox includeCheck;
	JRadioButton secondRadio = null;
	JPanel filterPanel;
	private JCheckBox toggleCheck;
	JPanel extendedPanel;
	EntryManagerFrame extendedDialog;
	JCheckBox autoCheck;

	/**
	 * Positional table of UI texts, with 74 slots; each use below picks a text by its index into
	 * this array.
	 */
	private static final String[] strings;


	// decodes the string table in two stages, each chunk prefixed by its length
	static {
		// Sized for 74 texts; count advances once per decoded chunk.
		String[] decoded = new String[74];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Length of the first chunk; after that, each chunk's length is read from the character
		// that follows the previous chunk.
		int chunkLength = 6;
		int pos = -1;
		int stageKey = 18;
		boolean lastStage = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			// pos starts at -1, so the first increment puts it at 0; later the increment steps
			// past the length character.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				// The mask cycles through seven values by position within the chunk, so j = 8
				// reuses the mask of j = 1.
				switch (j % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 3;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 120;
						break;
					case 4:
						mask = 32;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 101;
						break;
				}
				// Each character is XORed with the current stage key combined with the positional
				// mask, so the same chunk decodes differently in the second stage.
				chars[j] = (char) (chars[j] ^ (stageKey ^ mask));
				j++;
			} while (j < chars.length);
			// Interned so equal texts share a single instance.
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// Worked trace: a first chunk of length 6 spans positions 0 to 5, pos becomes 6, the
			// character at 6 gives the next length, and the next pass starts reading at 7.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// The second stage ends the loop once its data runs out; the first stage instead
			// switches to new data, a new initial length and a new key.
			if (lastStage)
				break;
			data = "";
			dataLength = data.length();
			chunkLength = 20;
			pos = -1;
			stageKey = 96;
			lastStage = true;
		}
		strings = decoded;
	}

	/**
	 * Schedules NoOpRunnable2 on the Swing event thread instead of running it on the calling
	 * thread.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new NoOpRunnable2());
	}

	@Override
	public HashMap<String, SceneNode4> getAccountsByName() {
		return itemsByName;
	}


	public HashMap<String, Animation> getEntryMap() {
		return entriesByName;
	}

	@Override
	public List<Actor> getEntries() {
		// Returns a new list with the transformer's items, so adding or removing on the result
		// leaves the transformer's own list unchanged; it requires transformer to be non-null.
		return new ArrayList<>(transformer.getItems());
	}


/**
 * Borders are set on the inherited inputPanel and optionsPanel before buildUi runs.
 */
public OptionsPanel(String string, AppContext2 app, SceneNode4 options) {
		super(string, app, options);
		inputPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[67], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[23], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		buildUi();
	}


	/**
	 * Opens the options dialog with all six flags set.
	 */
	private void showAllOptions() {
		/*open dialog*/
		openOptionsDialog(true, true, true, true, true, true);
		}

/**
 * Builds a fresh SnapshotOptionsDialog on each call with this frame, the inherited ledger and
 * account, and the six flags, and shows it.
 */
final  void openOptionsDialog(boolean first, boolean second,boolean third,
	boolean fourth,boolean fifth,boolean sixth){
		EntryManagerFrame dialog = new SnapshotOptionsDialog(this, strings[63], ledger, account, 
					first, second, third, fourth, fifth, sixth);
				dialog.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[58], TitledBorder.CENTER, TitledBorder.TOP, null, null));
				// The dialog's tablePanel is taken out of its centerPanel before buildUi and
				// setVisible; buildExtendedControls uses the same sequence for extendedDialog.
				dialog.centerPanel.remove(dialog.tablePanel);
				dialog.buildUi();
				dialog.setVisible(true);
}

	@Override
	protected void buildOptionsPanel() {	
		filterPanel = new JPanel();
		// The same column and row constraints are used for extendedPanel below.
		filterPanel.setLayout(new MigLayout("", strings[9], strings[50]));
		optionsPanel.add(filterPanel, strings[71]);
		toggleCheck = new JCheckBox(strings[62]);
		optionsPanel.add(toggleCheck, strings[70]);		
		extendedPanel = new OptionsSubPanel(this);
		// toggleCheck's listener is registered before extendedPanel gets its layout and contents,
		// so it receives this frame and not the panel.
		toggleCheck.addActionListener(new ToggleEnabledListener(this));
		extendedPanel.setLayout(new MigLayout("", strings[9], strings[50]));
		// Must run first: buildExtendedControls reads itemCombo and itemsByName, which are created
		// here.
		populateItems();
		buildExtendedControls(true);
		addActionButton();
		
	}

	private void addActionButton() {
		JButton addButton = new JButton(strings[49]);
		addButton.addActionListener(new AddRecordAction(this));
		// Both this button and the one in addActionButtons use AddRecordAction.
		optionsPanel.add(addButton, strings[27]);
		
	}

	private void populateItems() {
		String[] sharedStrings = EntryManagerFrame.getSharedStrings();
		// sourceList stays null when there is no transformer.
		sourceList =  null;
		String[] sharedStrings2 = sharedStrings;
				if(transformer != null) sourceList =  transformer.getNodes();
		
		itemNames = null;
		// The array has one slot fewer than the parent's children because the loop below skips
		// `account`; with no children it stays null.
		if (account.getParentNode().getChildren().size() > 0)
			itemNames = new String[account.getParentNode().getChildren().size()- 1]  ;  
		int i = 0;
		Iterator children = account.getParentNode().getChildren().iterator();
		// without the flag the first child is taken before any hasNext() check
		boolean checkNext = sharedStrings2 != null;
		while (true) {
			if (checkNext && !children.hasNext())
				break;
			// Each child is cast through PageItem to SceneNode4, so a child of another type throws
			// ClassCastException.
			SceneNode4 child = (SceneNode4)((PageItem)children.next());
			// Compares references, so only the same object as `account` is skipped; its siblings
			// fill itemNames in iteration order.
			if (child != this.account) {
				child.getParent();
				String childName = child.getName();
				itemNames[i] = childName;
				this.itemsByName.put(childName, child);
				i++;
			}
			checkNext = true;
		}
		// Falls back to an empty combo when there are no names.
		if (itemNames != null && itemNames.length > 0 && sharedStrings2 != null)
			targetCombo = new JComboBox(itemNames);
		else
			targetCombo = new JComboBox();
		JLabel lblNewLabel_4 = new JLabel(strings[55]);
		filterPanel.add(lblNewLabel_4, strings[13]);

		nameField2 = new JTextField();
		nameField2.setText("");
		nameField2.setColumns(10);
		filterPanel.add(nameField2, strings[57]);
		JLabel label_3 = new JLabel(strings[47]);
		filterPanel.add(label_3, strings[56]);
		if (itemNames != null && itemNames.length > 0 && sharedStrings2 != null)
			itemCombo = new JComboBox(itemNames);
		else
			itemCombo = new JComboBox();
		// itemCombo gets its listener before it is added to the panel; buildExtendedControls later
		// reads its initial selection.
		itemCombo.addActionListener(new ReloadComboAction(this));
		filterPanel.add(itemCombo, strings[15]);
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", strings[0], strings[46]));
		JLabel dateLabel = new JLabel(strings[39]);
		filterPanel.add(dateLabel, strings[32]);
		// autoCheck starts selected; its listener receives the button panel. That panel is filled
		// below but is not added to filterPanel here.
		autoCheck = new JCheckBox(strings[25], true);
		filterPanel.add(autoCheck, strings[44]);
		autoCheck.addActionListener(new TogglePanelAction(this, panel));
		JButton firstButton = new JButton(strings[53]);
		firstButton.addActionListener(new ShowFirstDialogAction(this));
		panel.add(firstButton, strings[34]);
		JButton secondButton = new JButton(strings[11]);
		secondButton.addActionListener(new ShowSecondDialogAction(this));
		panel.add(secondButton, strings[26]);
		
	}

	private void buildExtendedControls(boolean enabled) {
		String[] sharedStrings1 = EntryManagerFrame.getSharedStrings();
		   // Opens an editor by item type: Node7 goes to editNode, Action2 to editDocument, and
		   // any other item is ignored; it is passed to extendedDialog and the import and export
		   // listeners.
		   Consumer<Archive> consumer = item -> {
			           String[] sharedStrings0 = EntryManagerFrame.getSharedStrings();
			           if(item instanceof Node7){
				       transformer.getEditor().editNode((Node7) item, this);
				       // With shared strings present a Node7 returns here; otherwise it still
				       // reaches the Action2 check.
				       if (sharedStrings0 != null) {
				    	   return;
				       }
			          }
			           if(item instanceof Action2){
      				   transformer.getEditor().editDocument((Action2) item, this);
    		 }
		   };

			// Created even when the feature is off; when the feature is on it is replaced below by
			// a second checkbox with a different label.
			includeCheck = new JCheckBox(strings[65]);
			 String[] sharedStrings = sharedStrings1;
	// None of the extended controls, extendedDialog, or the first and second maps are built unless
	// this feature is enabled.
	if (Feature.MY4D_EXTENDED.isEnabled()) {
			
			
			JLabel snapshotLabel = new JLabel(strings[45]);
			snapshotLabel.setEnabled(enabled);
			extendedPanel.add(snapshotLabel, strings[30]);
			JButton showSnapshotButton = new JButton(strings[41]);
			showSnapshotButton.addActionListener(event -> showAllOptions());
			showSnapshotButton.setEnabled(enabled);
			extendedPanel.add(showSnapshotButton, strings[34]);
			JRadioButton firstRadio = new JRadioButton(strings[10]);
			firstRadio.setMnemonic(KeyEvent.VK_B);
			firstRadio.setActionCommand(strings[36]);
			firstRadio.setSelected(true);
			firstRadio.addActionListener(new EnableOnUnselectListener(this));
			firstRadio.setEnabled(enabled);
			extendedPanel.add(firstRadio, strings[42]);
			secondRadio = new JRadioButton(strings[72]);
			secondRadio.setMnemonic(KeyEvent.VK_C);
			secondRadio.setActionCommand(strings[43]);
			secondRadio.addActionListener(new EnableOnSelectListener(this));
			secondRadio.setEnabled(enabled);
			extendedPanel.add(secondRadio, strings[37]);
			ButtonGroup group = new ButtonGroup();
			group.add(firstRadio);
			group.add(secondRadio);
			String[] extendedItems = {strings[66]};
			if (extendedItems != null && extendedItems.length > 0 && sharedStrings != null)
				extendedCombo = new JComboBox(extendedItems);
			else
				extendedCombo = new JComboBox();
			// The combo starts disabled whatever `enabled` is; the radio listeners receive this
			// frame.
			extendedCombo.setEnabled(false);
			extendedCombo.addActionListener(new NoOpActionListener(this));
			extendedPanel.add(extendedCombo, strings[60]);
			// extendedDialog is built once here and kept hidden until the edit button's listener
			// acts; it shares the item consumer.
			extendedDialog = new Owner3(this, strings[14], ledger, account, consumer);
			extendedDialog.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(
			 EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[2], TitledBorder.CENTER, TitledBorder.TOP,
			null, null));
			extendedDialog.centerPanel.remove(extendedDialog.tablePanel);
			extendedDialog.buildUi();
			extendedDialog.setVisible(false);
			editButton = new JButton(strings[31]);
			editButton.setEnabled(false);
			editButton.addActionListener(new ShowVisibleListener(this));
			extendedPanel.add(editButton, strings[73]);
			includeCheck = new JCheckBox(strings[61]);
			includeCheck.addActionListener(new ToggleControlsListener(this));
			includeCheck.setEnabled(enabled);
			extendedPanel.add(includeCheck, strings[12]);
			statusLabel = new JLabel(strings[64]);
			statusLabel.setVisible(false);
			statusLabel.setEnabled(false);
			// The later setEnabled(enabled) overrides the false just before, here and for the
			// hidden controls that follow; setVisible(false) still hides them.
			statusLabel.setEnabled(enabled);
			extendedPanel.add(statusLabel, strings[29]);
			SceneNode3 parent = account.getParent();
			int i;
			List<MapObject> parentItems = (parent != null) ? parent.getObjects() : 
				null;
			String[] firstItems = null;
			if (parentItems != null) {
				firstItems = new String[parentItems.size()];
				i = 0;
				// Same first-pass pattern as populateItems: with null shared strings the first
				// element is read before the bounds check, so an empty list throws.
				boolean checkIndex = sharedStrings != null;
				while (true) {
					if (checkIndex && i >= parentItems.size())
						break;
					MapObject item = parentItems.get(i);
					String name = item.getName();
					firstItems[i] = name;
					firstByName.put(name, item);
					i++;
					checkIndex = true;
				}
			}
			if (firstItems != null && firstItems.length > 0 && sharedStrings != null)
				firstChoiceCombo = new JComboBox(firstItems);
			else
				firstChoiceCombo = new JComboBox();
			firstChoiceCombo.setVisible(false);
			firstChoiceCombo.setEnabled(false);
			firstChoiceCombo.setEnabled(enabled);
			extendedPanel.add(firstChoiceCombo, strings[51]);

			// The import button exists only when the parent is an Archive, so importButton stays
			// null otherwise.
			if (parent instanceof Archive) {
				importButton = new JButton(strings[7]);
				
				importButton.addActionListener(new OwnerItemActionListener(this, consumer, (Archive) parent));
				importButton.setVisible(false);
				importButton.setEnabled(false);
				importButton.setEnabled(enabled);
				extendedPanel.add(importButton, strings[52]);
			}
			countLabel = new JLabel(strings[20]);
			countLabel.setVisible(false);
			countLabel.setEnabled(false);
			countLabel.setEnabled(enabled);
			extendedPanel.add(countLabel, strings[3]);
			// Depends on populateItems: the second list comes from the parent of the sibling first
			// selected in itemCombo, and it stays empty if nothing matches.
			String selectedItem = (String) itemCombo.getSelectedItem();
			SceneNode4 selected = itemsByName.get(selectedItem);
			SceneNode3 selectedParent = selected != null ? selected.getParent() : null;
			List<MapObject> selectedParentItems = selectedParent != null ? selectedParent.getObjects() : null;
			String[] secondItems = null;
			
			if (selectedParentItems != null) {
				secondItems = new String[selectedParentItems.size()];
				i = 0;
				boolean checkIndex = sharedStrings != null;
				while (true) {
					if (checkIndex && i >= selectedParentItems.size())
						break;
					MapObject item = selectedParentItems.get(i);
					String name = item.getName();
					secondItems[i] = name;
					secondByName.put(name, item);
					i++;
					checkIndex = true;
				}
			}
			if (secondItems != null && secondItems.length > 0 && sharedStrings != null)
				secondChoiceCombo = new JComboBox(secondItems);
			else
				secondChoiceCombo = new JComboBox();
			secondChoiceCombo.setVisible(false);
			secondChoiceCombo.setEnabled(false);
			secondChoiceCombo.setEnabled(enabled);
			extendedPanel.add(secondChoiceCombo, strings[21]);
			exportButton = new JButton(strings[4]);
			exportButton.setVisible(false);
			exportButton.setEnabled(false);
			// The export listener receives the consumer but not secondByName; it holds this frame,
			// so it can read that field.
			exportButton.addActionListener(new SelectedItemListener(this, consumer));
			exportButton.setEnabled(enabled);
			extendedPanel.add(exportButton, strings[35]);
			  
		}
	}

	@Override
	protected Object[] getColumnNames() {
		// Nine headers; the order must match the nine cells populateRows fills.
		return new Object[] { strings[38], strings[16], strings[68], strings[22], strings[8], strings[17], strings[5],
				strings[1], strings[6] };
	}

	@Override
	protected void populateRows() {
		String[] sharedStrings = EntryManagerFrame.getSharedStrings();
		// One table row per constraint of `account`; nothing is added when there are none.
		if (account.getConstraints().size() > 0) {
			Iterator constraints = account.getConstraints().iterator();
			boolean checkNext = sharedStrings != null;
			while (true) {
				// Leaves the method once the iterator is exhausted; each element is cast to Child.
				if (checkNext && !constraints.hasNext())
					return;
				Child c = (Child) constraints.next();
				Object[] row = new Object[9];
				row[0] = c.getId();
				row[1] = c.getName();
				// Shows an empty cell when the constraint has no parent node.
				row[2] = (c.parentNode != null) ? c.parentNode.getName() : "";
				row[3] = strings[48];
				row[4] = strings[40];
				row[5] = strings[40];
				// Duration is end minus start; for example start 1000 and end 61000 give 60000,
				// formatted by TimeUtil.
				row[6] = TimeUtil.formatDuration(c.getEnd() - c.getStart());
				// Start and end are each wrapped in a Date and formatted with their own pattern
				// from the table.
				row[7] = DateUtils.formatDateWith(new Date(c.getStart()), strings[24]);
				row[8] = DateUtils.formatDateWith(new Date(c.getEnd()), strings[28]);
				tableModel.addRow(row);
				checkNext = true;
			}
		}
	}

	@Override
	protected void addTableListener() {
		// Mouse handling on the table is given to DeleteRowMouseListener with this frame.
		table.addMouseListener(new DeleteRowMouseListener(this));
	}

	@Override
	protected void addActionButtons() {
		JButton addButton = new JButton(strings[18]);
		addButton.addActionListener(new AddRecordAction(this));
		// The inherited buttonPanel gets a MigLayout here before the add and remove buttons are
		// placed in it.
		buttonPanel.setLayout(new MigLayout("", strings[54], strings[19]));
		buttonPanel.add(addButton, strings[33]);
		JButton removeButton = new JButton(strings[69]);
		removeButton.addActionListener(new RemoveItemAction(this));
		buttonPanel.add(removeButton, strings[59]);
	}

}
