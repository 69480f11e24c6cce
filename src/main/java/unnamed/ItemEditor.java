package unnamed;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * Opens the property editor of a scene item or a document (the sheet {@link EditorFactory} builds for it) in a
 * window over the dialog that asked for it; the session hands it out ({@link ChoiceSource#getEditor()}).
 */
public class ItemEditor {

	public void editNode(Node7 node, Window owner) {
		// A null target gets an empty title; whether anything opens depends on the editor factory.
		show(node, node == null ? "" : node.getName(), owner);
	}

	public void editDocument(Document3 document, Window owner) {
		show(document, document == null ? "" : document.getName(), owner);
	}

	/** An action that needs a (shape, map object) pair: the dialog in which its pair is chosen. */
	public void editDocument(Action2 action, Window owner) {
		new ItemPickerDialog(action, owner).setVisible(true);
	}

	private static void show(Object target, String title, Window owner) {
		JComponent editor = EditorFactory.createEditor(target);
		// When there is no editor for the target, no window opens.
		if (editor == null) {
			return;
		}
		JDialog dialog = new JDialog(owner, title);
		// Disposing on close releases each editor window once the user closes it.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.getContentPane().add(new JScrollPane(editor));
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
