/*
 * Provides a text field plus browse button for editing a path value held in a ChangeSource, and
 * keeps remembered directories in user Preferences. Typing, drag-and-drop and the file dialogs all
 * end in setValue, which syncs the text field, settles the value's type, notifies change listeners
 * with the old and new values, and colors the titled border gray or red by validity. The updating
 * flag keeps the text field and setValue from feeding each other in a loop. The static block fills
 * the lookup strings used as preference keys and label texts before any instance exists.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javafx.stage.FileChooser;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class FileChooserField extends Box implements ValueEditor {
	private static final long serialVersionUID = 7274601050311952633L;
	
	public final JTextField textField;
	public final JButton browseButton;
	final EventListenerList listeners;
	@NotNull
	private transient ChangeSource value;
	private static final Preferences prefs;
	private static final String directoryKey;
	/**
	 * Set while setValue writes the text field or onTextChanged applies typed text, so the
	 * document event caused by that write does not re-enter setValue.
	 */
	private final AtomicBoolean updating;
	private String label;
	private transient DropHandler dropHandler;
	/**
	 * Starts as BoxLayout.LINE_AXIS and is changed only by setMode; the dialog calls use the mode
	 * captured by the constructor instead.
	 */
	int mode;
	
	/**
	 * Filled by the static block: index 0 is the report message, 1 the last-directory key, 2 the
	 * default-directory key, 3 the default button text and 4 the browse tooltip tag.
	 */
	private static final String[] lookupKeys;
	
	static {
		String[] c = new String[5];
		int count = 0;
		// two packed tables: each entry follows its length character, the first length is given here
		String packed = "";
		int packedLength = "".length();
		int length = '.';
		int mask = 125;
		int pos = -1;
		boolean secondTable = false;
		// Each entry is a run of length characters XORed with mask and a position-mod-7 key; the
		// character after it gives the next length, and pos++ skips over it. When the first table
		// runs out, the second is loaded with its own length and mask, and the loop ends after
		// that one.
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int i = 0;
			// the first character is decoded before the length is checked
			do {
				chars[i] = (char)(chars[i] ^ (mask ^ (i % 7 == 0 ? 2 :
																	i % 7 == 1 ? 108 :
																	i % 7 == 2 ? 27 :
																	i % 7 == 3 ? 2 :
																	i % 7 == 4 ? 34 :
																	i % 7 == 5 ? 54 :
																		27)));
				i++;
			} while(i < chars.length);
			c[count++] = new String(chars).intern();
			pos += length;
			if(pos < packedLength) {
				length = packed.charAt(pos);
				continue;
			}
			if(secondTable)
				break;
			packed = "";
			packedLength = "".length();
			length = 3;
			pos = -1;
			mask = 53;
			secondTable = true;
		}
		lookupKeys = c;
		directoryKey = lookupKeys[1];
		prefs = Preferences.userNodeForPackage(FileChooserField.class);
	}
	
	/**
	 * Starts from the application default directory, lets a stored value under the
	 * default-directory key override it, then reads the given key with that fallback; a null key
	 * returns the fallback itself, wrapped as a Path-typed ChangeSource.
	 */
	public static ChangeSource loadPath(String key) {
		String defValue = AppContext4.getInstance().getDefaultDirectory();
		if (FileChooserField.lookupKeys[2] != null) // unset while the string table is empty: no key to read under
			defValue = prefs.get(FileChooserField.lookupKeys[2], defValue);
		String pathPref = key == null ? defValue : prefs.get(key, defValue);
		return new ChangeSource(pathPref, Path.class);
	}
	/**
	 * With null flags, a directory is stored both as last directory and under key, while a file
	 * stores its parent as last directory and itself under key; for example /data/in/a.txt stores
	 * /data/in and /data/in/a.txt. A non-directory with no name elements is reported instead. With
	 * flags present, nothing is stored under key and the path is reported.
	 */
	public static void savePath(String key, Path path) {
		if (directoryKey == null || key == null) // unset while the string table is empty: no key to save under
			return;
		final int[] sm = RuntimeFlags.getFlags();
		{
			if(path.toFile().isDirectory()) {
				prefs.put(directoryKey, path.toString());
				if(sm == null) {
					prefs.put(key, path.toString());
					return;
				}
			}
			if(path.getNameCount() <= 0) {
				Log.report(lookupKeys[0], path.toString(), key);
				return;
			}
			prefs.put(directoryKey, path.getParent().toString());
			if(sm != null) {
				Log.report(lookupKeys[0], path.toString(), key);
				return;
			}
			prefs.put(key, path.toString());
		}
	}
	
	public Class<?> getValueClass() {
		return value.getType();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}


	public FileChooserField(ChangeSource value, String tooltip, Boolean saveDialog) {
		// Uses an empty label, single-file open mode and no extension filters.
		this("", value, tooltip, ChooserMode.OPEN_ONE, null, saveDialog);
	}
	
	public FileChooserField(ChangeSource value, String tooltip) {
		this("", value, tooltip, ChooserMode.OPEN_ONE, null, false);
	}
	
	public FileChooserField(String lbl, ChangeSource value, String tooltip, 
			ChooserMode mode, List<FileChooser.ExtensionFilter> extensions,
			Boolean saveDialog)
	{
		// Takes the button text from lookupKeys[3].
		this(lbl, value, tooltip, lookupKeys[3], mode, extensions, saveDialog);
	}
	
	/**
	 * Creates a new file chooser
	 */
	public FileChooserField(
			String lbl, ChangeSource value, String tooltip, String btnName, 
			ChooserMode mode, List<FileChooser.ExtensionFilter> extensions, Boolean saveDialog)
	{
		super(BoxLayout.LINE_AXIS);
		final int[] sm = RuntimeFlags.getFlags();
		// An empty ChangeSource is installed first so that getValueClass and the equality check in
		// setValue have something to work with when the supplied value is applied.
		this.value = new ChangeSource();
		this.updating = new AtomicBoolean(false);
		this.mode = BoxLayout.LINE_AXIS;
		this.label = lbl;
		this.textField = new JTextField();
		this.browseButton = new JButton(btnName);
		this.listeners = new EventListenerList();
		textField.setToolTipText( tooltip );
		add(textField);
		add(browseButton);
		// Every text edit goes through onTextChanged; the browse button opens a dialog with the
		// mode, filters and save flag captured here.
		SwingHelper.bindChangeListener(textField, this::onTextChanged);
		browseButton.addActionListener((ev) -> this.chooseFile(mode, extensions, saveDialog));
		setBorderColor(Color.gray);
		textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
		dropHandler = new DropHandler(this,SwingHelper.titledLineBorder(Color.BLUE, this.label), true, this::setFromFiles);
		{
			// Applied last, after the listeners and border exist, so the initial text and border
			// color come from the supplied value; a null value leaves the empty default.
			setValue(value);
		}
		// With flags present, the shared Flags4 toggle is flipped once per construction.
		if(sm != null) Flags4.setToggle(!Flags4.isToggled());
	}
	
	/**
	 * An empty array or a first file that does not exist changes nothing; only the first file is
	 * used, and the text field's listener then applies it.
	 */
	private void setFromFiles(File[] files) {
		if(files.length <= 0)
			return;
		File f = files[0];
		if(!f.exists())
			return;
		final String p = f.getAbsolutePath();
		textField.setText(p);
	}
	/**
	 * The default text becomes the text field tooltip and the text tagged lookupKeys[4] becomes
	 * the button tooltip; blank entries leave the existing tooltip in place.
	 */
	public void updateTooltips(Message2 mm) {
		Message2 m = mm.getDefault();
		if(!CollectionUtil.isBlank(m, true)) {
			textField.setToolTipText(m.toString());
		}
		m = mm.forTag(lookupKeys[4]);
		if(!CollectionUtil.isBlank(m, true)) {
			browseButton.setToolTipText(m.toString());
		}
	}
	private void onTextChanged(ChangeEvent e) {
		final JTextField jt = (JTextField)e.getSource();
		if(jt == null) return;
		String s = jt.getText();
		ChangeSource v = new ChangeSource(s, getValueClass(), false);
		// Returns without effect while updating is set, which is the case when setValue itself
		// wrote the text.
		if(updating.get()) return;
		updating.set(true);
		setValue(v);
		updating.set(false);
	}
	/**
	 * An empty value counts as valid; otherwise it must resolve, and if it requires existence it
	 * must also exist.
	 */
	private boolean hasValidValue() {
		if(CollectionUtil.isEmpty(this.value)) 
			return true;
		if(value.resolve(false) != null)
		{
			if(value.isExistenceRequired())
				return value.exists();
			
			return true;
		}
		return false;
	}

	@Override
	public synchronized void addFocusListener(FocusListener l) {
		textField.addFocusListener(l);
	}
	
	@Override
	public synchronized void removeFocusListener(FocusListener l) {
		textField.removeFocusListener(l);
	}
	
	public void addChangeListener(ChangeListener l) {
		this.listeners.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		this.listeners.remove(ChangeListener.class, l);
	}
	
	/**
	 * Opens at the current path's directory, or the parent of a file path. A cancelled save dialog
	 * keeps the current path; with null flags a chosen save file ends the block, while with flags
	 * present the open dialog follows and may replace it. The resulting path is applied through
	 * setPath.
	 */
	private void chooseFile(ChooserMode mode, List<FileChooser.ExtensionFilter> extensions, Boolean saveDialog) {
		final int[] sm = RuntimeFlags.getFlags();
		{
			Path p = value.getPath();
			File f = p != null ? p.toFile() : null;
			if(f != null)
				f = f.isDirectory() ? f : f.getParentFile();
			choose: {
				if(saveDialog) 
				{
					File save = FileDialogs.showSaveDialog(mode, f, (Message2) null);
					if(save == null) break choose;
					p = save.toPath();
					if(sm == null) break choose;
				}
				
				FileSelection result = FileDialogs.showOpenDialog(mode, f, extensions);
				if(result.getFirstFile() != null) {
					p = result.getFirstFile().toPath();
				}
			}
	
			if(p != null)
				this.setPath(p);
		}
	}
	
	public void setValue(ChangeSource v) {
		final int[] sm = RuntimeFlags.getFlags();
		{
			if(v == null) 
				return;
			String vs = v.toString();
			// Writes the text only outside an update and only if it differs, marking updating so
			// onTextChanged ignores the echo.
			if(!updating.get() && !vs.equals(textField.getText())) {
				updating.set(true);
				textField.setText(vs);
				updating.set(false);
			}
			// A typed value passes its type to the current value, and an untyped one takes the
			// current value's type; with flags present the current value's type is then set to
			// null.
			Class<?> type = v.getType();
			if(type == null) {
				v.setType(this.getValueClass());
				if(sm != null) value.setType(type);
			} else {
				value.setType(type);
			}
			// Listeners hear only of real changes; the event is built before value is replaced, so
			// it carries both the old and the new value.
			if(!v.equals(value)) {
				DualChangeEvent e = new DualChangeEvent(this, value, v);
				value = v;
				ChangeListener[] l = listeners.getListeners(ChangeListener.class);
				int ll = l.length;
				int i = 0;
				// with a shared table the first listener is notified before the length is checked
				if(sm != null) {
					l[i].stateChanged(e);
					i++;
				}
				for(; i < ll; i++) {
					l[i].stateChanged(e);
				}
			}
			// The border is recolored on every non-null call, even when the value did not change.
			setBorderColor(hasValidValue() ? Color.gray : Color.red);
		}
		
	}
	
	public void setPath(Path p) {
		setValue(new ChangeSource(p));
	}

	public void setBorderColor(Color color) {
		setBorder( SwingHelper.titledLineBorder(color, this.label));
	}
	
	public String getText() {
			return textField.getText();
	}

	@Override
	public String get() {
		return getText();
	}

	@Override
	public void accept(String t) {
		setValue(new ChangeSource(t, getValueClass()));
	}


	public void setEditable(boolean editable) {
		textField.setEditable(editable);
		browseButton.setEnabled(editable);
	}

}
