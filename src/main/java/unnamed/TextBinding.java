/*
 * Adapts a text component to ValueEditor. get returns its text, and accept replaces the text while
 * the owner is locked. Afterwards accept places the caret at the end for STRING_LOG properties and
 * at the start for any other type.
 */
package unnamed;

import javax.swing.text.JTextComponent;

class TextBinding implements ValueEditor {
  final StringEditor owner;
  private final JTextComponent component;
  TextBinding(final StringEditor parent, final JTextComponent textComponent) {
    owner = parent;
    component = textComponent;
  }
  @Override public String get() {
    return component.getText();
  }
  @Override public void accept(final String newText) {
    owner.setLocked(true);
    component.setText(newText);
    owner.setLocked(false);
    // For a 120-character STRING_LOG document the caret goes to 120; for any other type it goes to
    // 0.
    final int caretPosition = owner.getType() == PropertyType.STRING_LOG
      ? component.getDocument().getLength() : 0;
    component.setCaretPosition(caretPosition);
  }
}
