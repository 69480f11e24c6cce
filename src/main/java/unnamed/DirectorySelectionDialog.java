package unnamed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for selecting directories from the local filesystem.
 * Displays the subdirectories of the start directory in a table for multiple selection.
 */
public class DirectorySelectionDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel formPanel = new JPanel();
	private JTable table;
	private List<NamedFlag> entries = new ArrayList<>();
	private BeanTableModel tableModel;
	private List<Runnable> listeners = new ArrayList<>();
	private static final String msg[];

	static {
		// decodes the string table
		String[] decoded = new String[21];
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '&';
		int position = -1;
		outer: while (true) {
		    if (encoded.isEmpty()) { msg = decoded; break; } // the table is empty: the strings stay unset
			int seed = 115;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int pass = -1;
			while (true) {
				int currentPass = pass;
				int passCopy = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int seedValue = seed;
				int checkLimit;
				if (charCount <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int seedCopy = seedValue;
						limit = limitCopy;
						if (limitCopy <= charIndex) {
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (currentPass) {
							case 0:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								msg = decoded;
								break outer;
							default:
								decoded[decodedCount++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								encodedLength = ""
										.length();
								chunkLength = '\u0002';
								position = -1;
								break;
							}
							seed = 12;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							pass = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int mixSeed = seedValue;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char[] out = target;
						int outIndex = targetIndex;
						int outSeed = mixSeed;
						char original = target[targetIndex];
						int mask;
						switch (charIndex % 7) {
						case 0:
							mask = 55;
							break;
						case 1:
							mask = 47;
							break;
						case 2:
							mask = 23;
							break;
						case 3:
							mask = 121;
							break;
						case 4:
							mask = 118;
							break;
						case 5:
							mask = 82;
							break;
						default:
							mask = 85;
							break;
						}
						out[outIndex] = (char) (original ^ (outSeed ^ mask));
						charIndex++;
						if (seedValue != 0) {
							checkLimit = 1;
							break;
						}
						mixSeed = seedValue;
						target = buffer;
						targetIndex = seedValue;
					}
				}
			}
		}
	}

	public DirectorySelectionDialog() {
		super(
				(Frame) null,	Message2.format(msg[8]), true);
		entries = loadDirectoryEntries();
		tableModel = new BeanTableModel(entries);
		setBounds(100, 100, 542, 300);
		getContentPane().setLayout(new BorderLayout());
		formPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(formPanel, msg[11]);
		formPanel.setLayout(new MigLayout("", msg[4], msg[13]));
		
		String guard[] =  FileListPanel.getStrings();
		{
			JLabel headerLabel = new JLabel(Message2.format(msg[18]));
			headerLabel.setFont(new Font(msg[7], Font.BOLD, 11));
			
			formPanel.add(headerLabel, msg[20]);
		}
		{
			table = new JTable(tableModel);
			formPanel.add(table, msg[12]);
		}
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, msg[16]);
			buttonPane.setLayout(new MigLayout("", msg[14], msg[3]));
			{
				JButton applyButton = new JButton(Message2.format(msg[2]));
				applyButton.setActionCommand(msg[19]);
				buttonPane.add(applyButton, msg[5]);
				getRootPane().setDefaultButton(applyButton);
				applyButton.addActionListener(event -> {
					String[] listenerGuard = FileListPanel.getStrings();
					List<String> acceptedNames = tableModel.getItems().stream()
							.filter(entry -> entry.isVisible())
							.map(entry -> Message2.format(msg[0]).equals(entry.getName()) ? msg[10] : entry.getName())
							.toList();
					FileListPanel.report.names = acceptedNames;
					// runs the registered listeners, then closes the dialog
					Iterator<Runnable> iterator = listeners.iterator();
					boolean checkNext = listenerGuard == null;
					while (true) {
						if (checkNext) {
							if (!iterator.hasNext()) {
								dispose();
								return;
							}
							checkNext = false;
							continue;
						}
						iterator.next().run();
						checkNext = true;
					}
				});
			}
			{
				JButton closeButton = new JButton(Message2.format(msg[9]));
				closeButton.setActionCommand(msg[17]);
				buttonPane.add(closeButton, msg[15]);
				closeButton.addActionListener(event -> dispose());
			}
		}
		if (guard != null)
			Flags4.setActive(!Flags4.isReady());
	}

	public void addCloseAction(Runnable runnable) {
		listeners.add(runnable);
	}

	private List<NamedFlag> loadDirectoryEntries() {
		String[] guard = FileListPanel.getStrings();
		List<NamedFlag> result = new ArrayList<>();
		Path start = SystemInfo.get()
				.getStartDirectory();
		if (start == null)
			return result;
		File defaultDir = start.toFile();
		if (defaultDir == null || !defaultDir.exists() || !defaultDir.isDirectory())
			return result;
		result.add(new NamedFlag(Message2.format(msg[1]), FileListPanel.report.names.contains(msg[6])));
		File[] children = defaultDir.listFiles(File::isDirectory);
		int i = 0;
		boolean checkBounds = guard == null;
		while (true) {
			if (checkBounds) {
				if (i >= children.length)
					return result;
				checkBounds = false;
			} else {
				String name = children[i].getName();
				result.add(new NamedFlag(children[i].getName(), FileListPanel.report.names.contains(name)));
				i++;
				checkBounds = true;
			}
		}
	}
}
