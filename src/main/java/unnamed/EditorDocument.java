package unnamed;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The text of the font combo box's editor: what the user types is completed with the first font family that
 * starts with it; the completed part is selected so that typing on replaces it.
 */
class EditorDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    private final AutoCompleteEditor editor;
    private boolean completing;

    EditorDocument(AutoCompleteEditor editor) {
        this.editor = editor;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        super.insertString(offset, text, attributes);
        // The completion below inserts through this method again; the flag keeps that insert from
        // being completed in turn.
        if (completing) {
            return;
        }
        // The whole text is matched, not only what was just inserted. Case is ignored in the
        // default locale, and the first family in list order wins.
        String typed = getText(0, getLength());
        String match = null;
        for (String family : AutoCompleteEditor.getModel(editor).fontFamilies) {
            if (family.toLowerCase().startsWith(typed.toLowerCase())) {
                match = family;
                break;
            }
        }
        // An exact match adds nothing.
        if (match == null || match.length() <= typed.length()) {
            return;
        }
        completing = true;
        try {
            super.insertString(getLength(), match.substring(typed.length()), attributes);
        } finally {
            completing = false;
        }
        JTextField field = AutoCompleteEditor.getEditor(editor);
        field.setCaretPosition(getLength());
        // The caret goes to the end, then back to the typed length, so the completed part is
        // selected.
        field.moveCaretPosition(typed.length());
    }
}
