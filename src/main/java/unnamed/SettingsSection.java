package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import annotations.NotNull;
import annotations.Nullable;
import app.keys.KeyBinding;

/**
 * One section of the navigation settings page: a hint, then one {@link OptionGroupPanel} per
 * binding of a navigation mode.
 */
public class SettingsSection extends JPanel {

	private static final long serialVersionUID = 1L;

	private final List<OptionGroupPanel> groups = new ArrayList<>();

	public SettingsSection(@NotNull List<KeyBinding> bindings, @NotNull String hint, @Nullable Runnable changeListener) {
		// Stacked top to bottom: the hint, then one group per binding in list order.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(new JLabel(hint));
		for (KeyBinding binding : bindings) {
			OptionGroupPanel group = new OptionGroupPanel(binding, changeListener);
			groups.add(group);
			add(group);
		}
	}

	/** Shows the bindings' values again; @return false when a row cannot show its binding */
	public boolean refresh() {
		// Stops at the first invalid group; later groups are not checked.
		for (OptionGroupPanel group : groups)
			if (!group.allRowsValid())
				return false;
		return true;
	}

	/**
	 * Writes the rows into the bindings and marks the rows of ambiguous bindings.
	 * @return false when a row cannot be written or a binding is ambiguous
	 */
	public boolean apply() {
		boolean ok = true;
		for (OptionGroupPanel group : groups) {
			// A group with unchecked rows ends apply at once, and later groups are left unmarked.
			if (!group.allRowsChecked())
				return false;
			boolean ambiguous = group.getModel().isAmbiguous();
			for (OptionRowPanel row : group.getRows())
				row.setError(ambiguous);
			// Marking goes on after an ambiguous group, so every ambiguous group shows its errors.
			ok &= !ambiguous;
		}
		return ok;
	}

	/** @return how many rows show other values than their bindings hold */
	public int getChangeCount() {
		int count = 0;
		for (OptionGroupPanel group : groups)
			for (OptionRowPanel row : group.getRows())
				if (!row.sameSettings(new OptionRowPanel(new app.keys.Modifiers(row.getItem()), "", null)))
					count++;
		return count;
	}

	/** Loads the saved value of a binding into its rows; @return whether this section holds it */
	public boolean setControlValue(ControlId controlId, String value) {
		for (OptionGroupPanel group : groups) {
			// Keys are compared by identity; the first matching group loads the value.
			if (group.getModel().getKey() == controlId)
				return group.loadPreset(value);
		}
		return false;
	}
}
