/*
 * Shows the points of one Animation as a read-only table in an always-on-top window, with the
 * animation's name as a label above the table. The constructor stores the controller and the
 * animation, then copies each point's fields into one table row. Titles, column names and layout
 * constraints come from a static string table, which is filled in when the class is first loaded,
 * before any window is built. getSegments relies on the controller held in model, so model must be
 * set by the constructor or setModel before it is called.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

public class RouteViewer extends JFrame implements KeyMatcher, MouseListener {

	private JPanel contentPane;
	private JTextField txtName;
	private JTable table;

	private ActivityTreeController model = null;
	private Animation station = null;
	private DefaultTableModel tableModel;	
	
	/**
	 * Created empty here and only handed out by the getters below; this class itself never reads
	 * or writes its entries.
	 */
	private java.util.HashMap<String, ItemGroup2> nodeMap = new java.util.HashMap<String, ItemGroup2>();
	private java.util.HashMap<String, Animation> linkMap = new java.util.HashMap<String, Animation>();
	
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new NoOpTask());
	}

	/**
	 * @return The parent tree controller.
	 */
	public ActivityTreeController getModel() {
		return model;
	}

	/**
	 * @param rtModel The parent tree controller.
	 */
	public void setModel(ActivityTreeController rtModel) {
		this.model = rtModel;
	}

	/**
	 * @return The node map.
	 */
	public java.util.HashMap<String, ItemGroup2> getNodeMap() {
		return nodeMap;
	}

	/**
	 * @return The link map.
	 */
	public java.util.HashMap<String, Animation> getLinkMap() {
		return linkMap;
	}	
	
	/**
	 * @return The route data. 
	 */
	public java.util.List<Actor> getSegments() {
		// Delegates to the controller, so this throws a NullPointerException if model is still
		// null.
		return model.getSegments();
	}

	public RouteViewer(ActivityTreeController model, Animation station) {
		setTitle(strings[12]);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		contentPane =  new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new MigLayout("", strings[0x0B], strings[0x0E]));
		// Uses the constructor parameter, because this.model is not assigned until the label block
		// below.
		this.addWindowFocusListener(new RouteViewerFocusRegistrar(this, model));
		{
			JPanel topPanel = new JPanel();
			contentPane.add(topPanel, strings[0x13]);
			topPanel.setLayout(new MigLayout("", strings[0x0A], strings[0x16]));
			{
				this.model = model;
				this.station = station;
				// station must be non-null, because its name is read here and its points are read
				// below.
				JLabel lblName = new JLabel(this.station.getName());
				topPanel.add(lblName, strings[0x06]);
			}
		}
		{
			JScrollPane scrollPane = new JScrollPane();
			contentPane.add(scrollPane, strings[0x08]);
			contentPane.setBorder(new TitledBorder(
					new EtchedBorder(
							EtchedBorder.LOWERED, 
							Color.DARK_GRAY, 
							null), 
							"", 
							TitledBorder.CENTER, 
							TitledBorder.TOP, 
							null, 
							null));
			{
				// All indices used with strings in this constructor fall between 0 and 22, so they
				// stay inside the 23-slot table.
				String[] columnNames = {strings[15], strings[18], 
						strings[2], strings[0], strings[21], strings[9], strings[4], 
						strings[5] };
				tableModel = new ReadOnlyTableModel(this, null, columnNames);
				table = new WaypointTable(this, tableModel);
				
				java.util.Iterator<PathPoint> rtDataIter = this.station.getPoints().iterator();
				
				while (rtDataIter.hasNext()) {
					PathPoint nextItem = rtDataIter.next();
					int id = nextItem.getId();
					double x = nextItem.getPosition().x;
					double y = nextItem.getPosition().y;
					double z = nextItem.getPosition().z;
					double heading = nextItem.getHeading();
					String group = nextItem.getGroup();
					long duration = nextItem.getDuration();
					String notes = nextItem.getNotes();
					Object[] row = {
						id, 
						x, 
						y, 
						z, 
						heading * 180.0 / Math.PI, 
						group, 
						TimeUtil.formatDuration(duration),
						notes
					};
					tableModel.addRow(row);
				}				
				scrollPane.setViewportView(table);
				table.addMouseListener(new IgnoringMouseListener(this));				
			}
		}
		{
			JPanel bottomPanel = new JPanel();
			contentPane.add(bottomPanel, strings[0x01]);
			JButton applyButton = new JButton(strings[0x11]);
			// Both buttons only hide the window; neither one writes the table back to the
			// animation.
			applyButton.addActionListener(event -> this.setVisible(false));
			bottomPanel.setLayout(new MigLayout("", strings[0x07], strings[0x03]));
			bottomPanel.add(applyButton, strings[0x14]);
			JButton cancelButton = new JButton(strings[0x0D]);
			cancelButton.addActionListener(event -> this.setVisible(false));
			bottomPanel.add(cancelButton, strings[0x10]);
		}
		
	}


	@Override
	public boolean matches(KeyEvent e) {
		// The switch never changes result, so this returns true for every key code, including
		// Control.
		boolean result = true;
		switch(e.getKeyCode()){
		case KeyEvent.VK_CONTROL:
			break;
		default:
		}
		return result;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}


	private static final String[] strings;
	
	private static final int stringCount = 23;
	private static String[] pendingStrings;

	// Decodes the string table used for titles, column names and layout constraints.
	static {
		// Sized by stringCount; a slot that is not decoded stays null.
		String[] temp = new String[stringCount]; 
		int index = 0;

		setPendingStrings(new String[1]);

		String text = "";
		int textLen = "".length();
		// Length of the first chunk; readPos starts at -1 so that the pre-increment makes the
		// first substring begin at 0.
		int chunkSize = 0xD;
		int readPos = -1;
		outer:
		while (!text.isEmpty()) { // the table is empty: the strings stay unset
			int key = 111;
			String keyedStr = text.substring(++readPos, readPos + chunkSize);
			int pass = -1;
			while (true) {
				char[] keyedChars = keyedStr.toCharArray();
				int pos = 0;
				do {
					int mask;
					// Picks one of seven masks by position modulo 7, and each char is XORed with
					// key ^ mask.
					switch (pos % 7) {
					case 0:
						mask = 0x68;
						break;
					case 1:
						mask = 0xB;
						break;
					case 2:
						mask = 0xF;
						break;
					case 3:
						mask = 0x2B;
						break;
					case 4:
						mask = 0x62;
						break;
					case 5:
						mask = 0x4E;
						break;
					default:
						mask = 0x3D;
						break;
					}
					keyedChars[pos] = (char) (keyedChars[pos] ^ (key ^ mask));
					pos++;
				} while (pos < keyedChars.length);
				String decoded = new String(keyedChars).intern();
				if (pass == 0) {
					temp[index++] = decoded;
					// After a chunk, readPos lands on a char whose value is the length of the next
					// chunk, and the next substring starts one char later.
					if ((readPos += chunkSize) < textLen) {
						chunkSize = text.charAt(readPos);
					} else {
						break outer;
					}
				} else {
					temp[index++] = decoded;
					if ((readPos += chunkSize) < textLen) {
						chunkSize = text.charAt(readPos);
						continue outer;
					}
					// When the first text runs out, decoding switches to a second text with key
					// 14, and pass 0 marks that the next end of text stops the loop.
					text = "";
					textLen = "".length();
					chunkSize = 0xC;
					readPos = -1;
				}
				key = 14;
				keyedStr = text.substring(++readPos, readPos + chunkSize);
				pass = 0;
			}
		}
    
		// Assigned only after decoding, so the constructor always sees the finished table.
		strings = temp; 
	}

	public static void setPendingStrings(String[] strings) {
		pendingStrings = strings;
	}

	public static String[] getPendingStrings() {
		return pendingStrings;
	}
	
}
