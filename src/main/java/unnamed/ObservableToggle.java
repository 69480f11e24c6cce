/*
 * An Observable holding a fixed index and label, an enabled flag and an optional colour.
 * setEnabled and setColor notify observers only when the stored value really changes.
 */
package unnamed;

import java.awt.Color;
import java.util.Observable;

public class ObservableToggle extends Observable {

	final int index;
	final String label;
	private Color color;
	boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
        boolean newenabled = enabled;
		if (this.enabled != newenabled) {
			this.enabled = newenabled;
			notifyChanged();
		}
	}

	public synchronized void toggle() {
		this.setEnabled(!enabled);
	}

	ObservableToggle(int index, String label) {
		this(index, label, null);
	}

	public ObservableToggle(int index, String label, Color color) {
		this.index = index;
		this.label = label;
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
        String[] strs = SettingsBase.getStrings(); boolean doch = false;
		// Replacing a null colour counts as a change only if the new one is non-null. Otherwise
		// equals decides, so setting null over a colour notifies.
		if (this.color == null) {
			this.color = color;
			doch = color != null;
		} else if (!this.color.equals(color)) {
			this.color = color;
			doch = true;
		}

		if (doch)
			notifyChanged();
	}
	
	/**
	 * setChanged must come first, because notifyObservers does nothing unless the changed flag is
	 * set.
	 */
	private void notifyChanged() {
		setChanged();
		notifyObservers();
	}

}
