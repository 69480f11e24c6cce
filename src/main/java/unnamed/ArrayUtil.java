package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small progress dialog: a header, a message and a progress bar, with a close button when it may
 * be closed. It also shows a searched text ({@link #handleSelection}). The shared values are the
 * state table that dialogs check before they register themselves.
 */
public class ArrayUtil extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, but setValues may store null, so getValues can return null.
	 */
	private static int[] values = new int[0];

	private final JLabel header = new JLabel(" ");
	private final JLabel message = new JLabel(" ");
	/**
	 * The range 0 to 1000 shows progress in tenths of a percent.
	 */
	private final JProgressBar bar = new JProgressBar(0, 1000);

	/**
	 * @param closable whether the dialog has a close button
	 * @param showProgress whether the progress bar shows
	 */
	public ArrayUtil(Window owner, Dialog.ModalityType modality, String title, boolean closable, boolean showProgress, String text) {
		super(owner, title, modality);
		JPanel panel = new JPanel(new BorderLayout(4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		panel.add(header, BorderLayout.NORTH);
		panel.add(message, BorderLayout.CENTER);
		bar.setVisible(showProgress);
		panel.add(bar, BorderLayout.SOUTH);
		getContentPane().add(panel, BorderLayout.CENTER);
		if (closable) {
			JButton close = new JButton("Close");
			// Only hides the dialog, so the same dialog can be shown again.
			close.addActionListener(e -> setVisible(false));
			getContentPane().add(close, BorderLayout.SOUTH);
		}
		if (text != null)
			message.setText(text);
		// Without a close button, the window's close box does nothing, so the dialog stays until
		// the code hides it.
		setDefaultCloseOperation(closable ? HIDE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		setSize(420, 140);
		setLocationRelativeTo(owner);
	}

	/** @return the shared state table, null when none is set */
	public static int[] getValues() { return values; }

	public static void setValues(int[] table) { values = table; }

	public void setHeader(String text) { onEdt(() -> header.setText(text)); }

	/**
	 * Null becomes a space so the label keeps its line in the layout.
	 */
	public void setMessage(String text) { onEdt(() -> message.setText(text == null ? " " : text)); }

	/** Sets the progress, from 0 to 1. */
	public void setProgress(float fraction) {
		// Clamped, then scaled to permille: 0.4567 gives 457, and 1.5 gives 1000.
		int v = Math.round(Math.max(0f, Math.min(1f, fraction)) * 1000);
		onEdt(() -> bar.setValue(v));
	}

	public void setFraction(float fraction) { setProgress(fraction); }

	/**
	 * Reads the bar directly, so a value set from another thread may not show yet.
	 */
	public int getProgressPermille() { return bar.getValue(); }

	public String getMessage() { return message.getText(); }

	/** The label that shows the status message under the bar. */
	public JLabel getStatusLabel() { return message; }

	/** Shows the searched text as the dialog's message. */
	public void handleSelection(String text) { setMessage(text); }

	private static void onEdt(Runnable r) {
		// On the event thread, the change runs at once and keeps its order with the caller; from
		// other threads it is queued.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
