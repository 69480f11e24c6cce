/*
 * A listener contract telling implementers when a SettingsHolder becomes selected or deselected.
 */
package unnamed;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
	public void onSelected(SettingsHolder h);
	public void onDeselected(SettingsHolder h);
}
