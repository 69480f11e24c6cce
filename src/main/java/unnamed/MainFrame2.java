package unnamed;

import java.awt.Dialog;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class MainFrame2 extends JFrame {

	private JPanel contentPanel;
	private JFrame frame = null;
	ArrayUtil dialog;
	JTextField textField;
	private JButton btnSearch;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new SettingsFrameLauncher());
	}

	public MainFrame2() {
		frame = this;
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 687, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[2], strings[5]));
		dialog = new ArrayUtil(frame, Dialog.ModalityType.MODELESS, strings[3], false, true, null);
		JButton btnDialog = new JButton(strings[0]);
		btnDialog.addActionListener(new VisibilityToggleListener(this));
		contentPanel.add(btnDialog, strings[7]);

		textField = new JTextField();
		contentPanel.add(textField, strings[6]);
		textField.setColumns(10);

		btnSearch = new JButton(strings[4]);
		btnSearch.addActionListener(new SearchSubmitListener(this));
		contentPanel.add(btnSearch, strings[1]);
	}
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u000e';
		int offset = -1;
		chunks: while (true) {
			if (data.isEmpty()) { strings = decoded; break; }
			int seed = 89;
			offset++;
			String chunk = data.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (limit <= pos) {
							String text = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									decoded[count++] = text;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										break;
									}
									strings = decoded;
									break chunks;
								default:
									decoded[count++] = text;
									if ((offset += chunkLength) < dataLength) {
										chunkLength = data.charAt(offset);
										continue chunks;
									}
									data = "";
									dataLength = "".length();
									chunkLength = '\u0014';
									offset = -1;
									break;
							}
							seed = 66;
							offset++;
							chunk = data.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int xorKey = key;
					char[] target = buffer;
					int index = pos;
					while (true) {
						char original = target[index];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 115;
								break;
							case 1:
								mask = 70;
								break;
							case 2:
								mask = 118;
								break;
							case 3:
								mask = 122;
								break;
							case 4:
								mask = 70;
								break;
							case 5:
								mask = 67;
								break;
							default:
								mask = 28;
								break;
						}
						target[index] = (char) (original ^ (xorKey ^ mask));
						pos++;
						if (key != 0) {
							checkEnd = 1;
							break;
						}
						xorKey = key;
						target = buffer;
						index = key;
					}
				}
			}
		}
	}

}
