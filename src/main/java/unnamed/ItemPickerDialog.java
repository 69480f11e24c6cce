/*
 * A modal dialog that shows the pairs supplied by the source action in a sortable table, lets the
 * user pick one, and writes the chosen pair back to that action when the user confirms. The
 * constructor builds the layout and fills the table. It preselects the row whose key and value are
 * the same objects as the action's current selection, and it registers the dialog with
 * AppContext3. Each selection change is converted to a model row and passed to the table's index.
 * Confirming stores the table's selection, refreshes App2, sets the confirmed flag and disposes.
 * Cancelling or pressing Escape only disposes, and dispose always unregisters the dialog from
 * AppContext3.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

/**
 * Diese Klasse implementiert einen Dialog, in dem ein konkreter Selektor ausgewählt wird.
 */
public class ItemPickerDialog extends JDialog implements ItemListener2, KeyMatcher {

	// --------------------------------------------------------------------------------------------

	/**
	 * Constants.
	 */
	private static final long serialVersionUID = 1L;

	// --------------------------------------------------------------------------------------------

	/**
	 * Instance variables.
	 */
	private final JPanel contentPanel = new JPanel();

	private JPanel tablePanel;
	private JLabel headerLabel;
	private JLabel statusLabel;

	/**
	 * Action that supplies the pairs and, on confirm, receives the selected pair.
	 */
	private Action2 source;
	/**
	 * Wraps the JTable, and its index holds the model row of the current selection, or -1.
	 */
	private PairTablePanel table;

	/**
	 * Package-private so it can be registered on the root pane, where Escape has the same effect
	 * as the cancel button.
	 */
	ActionListener escapeListener = (event) -> cancel();

	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;

	// --------------------------------------------------------------------------------------------

	/**
	 * Gibt an, ob der Dialog bestätigt wurde.
	 */
	private boolean confirmed;

	/**
	 * Holds the layout constraints, message keys, font name, icon arguments and log message that
	 * the constructor uses, filled once by the static block below.
	 */
	private static final String[] unnamed_strings;

	// Decodes the string table used by this dialog.
	static {
		String[] strings = new String[27];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 111;
		boolean secondPart = false;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			// Each pass takes a chunk whose length was read from the encoded text just after the
			// previous chunk, and the first chunk uses the initial length.
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 31;
						break;
					case 2:
						mask = 70;
						break;
					case 3:
						mask = 121;
						break;
					case 4:
						mask = 66;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 127;
						break;
				}
				// Each character is XORed with the key combined with one of seven masks, picked by
				// the character's position modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			// More chunks remain while the position is still inside the current encoded text, so
			// the next length character is read and the loop repeats.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the first encoded text is used up, the loop switches once to a second text
			// with its own key and chunk length, then stops after that one.
			if (secondPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\b';
			position = -1;
			key = 48;
			secondPart = true;
		}
		unnamed_strings = strings;
	}

	/**
	 * Liefert ok status.
	 */
	public boolean isConfirmed() {
		// True only after confirm(). Cancel, Escape and closing the window all leave it false.
		return confirmed;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Erzeugt den Dialog.
	 *
	 * @param source the source action.
	 * @param owner  the owner window.
	 */
	public ItemPickerDialog(@NotNull Action2 source, @Nullable Window owner) {

		// Application modality makes setVisible(true) block until the dialog is disposed, so
		// callers can read isConfirmed() right afterwards.
		super(owner, ModalityType.APPLICATION_MODAL);

		confirmed = false;

		// Create interface.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(BundledMessage.lookupOrDefault(unnamed_strings[26]));

		// Any exception during setup is logged instead of thrown, so the constructor returns even
		// if building stopped partway.
		try {
			// Store.
			this.source = source;

			// Add "Escape" key listener for cancel.
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// WHEN_IN_FOCUSED_WINDOW fires the binding whichever child component has focus.
			rootPane.registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

			// Create dialog.
			setSize(666, 418);
			// MigLayout takes layout, column and row constraints, in that order, from the string
			// table.
			getContentPane().setLayout(new MigLayout(unnamed_strings[2], unnamed_strings[14], unnamed_strings[18]));

			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(contentPanel, unnamed_strings[24]);

			contentPanel.setLayout(new MigLayout(unnamed_strings[13], unnamed_strings[0], unnamed_strings[3]));
			headerLabel = new JLabel(BundledMessage.lookupOrDefault(unnamed_strings[10]));
			headerLabel.setFont(new Font(unnamed_strings[1], Font.BOLD, 12));
			contentPanel.add(headerLabel, unnamed_strings[25]);

			tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			contentPanel.add(tablePanel, unnamed_strings[22]);
			tablePanel.setLayout(new MigLayout(unnamed_strings[13], unnamed_strings[18], unnamed_strings[11]));

			JScrollPane scrollPane = new JScrollPane();
			tablePanel.add(scrollPane, unnamed_strings[15]);

			// Create data table panel.
			table = new PairTablePanel();
			scrollPane.setViewportView(table.getTable());

			statusLabel = new JLabel(unnamed_strings[12]);
			contentPanel.add(statusLabel, unnamed_strings[17]);

			// Create column model and set column width.
			table.getTable().getSelectionModel().addListSelectionListener(createSelectionListener());
			TableColumnModel tcm = table.getTable().getColumnModel();
			// Column positions come from ColumnIds. The widths are preferred values, so the table
			// still resizes the columns to fill the viewport.
			tcm.getColumn(ColumnIds.activeColumn.getIndex()).setPreferredWidth(30);
			tcm.getColumn(ColumnIds.inDataSysColumn.getIndex()).setPreferredWidth(30);
			tcm.getColumn(ColumnIds.itemNameColumn.getIndex()).setPreferredWidth(100);
			tcm.getColumn(ColumnIds.nameColumn.getIndex()).setPreferredWidth(100);
			tcm.getColumn(ColumnIds.commentColumn.getIndex()).setPreferredWidth(100);

			// Activate auto create row sorter for data table.
			table.getTable().setAutoCreateRowSorter(true);

			// Center dialog.
			setLocationRelativeTo(owner);

			// Initialize selected item.
			Pair<Node7, MapObject> selectedPair = source.getSelectedPair();
			// Stays -1, meaning no selection, when the action has no current pair or no listed
			// pair matches it.
			int row = -1;

			// Add selector.
			@SuppressWarnings("unchecked")
			List<Pair<Node7, MapObject>> selectors = source.getPairs();
			// A null or empty list skips the loop, so the table stays empty and the row stays -1.
			if (!CollectionUtils.isEmpty((Collection<?>) selectors)) {

				// Add selector line to data table panel.
				for (int index = 0; index < selectors.size(); index++) {
					Pair<Node7, MapObject> pair = selectors.get(index);
					table.addPair(pair);

					// Initialize selected row.
					if (selectedPair != null) {
						// Matches by object identity, not equals, so equal but distinct objects
						// are not preselected. If several pairs match, the last one wins, for
						// example matches at 0 and 3 give row 3.
						if (pair.getKey() == selectedPair.getKey() && pair.getValue() == selectedPair.getValue()) {
							row = index;
						}
					}
				}
			}
			// Set selected row.
			table.setIndex(row);

			// Create button panel.
			buttonPanel = new JPanel();
			contentPanel.add(buttonPanel, unnamed_strings[7]);
			buttonPanel.setLayout(new MigLayout(unnamed_strings[13], unnamed_strings[23], unnamed_strings[18]));

			// Create "cancel" button.
			cancelButton = new JButton(BundledMessage.lookupOrDefault(unnamed_strings[20]));
			// Uses the same path as Escape: nothing is written back to the source.
			cancelButton.addActionListener((event) -> cancel());
			cancelButton.setIcon(IconLoader.getIcon(unnamed_strings[21], unnamed_strings[19], 16));
			buttonPanel.add(cancelButton, unnamed_strings[16]);

			// Create "confirm" button.
			okButton = new JButton(BundledMessage.lookupOrDefault(unnamed_strings[5]));
			okButton.addActionListener((event) -> confirm());
			okButton.setIcon(IconLoader.getIcon(unnamed_strings[6], unnamed_strings[9], 16));
			buttonPanel.add(okButton, unnamed_strings[4]);

			// Activate context listener.
			AppContext3.getInstance().register(this);
		} catch (Exception exception) {
			// Only the exception's message is passed to the logger as a parameter, not the
			// exception itself.
			Log.LOGGER.error(unnamed_strings[8], exception.getMessage());
		}
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Diese Methode liefert einen Zeilenselektor-Listener.
	 *
	 * @return Liefert den Zeilenselektor-Listener.
	 */
	private ListSelectionListener createSelectionListener() {

		// Create selection listener.
		return (event) -> {

			// Call selection handler method.
			if (!event.getValueIsAdjusting()) {
				// Skips intermediate events while the selection is still changing, for example
				// during a mouse drag, so the index is updated once per finished change.
				onRowSelected();
			}
		};
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Diese Methode wird nach der Selektion einer Zeile aufgerufen.
	 */
	protected void onRowSelected() {

		// Get selected row index.
		int row = table.getTable().getSelectedRow();
		// getSelectedRow is a view index, and the row sorter can reorder rows. With three rows
		// sorted in reverse, view row 0 is model row 2. No selection is passed on as -1 without
		// conversion.
		table.setIndex(row < 0 ? -1 : table.getTable().convertRowIndexToModel(row));
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Diese Methode implementiert den Abbruch-Button der Dialog-Instanz.
	 */
	public void cancel() {

		// Cancel transaction.
		confirmed = false;
		// The dispose override below also unregisters the dialog from AppContext3.
		dispose();
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Diese Methode implementiert den Ok-Button der Dialog-Instanz.
	 */
	public void confirm() {

		// Store selected item in action.
		source.setSelectedPair(table.getSelected());

		// The action is updated before the refresh, so the refresh already sees the new selection.
		// table.getSelected() may return nothing when no row is selected.
		App2.getInstance().refresh();

		// Confirm transaction.
		confirmed = true;
		dispose();
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTableChanged(ModelEvent2 event) {
		// Any table change empties the picker, and this method does not reload the pairs.
		table.clear();
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public boolean matches(KeyEvent evt) {
		// Claims every key event, whatever its key code or modifiers.
		return true;
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public void dispose() {

		// Dispose.
		AppContext3.getInstance().unregister(this);

		// Forward disposing.
		super.dispose();
	}

	// ---------------------------------------------------------------------------------------------

}
