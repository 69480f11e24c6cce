package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The model browser's export button: asks for a file and writes the measurement report of the
 * selected node ({@link ReportExporter#exportReportDefault}).
 */
class ExportReportAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	final MainWindow2 owner;

	ExportReportAction(MainWindow2 owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Node7 node = owner.getSelectedNode();
		// With nothing selected no dialog opens.
		if (node == null)
			return;
		JFileChooser chooser = new JFileChooser();
		// This proposes the node's name with .txt; the user may change it.
		chooser.setSelectedFile(new File(node.getName() + ".txt"));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
			return;
		export(chooser.getSelectedFile(), node);
	}

	/** Writes the node's report to the file; @return whether it was written */
	boolean export(File file, Node7 node) {
		boolean ok = ReportExporter.exportReportDefault(file, node, null);
		// On failure the path is shown in an error dialog titled with the action's name.
		if (!ok)
			JOptionPane.showMessageDialog(owner, file.getPath(), getValue(NAME) + "", JOptionPane.ERROR_MESSAGE);
		return ok;
	}
}
