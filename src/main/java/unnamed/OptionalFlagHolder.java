/*
 * Holds a Boolean flag for a SettingsDialog2 owner; the flag starts as null.
 */
package unnamed;

final class OptionalFlagHolder {
	Boolean flag;
	final SettingsDialog2 owner;
	OptionalFlagHolder(SettingsDialog2 owner) {
		this.owner = owner;
		flag = null;
	}
}
