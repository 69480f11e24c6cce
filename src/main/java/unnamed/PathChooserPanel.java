package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class PathChooserPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel panel;
	private App controller;
	private AppContext settings;
	private boolean ready, updating;
	private JTextField pathField;
	private JButton browseButton;
	private String currentText;
	private JLabel statusLabel;
	private boolean mustExist;
	private String value;
	private String suffix;
	private String title;
	private String tooltip;
	private final EventListenerList listeners;
	private JLabel label;
	private JPopupMenu popupMenu;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;
	private JMenuItem cutItem;
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[31];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		chunks: while (true) {
		    if (data.isEmpty()) { strings = decoded; break; } // the table is empty: the strings stay unset
			int seed = 25;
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
									chunkLength = '\b';
									offset = -1;
									break;
							}
							seed = 120;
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
								mask = 60;
								break;
							case 1:
								mask = 77;
								break;
							case 2:
								mask = 73;
								break;
							case 3:
								mask = 51;
								break;
							case 4:
								mask = 50;
								break;
							case 5:
								mask = 105;
								break;
							default:
								mask = 124;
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
	// <editor-fold defaultstate="collapsed" desc="Get and Set Value">

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		pathField.setText(value);
		notifyListeners();
	}

	public void addValueListener(ProjectListener listener) {
		listeners.add(ProjectListener.class, listener);
	}

	public void removeValueListener(ProjectListener listener) {
		listeners.remove(ProjectListener.class, listener);
	}

	public ProjectListener[] getValueListeners() {
		return listeners.getListeners(ProjectListener.class);
	}
	// </editor-fold>
	public PathChooserPanel(final JDialog dialog, App controller, AppContext settings,
							String title, String suffix, String tooltip, boolean mustExist) {
		ready = false;
		updating = false;
		value = "";
		this.suffix = "";
		this.title = "";
		this.tooltip = "";
		listeners = new EventListenerList();
		try {
			panel = new JPanel();
			this.settings = settings;
			this.controller = controller;
			this.suffix = suffix;
			this.title = title;
			this.tooltip = tooltip;
			this.mustExist = mustExist;
			setLayout(new MigLayout(strings[8], strings[14], strings[18]));
			setPreferredSize(new Dimension(425, 57));
			if (!this.title.equals("")) {
				panel.setBorder(new TitledBorder(null, this.title, TitledBorder.LEADING, TitledBorder.TOP, null, null));
			}
			popupMenu = new JPopupMenu();
			attachPopupMenu(panel, popupMenu);
			cutItem = new JMenuItem(strings[10]);
			popupMenu.add(cutItem);
			copyItem = new JMenuItem(strings[13]);
			popupMenu.add(copyItem);
			pasteItem = new JMenuItem(strings[0]);
			popupMenu.add(pasteItem);
			panel.setLayout(new MigLayout("", strings[17], strings[23]));
			add(panel, strings[12]);
			label = new JLabel(strings[27]);
			panel.add(label, strings[29]);
			statusLabel = new JLabel(strings[2]);
			panel.add(statusLabel, strings[11]);
			pathField = new JTextField();
			panel.add(pathField, strings[15]);
			pathField.setColumns(10);
			pathField.addKeyListener(new PathKeyListener(this));
			pathField.setToolTipText(this.tooltip);
			pathField.setFont(new Font(strings[7], Font.PLAIN, 11));
			pathField.setColumns(10);
			browseButton = new JButton();
			browseButton.setIcon(IconLoader.loadIcon(strings[3], strings[20], 16));
			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);
			panel.add(browseButton, strings[22]);
			browseButton.addActionListener(event -> {
                controller.prepareFileDialog();
                File file = new File(pathField.getText());
                CustomFileChooser chooser = new CustomFileChooser();
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setCurrentDirectory(file.getAbsoluteFile());
                chooser.setSelectedFile(file.getAbsoluteFile());
                chooser.setDialogTitle(BundledMessage.lookupOrDefault(strings[24]));
                chooser.setApproveButtonText(BundledMessage.lookupOrDefault(strings[28]));
                File candidate;
                int ret = chooser.showOpenDialog(dialog);
                dialog.requestFocus();
                switch (ret) {
                    case JFileChooser.APPROVE_OPTION:
                        if (chooser.getSelectedFile() != null) {
                            if (chooser.getSelectedFile().exists()) {
                                candidate = chooser.getSelectedFile();
                            } else {
                                candidate = new File(chooser.getSelectedFile().getParent());
                            }
                            pathField.setText(candidate.getAbsolutePath());
                        }
                        break;
                    case JFileChooser.CANCEL_OPTION:
                    case JFileChooser.ERROR_OPTION:
                        break;
                }
                chooser.removeAll();
                notifyListeners();
            });
			ready = true;
			SwingHelper.setPopupMenuRecursive(panel, popupMenu);
			this.notifyListeners();
		} catch (Exception ex) {
			Log.logger.error(ex);
		}
	}

	public static Boolean validatePath(JTextField field, JLabel status, String text, String sufix, boolean mustExist) {
		final boolean b = PathChooserPanel2.isValidationEnabled();
		Boolean retval = null;
		try {
			String px;
			File file;
			String value;
			String tip;
			boolean checkSuffix = true;
			px = text;
			// when nothing edited - check alternative
			if (px.equals("")) {
				px = field.getText();
				// remove trailing separator
				if (px.endsWith(File.separator)) {
					px = px.substring(0, px.lastIndexOf(File.separator));
					if (b) {
						checkSuffix = false;
					}
				} else {
					checkSuffix = false;
				}
			}
			if (checkSuffix) {
				file = new File(px);
				if (!file.exists() && px.endsWith(sufix)) {
					// remove file name
					px = px.substring(0, px.lastIndexOf(File.separator));
				}
			}
			value = "";
			tip = "";
			file = new File(px);
			// reset status
			status.setText("");
			if (mustExist) {
				// is path possible??
				boolean isValid = new File(field.getText()).exists();
				if (isValid) {
					value = strings[25];
					tip = BundledMessage.lookupOrDefault(strings[9]);
					field.setForeground(Color.BLACK);
					retval = true;
				} else {
					value = strings[30];
					tip = BundledMessage.lookupOrDefault(strings[16]);
					field.setForeground(Color.RED);
					retval = false;
				}
			} else {
				// is path possible??
				if (file.canWrite()) {
					boolean isValid = new File(field.getText()).exists();
					if (isValid) {
						value = strings[1];
						tip = BundledMessage.lookupOrDefault(strings[5]);
						field.setForeground(Color.BLACK);
						retval = true;
					} else {
						value = strings[21];
						tip = BundledMessage.lookupOrDefault(strings[6]);
						field.setForeground(Palette.ORANGE);
						retval = false;
					}
				} else {
					value = strings[4];
					tip = BundledMessage.lookupOrDefault(strings[26]);
					field.setForeground(Color.RED);
				}
			}
			status.setIcon(IconLoader.loadIcon("", value, 16));
			status.setToolTipText(tip);
		} catch (Exception ex) {
			Log.logger.error(Log.stackTrace(ex));
		}
		return retval;
	}

	final void notifyListeners() {
		final boolean b = PathChooserPanel2.isValidationEnabled();
		try {
			if ((settings != null) && (ready) && (!updating)) {
				//avoid recurrences
				updating = true;
				Boolean valid = false;
				currentText = pathField.getText();
				valid = validatePath(pathField, statusLabel, currentText, "", mustExist);
				if ((valid != null) && (valid)) {
					value = currentText + suffix;
				} else {
					value = "";
					if (!b) {
						value = currentText + suffix;
					}
				}
				pathField.setToolTipText(pathField.getText());
				ObjectTriple it = null;
				for (ProjectListener listener : getValueListeners()) {
					if (it == null) {
						it = new ObjectTriple(PathChooserPanel.this);
					}
					listener.valueChanged(it);
				}
				//allow for further action
				updating = false;
			}
		} catch (Exception ex) {
			Log.logger.error(strings[19] + ex.getMessage());
		}
		updating = false;
	}
// <editor-fold defaultstate="collapsed" desc="Events">

	private static void attachPopupMenu(Component component, JPopupMenu popupMenu) {
		component.addMouseListener(new ComponentMouseListener(popupMenu));
	}
//</editor-fold>
}
