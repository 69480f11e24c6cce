/*
 * A Swing window that lets the user pick a parent for one scene item from the other members of its
 * group and keeps a table of related items. The constructor reads the current item's group, builds
 * the input panel, fills the table from the item's child nodes, then adds the footer buttons.
 * buildInputPanel fills itemsByName, and both the Create button and the add button later look up
 * the combo's selected name in that map. The items list and the table rows are appended together,
 * in the same order, so list index and row index line up.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class ItemPickerFrame extends JFrame implements KeyMatcher, MouseListener {


	 public ArrayList<SceneNode4> getItems() {
		return items;
	}


	/**
	 * The group must be set before buildInputPanel runs, because that method reads group to list
	 * candidate parents; the table model must exist before the populate loop adds rows.
	 */
	public ItemPickerFrame(String name, ActivityTreeController context, SceneNode4 item) {
		
		 this.context = context;
		 this.currentItem = item;
		 this.group = currentItem.getGroup();
		 
		 setTitle(name);
		 
		 this.setAlwaysOnTop(true);
		 
		 setBounds(100, 100, 450, 300);
		 setPreferredSize(new Dimension(700, 700));
		 
		 this.contentPane = new JPanel();
		 contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		 setContentPane(contentPane);
		 contentPane.setLayout(new MigLayout("",
				 strings[E33], strings[E42]));
		 
		 JPanel mainPanel = new JPanel();
		 contentPane.add(mainPanel, strings[E14]);
		 mainPanel.setLayout(new MigLayout("", strings[E33], strings[E5]));
		 
		 // The registrar is given this frame so it can react when the window gains or loses focus.
		 addWindowFocusListener(new ItemPickerFocusRegistrar(this));
		 
		 buildInputPanel(mainPanel);
		 
		 JPanel table_panel = new JPanel();
		 JScrollPane scrollPane = new JScrollPane();
		 table_panel.setLayout(new MigLayout("", strings[E33], strings[E5]));
		 table_panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[E18], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		 table_panel.add(scrollPane, strings[E14]);
		 
		 contentPane.add(table_panel, strings[E11]);
		
		 Object[] columns = new Object[]
				 {strings[E2], strings[E7], strings[E28], strings[E41], strings[E59], strings[E21], strings[E52], strings[E13]};
				 
		// The model starts with no rows and eight columns; each row built below lists its values
		// in the same order as these headers.
		this.tableModel = new ItemTableModel(this, null, columns);
		 
		// populate.
		if (currentItem.getNodes().size() > 0) 
		{
			for (PageItem query : currentItem.getNodes())
			{
				// The cast assumes every child node is a SceneNode4; any other PageItem here
				// throws ClassCastException and the frame is never built.
				SceneNode4 child = (SceneNode4) query;
				this.items.add(child);

				Object[] params = new Object[] { 
					child.getId(), child.getName(), child.getTarget().getTitle(), 
					child.getAnimation().describe(), 
					child.getTimeOffsetText(), 
					child.getStatus(), 
					child.getProperty(strings[E9]),
					child.getValue(strings[E35])
				};

				tableModel.addRow(params);
			}
		}
		
		 // The table is created only after the populate loop, so it opens already showing one row
		 // per child node.
		 table = new ItemTable(this, tableModel);
		 
		 scrollPane.setViewportView(table);
		 table.addMouseListener(new RowDeleteMouseListener(this));
		
		 JPanel footerPanel = new JPanel();
		 contentPane.add(footerPanel, strings[E37]);
		 
		 JButton btnCreate = new JButton(strings[E62]);
		 // When nothing is selected, or the name is not in itemsByName, the parent lookup gives
		 // null and the frame just hides with no change.
		 btnCreate.addActionListener( actionEvent -> 
		 {
				String name1 = (String) parentCombo.getSelectedItem();
				SceneNode4 parent = itemsByName.get(name1);
				
				if (parent != null)
				{
					// Both sides of the link are set: the child points to the parent and the
					// parent's child list gains the child.
					currentItem.setParent(parent);
					parent.getChildren().add(currentItem);
				}
				
				// Hiding rather than disposing leaves the frame and its state in place, so the
				// same instance can be shown again.
				setVisible(false);
		 });
		 
		 footerPanel.setLayout(new MigLayout("", strings[E10], strings[E30]));
		 footerPanel.add(btnCreate, strings[E38]);
		 
		 JButton btnCancel = new JButton(strings[E22]);
		 btnCancel.addActionListener( actionEvent -> 
		 {
			setVisible(false);
		 });
		 
		 footerPanel.add(btnCancel, strings[E19]);
		 
		 // add help button;
		 Message2 helpMessage = new Message2(null, describe());
		 JButton help = ButtonFactory.create(null, strings[E25], strings[E25], strings[E25], strings[E25], strings[E39],
				null, new HelpContext(this, ""), helpMessage, 32);
		 
		 help.setSelected(false);
		 footerPanel.add(help, strings[E23]);
	}

	
	/**
	 * Shared with the table and with the listeners created in the constructor, which all receive
	 * this frame.
	 */
	ActivityTreeController context = null;
	private SceneNode4 currentItem = null;
	Actor group = null;
	/**
	 * Grows alongside the table: each add to this list is paired with one tableModel.addRow, in
	 * the same order.
	 */
	ArrayList<SceneNode4> items = new ArrayList<SceneNode4>();
	/**
	 * Maps a member's name to the member; if two members share a name, the one later in group
	 * order wins.
	 */
	private HashMap<String, SceneNode4> itemsByName = new HashMap<String, SceneNode4>();
	DefaultTableModel tableModel;
	JTable table;
	private JTextField nameField;
	private JComboBox parentCombo;

	private JPanel contentPane;
	
	public String describe()
	{
			// Optional heading; it is wrapped between the E65 and E67 pieces only when the lookup
			// is non-null.
			String title = strings[E32];
			String result = strings[E56] + strings[E60];
			if (title != null)
			{
				result = result + strings[E65] + title + strings[E67];
			}
			result = result + strings[E12];
			result = result + strings[E34];
			result = result + strings[E45];
			result = result + strings[E24];
			result = result + strings[E53];
			result = result + strings[E16];
			result = result + strings[E47];
			result = result + strings[E15];
			result = result + strings[E64];
			result = result + strings[E3];
			result = result + strings[E68];
			result = result + strings[E15];
			result = result + strings[E46];
			result = result + strings[E36];
			result = result + strings[E48];
			result = result + strings[E15];
			result = result + strings[E1]; 
			result = result + strings[E49];
			result = result + strings[E15];
			result = result + strings[E6];
			result = result + strings[E61];
			result = result + strings[E15];
			result = result + strings[E63]; 
			result = result + strings[E4];
			
			return result;
	}
	
	private void buildInputPanel(final JPanel inputPanel) {
		
		{
			final String owner = null;

			// The array has one slot fewer than the member count, so it is exactly filled only
			// when currentItem is in the group once. For example, 4 members including the current
			// one give 3 names. An empty group asks for length -1 and throws, and a group without
			// the current item overflows the array.
			String[] itemNames = new String[group.getMembers().size() - 1];
			int c = 0;
			for (PageItem query : group.getMembers())
			{
				SceneNode4 item = (SceneNode4) query;

				// Identity comparison: the current item is left out of its own parent choices even
				// if another member has the same name.
				if (item != currentItem)
				{
					itemNames[c++] = item.getName();
					itemsByName.put(item.getName(), item);
				}
			}

			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("", strings[E20], strings[E66]));
			panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[E43], TitledBorder.CENTER, TitledBorder.TOP, null, null));
			inputPanel.add(panel, strings[E8]);
			panel.add(new JLabel(strings[E0]), strings[E17]);
			this.nameField = new JTextField();
			nameField.setText(currentItem.getName());
			panel.add(nameField, strings[E40]);
			nameField.setColumns(10);

			JPanel addressPanel = new JPanel();
			addressPanel.setLayout(new MigLayout("", strings[E33], strings[E5]));
			addressPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[E50], TitledBorder.CENTER, TitledBorder.TOP, null, null));
			inputPanel.add(addressPanel, strings[E54]);
			JLabel parentPrompt = new JLabel(strings[E51]);
			addressPanel.add(parentPrompt, strings[E44]);

			// When the current item is the group's only member, the array has length 0 and the
			// combo starts empty.
			if (itemNames == null || itemNames.length == 0)
			{
				parentCombo = new JComboBox();
			} else
			{
				// The combo shows names in group order, duplicates included, while itemsByName
				// keeps one entry per name.
				parentCombo = new JComboBox(itemNames);
			}

			parentCombo.addActionListener( actionEvent -> 
			{
			});
			addressPanel.add(parentCombo, strings[E27]);

			JButton btnAddTrigger = new JButton(strings[E29]);
			btnAddTrigger.addActionListener( actionEvent -> 
			{
			});

			addressPanel.add(btnAddTrigger, strings[E58]);

			JButton btnAddToList = new JButton(strings[E31]);
			btnAddToList.addActionListener( actionEvent -> 
			{
				// Same lookup as the Create button; a missing selection returns early, so neither
				// the list nor the table changes.
				String name1 = (String) parentCombo.getSelectedItem();
				SceneNode4 item = itemsByName.get(name1);

				if (item == null)
				{
					return;
				}

				// The list and the table are both appended here, keeping their indices aligned.
				// The same item can be added more than once.
				items.add(item);

				Object[] params = new Object[] { 
					item.getId(), item.getName(), item.getTarget().getTitle(), 
					item.getAnimation().describe(), 
					item.getTimeOffsetText(), 
					item.getStatus(), 
					item.getProperty(strings[E9]),
					item.getValue(strings[E35])
				};


				tableModel.addRow(params);
			});
			addressPanel.add(btnAddToList, strings[E57]);

			JSeparator separator = new JSeparator();
			addressPanel.add(separator, strings[E55]);

			JSeparator separator_1 = new JSeparator();
			addressPanel.add(separator_1, strings[E26]);
		}

	}

	/**
	 * All five MouseListener callbacks are empty; the table's mouse handling goes through the
	 * RowDeleteMouseListener added in the constructor.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

	}


	@Override
	public void mouseEntered(MouseEvent e) {

	}


	@Override
	public void mouseExited(MouseEvent e) {

	}


	@Override
	public void mousePressed(MouseEvent e) {

	}


	@Override
	public void mouseReleased(MouseEvent e) {

	}
	
	/**
	 * Returns false for every key event.
	 */
	@Override
	public boolean matches(KeyEvent e) {
		boolean result = false;
		return result;
	}


	/**
	 * Each E constant equals its own number and is used as an index into strings. E0 to E68 cover
	 * all 69 slots of the table.
	 */
	private static final int E0 = 0;

	private static final int E1 = 1;

	private static final int E2 = 2;

	private static final int E3 = 3;

	private static final int E4 = 4;

	private static final int E5 = 5;

	private static final int E6 = 6;

	private static final int E7 = 7;

	private static final int E8 = 8;

	private static final int E9 = 9;

	private static final int E10 = 10;

	private static final int E11 = 11;

	private static final int E12 = 12;

	private static final int E13 = 13;

	private static final int E14 = 14;

	private static final int E15 = 15;

	private static final int E16 = 16;

	private static final int E17 = 17;

	private static final int E18 = 18;

	private static final int E19 = 19;

	private static final int E20 = 20;

	private static final int E21 = 21;

	private static final int E22 = 22;

	private static final int E23 = 23;

	private static final int E24 = 24;

	private static final int E25 = 25;

	private static final int E26 = 26;

	private static final int E27 = 27;

	private static final int E28 = 28;

	private static final int E29 = 29;

	private static final int E30 = 30;

	private static final int E31 = 31;

	private static final int E32 = 32;

	private static final int E33 = 33;

	private static final int E34 = 34;

	private static final int E35 = 35;

	private static final int E36 = 36;

	private static final int E37 = 37;

	private static final int E38 = 38;

	private static final int E39 = 39;

	private static final int E40 = 40;

	private static final int E41 = 41;

	private static final int E42 = 42;

	private static final int E43 = 43;

	private static final int E44 = 44;

	private static final int E45 = 45;

	private static final int E46 = 46;

	private static final int E47 = 47;

	private static final int E48 = 48;

	private static final int E49 = 49;

	private static final int E50 = 50;

	private static final int E51 = 51;

	private static final int E52 = 52;

	private static final int E53 = 53;

	private static final int E54 = 54;

	private static final int E55 = 55;

	private static final int E56 = 56;

	private static final int E57 = 57;

	private static final int E58 = 58;

	private static final int E59 = 59;

	private static final int E60 = 60;

	private static final int E61 = 61;

	private static final int E62 = 62;

	private static final int E63 = 63;

	private static final int E64 = 64;

	private static final int E65 = 65;

	private static final int E66 = 66;

	private static final int E67 = 67;

	private static final int E68 = 68;

	/**
	 * Filled once by the static initializer below, before any instance is built.
	 */
	private static final String[] strings;

	// Decodes the string table: two encoded blocks, each made of length-prefixed segments
	// XOR-masked with a per-block key and a 7-entry rotating mask.
	static {
		// Sized for the 69 indices E0 to E68; more segments than that would overflow the array.
		String[] decoded = new String[69];
		int count = 0;
		String data = "";
		int key = 53;
		int segmentLength = 18;
		int offset = 0;
		boolean secondPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				// The mask is picked by position within the segment modulo 7, so positions 0, 7
				// and 14 all use the case 0 mask.
				switch (n % 7) {
					case 0:
						mask = 117;
						break;
					case 1:
						mask = 61;
						break;
					case 2:
						mask = 103;
						break;
					case 3:
						mask = 25;
						break;
					case 4:
						mask = 102;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 88;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			// Interning makes equal decoded strings share one instance.
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			// After each segment the next char holds the length of the following segment, and
			// offset then skips past that char.
			if (offset < data.length()) {
				segmentLength = data.charAt(offset);
				offset++;
			} else if (!secondPart) {
				secondPart = true;
				data = "";
				key = 72;
				segmentLength = 12;
				offset = 0;
			} else {
				// The end of the second block ends decoding.
				break;
			}
		}
		strings = decoded;
	}
}
