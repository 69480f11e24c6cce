/*
 * An action picks a data file and loads it into the editor's session. It opens a CustomFileChooser
 * that is limited to AppContext2.dataFilter and parented on a second AppContext2. When the user
 * approves, it reads the file through a CountingDataInput into editor.session, but only while
 * editor.mainPanel exists. It stores the result in editor.opened and applies the ModelDefaults
 * layout values. Any exception is logged, and the editor is shown after every approved choice
 * whether or not loading worked.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;

import javax.swing.AbstractAction;

import org.apache.logging.log4j.Logger;

class LoadFileAction2
extends AbstractAction {
	/**
	 * Target whose session receives the loaded data; dialogParent only positions the chooser.
	 */
	final AppContext2 editor;
	private final AppContext2 dialogParent;

	LoadFileAction2(AppContext2 editor, String string, AppContext2 editor2) {
		super(string);
		this.editor = editor;
		this.dialogParent = editor2;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		Flags4[] flags = ChoiceSource.getFlags();
		Context3 context3 = Session.getContext();
		CustomFileChooser jFileChooser = new CustomFileChooser();
		jFileChooser.setDialogTitle(Message2.format(strings[2], new Object[0]));
		// Mode 0 is JFileChooser.FILES_ONLY, and the accept-all filter is removed, so only files
		// passing dataFilter can be chosen.
		jFileChooser.setFileSelectionMode(0);
		jFileChooser.setAcceptAllFileFilterUsed(false);
		jFileChooser.addChoosableFileFilter(AppContext2.dataFilter);
		jFileChooser.setFileFilter(AppContext2.dataFilter);
		// 0 is JFileChooser.APPROVE_OPTION; a cancelled or closed dialog skips loading and does
		// not show the editor.
		if (jFileChooser.showDialog(this.dialogParent, Message2.format(strings[0], new Object[0])) == 0) {
			String string = jFileChooser.getSelectedFile().getAbsolutePath();
			// try-with-resources closes the stream both after a load and when one throws.
			try (FileInputStream fileInputStream = new FileInputStream(string)) {
				CountingDataInput dataInput = new CountingDataInput(fileInputStream);
				if (this.editor.mainPanel != null) {
					BlinkingMenuButton blinkingMenuButton = BlinkingMenuButton.getInstance();
					blinkingMenuButton.detach(blinkingMenuButton.wrap(strings[1]));
					this.editor.opened = this.editor.session.load(dataInput, null, context3);
					// Applied only after load returns; if load throws, the catch below skips it.
					this.editor.session.applyDefaults(ModelDefaults.gridLeft, ModelDefaults.headerTop, ModelDefaults.headerHeight, ModelDefaults.itemHeight, ModelDefaults.lineHeight, ModelDefaults.labelOffset);
				}
			} catch (Exception exception) {
				Logger logger = Log.logger;
				String string2 = Log.describe(exception);
				logger.error(strings[3] + string2);
			}
			// Runs after the catch, so the editor is shown even when loading failed.
			this.editor.setVisible(true);
		}
	}
	private static final String[] strings;
	// Decodes the string table from two packed parts; the second part uses another key seed.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The first part starts with a chunk of 27 characters; later lengths come from the
		// character after each chunk.
		char chunkLength = '\u001b';
		int position = -1;
		int seed = 5;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int n = 0;
			do {
				int key;
				switch (n % 7) {
					case 0: { 
						key = 69;
						break;
					}
					case 1: { 
						key = 109;
						break;
					}
					case 2: { 
						key = 28;
						break;
					}
					case 3: { 
						key = 58;
						break;
					}
					case 4: { 
						key = 123;
						break;
					}
					case 5: { 
						key = 115;
						break;
					}
					default: { 
						key = 81;
					}
				}
				chars[n] = (char)(chars[n] ^ (seed ^ key));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// When the first part is used up, the packed text, position and key seed are reset for
			// the second part; the end of the second part stops the loop.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '"';
			position = -1;
			seed = 87;
			secondPart = true;
		}
		strings = decoded;
	}
}
