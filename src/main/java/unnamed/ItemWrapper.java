/*
 * Keeps the display settings of a text-only menu entry; each with-method sets one of them on this
 * same object and returns it, so calls can be chained.
 */
package unnamed;

import javax.swing.Icon;

/**
 * A menu entry that only shows a text (a title or a note in a popup menu); choosing it does
 * nothing.
 */
public class ItemWrapper implements MenuEntry {

	private Message2 label;
	private boolean bold;
	private Icon icon;
	private boolean separator;
	/**
	 * Entries start enabled, unlike bold and separator, which start false.
	 */
	private boolean enabled = true;
	/**
	 * Null until withKey sets it; only stored and handed back by getKey.
	 */
	private Configurable key;

	public ItemWrapper(Message2 label) {
		this.label = label;
	}

	@Override
	public boolean isBold() { return bold; }

	@Override
	public boolean requiresSeparator() { return separator; }

	@Override
	public boolean isEnabled() { return enabled; }

	@Override
	public MenuEntry withBold(boolean bold) { this.bold = bold; return this; }

	@Override
	public MenuEntry withIcon(Icon icon) { this.icon = icon; return this; }

	@Override
	public Icon getIcon() { return icon; }

	@Override
	public MenuEntry withSeparator(boolean hasSeparator) { this.separator = hasSeparator; return this; }

	@Override
	public MenuEntry withEnabled(boolean enabled) { this.enabled = enabled; return this; }

	@Override
	public MenuEntry withLabel(Message2 label) { this.label = label; return this; }

	/**
	 * A null label yields an empty string rather than null.
	 */
	@Override
	public String getLabel() { return label == null ? "" : label.toString(); }

	/**
	 * Each call returns a new runnable that does nothing, so callers never get null.
	 */
	@Override
	public Runnable getAction() { return () -> { }; }

	@Override
	public Configurable getKey() { return key; }

	@Override
	public MenuEntry withKey(Configurable key) { this.key = key; return this; }
}
