/*
 * Before each layout pass, sets the dialog label's minimum width to the dialog panel's width minus
 * 25, so the label follows resizing.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

class ResizingPanel extends JPanel{
	
	final ValueInputDialog dialog;
	
	ResizingPanel(ValueInputDialog dialog){
		this.dialog = dialog;
	}

	private static final long serialVersionUID = -5480653629449387824L;

	@Override
	public void doLayout() {
		dialog.label.setMinimumSize(new Dimension(dialog.panel.getWidth() - 25, 25));
		super.doLayout();
	}
}
