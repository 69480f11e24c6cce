/*
 * A preset list model applies its selected NavigationPreset to the owning SettingsPanel2.
 * Selecting a PlaceholderItem reloads the panel. Selecting any other preset sends each
 * ControlId/value pair from getSettings to setControlValue.
 */
package unnamed;

import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.DefaultComboBoxModel;

public class ItemComboBoxModel
extends DefaultComboBoxModel<NavigationPreset> {
	private static final long serialVersionUID = 6799329061698469646L;

	public ItemComboBoxModel(SettingsPanel2 cp, NavigationPreset[] presets) {
		super(presets);
		this.owner = cp;
	}

	@Override
	public NavigationPreset getSelectedItem() {
		return (NavigationPreset) super.getSelectedItem();
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Selecting null only clears the selection and applies nothing.
		super.setSelectedItem(anItem);
		if (anItem != null) {
			this.applySelectedItem();
		}
	}

	private void applySelectedItem() {
		// The selection is read back through the owner's presetBox rather than from this model.
		NavigationPreset selected = (NavigationPreset) this.owner.presetBox.getSelectedItem();
		if (selected == null) {
			return;
		}
		if (selected instanceof PlaceholderItem) {
			this.owner.reload();
		} else {
			Map settingsMap = selected.getSettings();
			settingsMap.forEach(
				(BiConsumer<ControlId, String>) (id, value) -> this.owner.setControlValue(id, value)
			);
		}
	}
	final SettingsPanel2 owner;
}
