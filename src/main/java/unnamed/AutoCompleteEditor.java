/*
 * Serves as the text editor of a font combo box that completes typed input. The constructor
 * installs an EditorDocument tied back to this editor and shows the first font family. findMatch
 * looks a family up by case-insensitive prefix, and replaceSelectedText swaps the caret's
 * selection through that document. The static accessors hand the editor field and the model to
 * other classes.
 */
package unnamed;

import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

class AutoCompleteEditor extends BasicComboBoxEditor {
	final FontComboBox model;

	AutoCompleteEditor(FontComboBox model) {
		this.model = model;
		editor.setDocument(new EditorDocument(this));
		if (model.fontFamilies.size() > 0)
			editor.setText(model.fontFamilies.get(0).toString());
	}

	/**
	 * Returns the first family whose text starts with val, ignoring case, so "ari" matches
	 * "Arial"; returns null when nothing matches. Each element is cast to String.
	 */
	private String findMatch(String val) {
		int[] flags = RuntimeFlags.getFlags();
		Iterator iterator = model.fontFamilies.iterator();
		// null flags take the first element before hasNext is checked
		boolean skipCheck = flags == null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			String item = (String) iterator.next();
			String strItem = item.toString();
			if (strItem.toLowerCase().startsWith(val.toLowerCase()))
				return item;
		}
		return null;
	}

	public void replaceSelectedText(String text) {
		EditorDocument doc = (EditorDocument) editor.getDocument();
		try {
			Caret caret = editor.getCaret();
			// Dot and mark can come in either order; with no selection start equals end, and the
			// text is inserted at the caret.
			int start = Math.min(caret.getDot(), caret.getMark());
			int end = Math.max(caret.getDot(), caret.getMark());
			doc.replace(start, end - start, text, null);
		} catch (BadLocationException ex) {
			Log.logger.debug(Log.stackTrace(ex));
		}
	}

	static JTextField getEditor(AutoCompleteEditor autoCompleteEditor) {
		return autoCompleteEditor.editor;
	}

	static FontComboBox getModel(AutoCompleteEditor autoCompleteEditor) {
		return autoCompleteEditor.model;
	}
}
