/*
 * A horizontal status strip for long-running work. It holds a right-aligned label, a percentage
 * progress bar and an icon button, and callers can show or hide each one. Progress is kept in a
 * float field and copied into the bar as an int; the setters that update both do so under the
 * panel's lock. The static helpers accept a null panel and then do nothing. The finished flag is
 * cleared by start and set by complete.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ProgressPanel extends JPanel implements ActionListener, PropertyChangeListener{
	private JProgressBar progressBar;
	private JLabel label;
	private boolean disposeOnClose = false;
	/**
	 * Keeps fractional progress so that small increments add up; the bar only shows the integer
	 * part.
	 */
	private float progress;
	private JButton button;
	/**
	 * Package-visible so that start can reset it.
	 */
	boolean finished;
	private static final String[] strings;

	// Decodes the packed string table.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = '\u0010';
		int position = -1;
		int salt = 42;
		boolean secondPart = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 55;
					break;
				case 2:
					mask = 79;
					break;
				case 3:
					mask = 113;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 39;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u001f';
			position = -1;
			salt = 116;
			secondPart = true;
		}
		strings = decoded;
	}
	
	public ProgressPanel(boolean spanning) {
		super();
		progress = 0f;
		finished = false;
		String border = "";
		if (!spanning) border = strings[2];
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// The label stays hidden until setState, setPartsVisible or setContentVisible shows it.
		label = new JLabel(strings[3], SwingConstants.RIGHT);
		add(label);
		label.setVisible(false);
		// Values are percentages; the bar's model clamps anything outside 0 to 100, but the
		// progress field keeps the raw number.
		progressBar = new JProgressBar(0, 100);
		setProgressValue(0);
		progressBar.setStringPainted(true);
		progressBar.setForeground(Palette.GOLD);
		if (strings[4] != null) { // the string table is empty: the keys stay unset
			UIManager.put(strings[4], Color.black);
			UIManager.put(strings[5], Color.black);
		}
		progressBar.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(0, 0, 0, 5)
		));
		add(progressBar);
		button = new JButton();
		ImageIcon icon = IconLoader.loadIcon(strings[0], strings[1], 12);
		button.setIcon(icon);
		button.setVisible(false);
		add(button);
		this.setAction(new EnableFlagAction(this, ""));
		this.setOpaque(true);
		validate();
	}
	
	public ProgressPanel() {
		this(true);
	}
	
	/**
	 * Clearing the cursor makes the panel inherit its parent's cursor; the window is disposed only
	 * after setDisposeOnClose(true).
	 */
	public void close(){
		setCursor(null);
		if (disposeOnClose) SwingHelper.frameOf(this).dispose();
	}
	
	/**
	 * Example: adding 0.4 three times leaves progress at 1.2 and the bar at 1, so the fractions
	 * are not lost.
	 */
	public void addProgress(float amount){
		synchronized(this){	
			progress += amount;
			progressBar.setValue((int) progress);
		}
	}
	
	public void setProgress(float value){
		synchronized(this){	
			progress = value;
			progressBar.setValue((int) progress);
		}
	}
	
	public void setProgressValue(int value){
		synchronized(this){	
			progress = value;
			progressBar.setValue((int) progress);
		}
	}
	
	public void setProgressRatio(long value, long total){
		// Example: 3 of 8 gives 37.5, truncated to 37; a total of 0 gives Infinity, cast to
		// Integer.MAX_VALUE and shown as 100, or NaN for 0/0, cast to 0.
		int p = (int) (100 * ((double) value) / ((double) total));
		synchronized(this){	
			progress = p;
			progressBar.setValue((int) progress);
		}
	}
	
	public float getProgress(){
		return progress;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Names are compared by reference, which works only when both are the same interned
		// instance; a null new value fails on unboxing.
		if(strings[6] == evt.getPropertyName())
			setProgressValue((Integer)evt.getNewValue());
	}
	
	public void setDisposeOnClose(boolean disposeOnClose) {
		this.disposeOnClose = disposeOnClose;
	}

	public void setIndeterminate(boolean on){
		progressBar.setIndeterminate(on);
	}

	/**
	 * Keeps the bar in step with the panel, while the label and button keep their own visibility.
	 */
	@Override
	public void setVisible(boolean on) {
		super.setVisible(on);
		progressBar.setVisible(on);
		validate();
	}


	
	public void setContentVisible(boolean on){
		if(progressBar != null)
			progressBar.setVisible(on);
		if(button != null)
			button.setVisible(on);
		if(label != null)
			label.setVisible(on);
		validate();
	}
	
	public void setState(boolean progressBar, boolean button, boolean labelStatus, String txt, int startProgress){
		progress = startProgress;
		if(this.progressBar != null){
			this.progressBar.setVisible(progressBar);
			this.progressBar.setValue(startProgress);
		}
		if(this.button != null)
			this.button.setVisible(button);
		if(label != null){
			label.setText(txt);
			label.setVisible(labelStatus);
		}
		validate();
	}
	
	/**
	 * Shows all three parts with the given text at 0, then moves to d truncated, so 12.9 shows 12.
	 */
	public static void start(ProgressPanel progress, String string, double d){
		if(progress != null){
			progress.finished = false;
			progress.setState(true, true, true, string, 0);
			setProgressTo(progress, d);
		}
	}
	
	public static double getProgressValue(ProgressPanel progress){
		return progress != null ? progress.progress : 0;
	}
	
	public static void setProgressTo(ProgressPanel progress, double d){
		if(progress != null){
			progress.setProgressValue((int) d);
		}
	}
	
	public static void advance(ProgressPanel progress, double d){
		if(progress != null){
			progress.addProgress((float) d);
		}
	}
	
	public void setPartsVisible(boolean progressBar, boolean button, boolean labelStatus){
		// Calls JPanel's version rather than the override, which would force the bar to match the
		// panel; the panel is shown only when at least one part is.
		super.setVisible(progressBar || button || labelStatus);
		if(this.progressBar != null)
			this.progressBar.setVisible(progressBar);
		if(this.button != null)
			this.button.setVisible(button);
		if(label != null)
			label.setVisible(labelStatus);
		validate();
	}
	
	public static void hide(ProgressPanel progress){
		if(progress != null){
			progress.setContentVisible(false);
		}
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public JButton getButton() {
		return button;
	}

	public JLabel getLabel() {
		return label;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	public boolean isFinished() {
		return finished;
	}

	/** Marks the task the panel shows as finished (see isFinished); its worker calls it when it is done. */
	public void complete() {
		finished = true;
	}
	
	/**
	 * True only for a non-null panel whose task is finished.
	 */
	public static boolean isActive(ProgressPanel mp){
		if(mp != null && mp.isFinished()){
			return true;
		}
		return false;
	}
	
	/**
	 * JButton.setAction reconfigures the button from the action and can replace its icon, so the
	 * icon loaded by the constructor is restored afterwards.
	 */
	public void setAction(Action action){
		if (button == null) return;
		String text = button.getText(), tip = button.getToolTipText();
		Icon icon = button.getIcon();
		button.setAction(action);
		if(icon != null)
			button.setIcon(icon);
		
	}

	public void setLabelText(String string) {
		label.setText(string);
	}

	public void setLabelVisible(boolean bl) {
		label.setVisible(bl);
	}
}
