package unnamed;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Base of the menu entries: a label, an icon, the bold, separator and enabled flags, the entry's
 * style and scope, and the element it belongs to (its key).
 */
public abstract class AbstractEntry implements OwnedEntry {

	protected Message2 label;
	protected Icon icon;
	protected boolean bold;
	protected boolean separator;
	/**
	 * A new entry is enabled, with style DEFAULT and scope NONE until they are set.
	 */
	protected boolean enabled = true;
	protected EntryStyle style = EntryStyle.DEFAULT;
	protected Scope scope = Scope.NONE;
	protected Configurable key;
	protected EvalContext owner;

	protected AbstractEntry(Message2 label, Icon icon) {
		this.label = label;
		this.icon = icon;
	}

	@Override
	public boolean isBold() { return bold || style == EntryStyle.BOLD; }

	@Override
	public boolean requiresSeparator() { return separator; }

	@Override
	public boolean isEnabled() { return enabled; }

	/**
	 * The with methods change this entry and return it for chaining.
	 */
	@Override
	public AbstractEntry withBold(boolean bold) { this.bold = bold; return this; }

	@Override
	public AbstractEntry withIcon(Icon icon) { this.icon = icon; return this; }

	@Override
	public Icon getIcon() { return icon; }

	@Override
	public AbstractEntry withSeparator(boolean hasSeparator) { this.separator = hasSeparator; return this; }

	@Override
	public AbstractEntry withEnabled(boolean enabled) { this.enabled = enabled; return this; }

	@Override
	public AbstractEntry withLabel(Message2 label) { this.label = label; return this; }

	/**
	 * A null label shows as empty text.
	 */
	@Override
	public String getLabel() { return label == null ? "" : label.toString(); }

	@Override
	public Configurable getKey() { return key; }

	@Override
	public AbstractEntry withKey(Configurable key) { this.key = key; return this; }

	/** The node the entry belongs to is also its key: EntryGroup sets the one and matches entries by the other. */
	@Override
	public void setOwner(EvalContext owner) { this.owner = owner; this.key = owner; }

	@Override
	public EvalContext getOwner() { return owner; }

	public AbstractEntry withStyle(EntryStyle style) { this.style = style; return this; }

	public EntryStyle getStyle() { return style; }

	public AbstractEntry withScope(Scope scope) { this.scope = scope; return this; }

	public Scope getScope() { return scope; }

	/** Gives the component the entry's style. */
	protected JComponent styled(JComponent component) {
		// A non-default style's font applies only when the entry is not bold; bold is applied
		// after it and wins.
		if (style != EntryStyle.DEFAULT && !isBold())
			component.setFont(component.getFont().deriveFont(style.getFontStyle()));
		if (isBold())
			component.setFont(component.getFont().deriveFont(Font.BOLD));
		return component;
	}
}
