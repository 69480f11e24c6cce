/*
 * A small always-on-top window that edits the description and start time of one Record5 and saves
 * it to an ItemGroup3. If the repository holds exactly one item, that item is edited; otherwise
 * the save button creates a new Record5. The entry and timeSlot fields are shared by the button
 * lambdas: the date button replaces timeSlot with a new DateTimeDialog, and the save button copies
 * its date into the entry only if a dialog was opened. The KeyMatcher and MouseListener methods
 * have no effect beyond matches returning true.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class MainWindow3 extends JFrame implements KeyMatcher, MouseListener {
	private JPanel contentPanel;
	private ChoiceSource session = null;
	private DateTimeDialog timeSlot;
	/**
	 * Held so that the save action can write the entry back.
	 */
	ItemGroup3 repository = null;
	/**
	 * Stays null unless the repository has exactly one item when the window is built.
	 */
	private Record5 entry = null;

	public static void main(String[] args) {
		// Runs MainStarter on the Swing event dispatch thread.
		EventQueue.invokeLater(new MainStarter());
	}

	public MainWindow3(ChoiceSource session, ItemGroup3 repository) {
		setTitle(strings[0]);
		contentPanel = new JPanel();
		this.session = session;
		this.repository = repository;
		// With no repository, the constructor stops right after creating the panel. The window is
		// then left without its content, size or visibility set.
		if (this.repository == null)
			return;
		JPanel panel_39 = new JPanel();
		contentPanel.setLayout(new MigLayout("", strings[8], strings[10]));
		contentPanel.add(panel_39, strings[23]);
		setContentPane(contentPanel);
		addWindowFocusListener(new ViewFocusRegistrar(this, session));
		if (this.repository.getCount() == 1) {
			entry = (Record5) this.repository.getItem();
		}
		panel_39.setLayout(new MigLayout("", strings[5], strings[21]));
		panel_39.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[22],
				TitledBorder.CENTER, TitledBorder.TOP, null, null));
		JLabel lblDescription = new JLabel(strings[24]);
		panel_39.add(lblDescription, strings[6]);
		JTextField textField_14 = new JTextField();
		// Starts empty when there is no single item to edit.
		textField_14.setText(entry != null ? entry.getDescription() : "");
		textField_14.setColumns(10);
		panel_39.add(textField_14, strings[7]);
		panel_39.add(new JLabel(strings[12]), strings[1]);
		JButton btnNewButton_39 = new JButton(strings[32]);
		btnNewButton_39.addActionListener(event -> {
			Date current = null;
			if (entry != null)
				current = entry.getStart().getTime();
			else
				current = new Date();
			// Each click replaces timeSlot, so the save button uses the date from the most
			// recently opened dialog.
			timeSlot = new DateTimeDialog(2, current);
		});
		panel_39.add(btnNewButton_39, strings[29]);
		JPanel panel_38 = new JPanel();
		contentPanel.add(panel_38, strings[19]);
		JButton btnNewButton_38 = new JButton(strings[28]);
		btnNewButton_38.addActionListener(event -> {
			String str = textField_14.getText();
			if (entry == null)
				entry = new Record5();
			entry.setDescription(str);
			if (timeSlot != null) {
				// Start and end both get the same date, so the saved entry spans no time.
				entry.getStart().setTime(timeSlot.getDate());
				entry.getEnd().setTime(timeSlot.getDate());
			}
			repository.save(entry);
			// Hides the window rather than disposing of it.
			setVisible(false);
		});
		panel_38.setLayout(new MigLayout("", strings[20], strings[13]));
		panel_38.add(btnNewButton_38, strings[25]);
		JButton btnNewButton_37 = new JButton(strings[34]);
		btnNewButton_37.addActionListener(event -> setVisible(false));
		panel_38.add(btnNewButton_37, strings[4]);
		JButton btnHelp = ButtonFactory.create(null,
				strings[2], strings[2], strings[2], strings[2], strings[17], null, new StatusListener(this, ""),
				new Message2(buildSummary()), 32);
		btnHelp.setSelected(false);
		panel_38.add(btnHelp, strings[35]);
		setAlwaysOnTop(true);
		setBounds(100, 100, 450, 300);
		setPreferredSize(new Dimension(400, 200));
		// Centering is computed with the 450x300 bounds just set. The pack call after setVisible
		// then resizes the frame to its explicit 400x200 preferred size.
		setLocationRelativeTo(null);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setVisible(true);
		pack();
	}

	public String buildSummary() {
		// The summary piece is wrapped by the two surrounding entries only when it is not null.
		// The remaining pieces are appended in a fixed order.
		String summary = strings[27];
		String helpMessage = strings[30] + strings[31];
		if (summary != null) {
			helpMessage += strings[11] + summary + strings[15];
		}
		helpMessage += strings[9];
		helpMessage += strings[33];
		helpMessage += strings[14];
		helpMessage += strings[16];
		helpMessage += strings[3];
		helpMessage += strings[18];
		helpMessage += strings[26];
		helpMessage += strings[36];
		return helpMessage;
	}

	@Override
	public boolean matches(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// The key code is read but not used: every key event is reported as a match.
		return true;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	private static final String strings[];
	// decodes the string table: length-prefixed chunks, each XORed with a key and a 7-step mask
	static {
		String[] decoded = new String[37];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 10;
		int key = 32;
		boolean lastPart = false;
		int pos = -1;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 25;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 60;
					break;
				case 4:
					mask = 19;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 44;
				}
				chars[j] ^= (key ^ mask);
				j++;
			} while (j < chars.length);
			// Interning makes equal decoded texts share one String instance.
			decoded[index++] = new String(chars).intern();
			// The character at pos gives the length of the next chunk, and the pos++ at the top of
			// the loop steps past it.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// Decoding stops after the second block.
			if (lastPart)
				break;
			// switch over to the second encoded block
			data = "";
			dataLength = data.length();
			chunkLength = 31;
			key = 35;
			lastPart = true;
			pos = -1;
		}
		strings = decoded;
	}

}
