/*
 * Describes one context-menu entry: its label, icon, bold, enabled and separator flags, action and
 * optional key, with fluent with* setters. Default methods give a fixed height, build a Swing item
 * through MenuItemFactory, and mark entries as neither default nor deferred.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface MenuEntry {

	static final int DEFAULT_HEIGHT = 20;

	static final int DEFAULT_PADDING = 4;


	boolean isBold();

	boolean requiresSeparator();

	boolean isEnabled();

	MenuEntry withBold(boolean bold);

	MenuEntry withIcon(Icon icon);

	/**
	 * MenuItemFactory uses this as the item's preferred height and widens the item by the same
	 * amount, so 20 adds 20 pixels of width.
	 */
	default int getHeight() {
		return DEFAULT_HEIGHT;
	}

	/**
	 * Does nothing by default, so getHeight keeps returning 20 unless both are overridden.
	 */
	default void setHeight(int height) {
	}

	Icon getIcon();

	MenuEntry withSeparator(boolean hasSeparator);

	MenuEntry withEnabled(boolean enabled);

	MenuEntry withLabel(Message2 label);

	default MenuEntry withEnabledTrue() {
		return withSeparator(true);
	}

	default MenuEntry withFormattedLabel(String str, Object... args) {
		return withLabel(new Message2(str, args));
	}


	@NotNull
	String getLabel();

	default MenuEntry withEnabledFalse() {
		return withSeparator(false);
	}


	default boolean isDefault() {
		return false;
	}

	default JComponent createComponent() {
		return MenuItemFactory.createMenuItem(this);
	}

	@NotNull
	Runnable getAction();

	@Nullable
	default Runnable getOptionalAction() {
		return null;
	}

	@NotNull
	default JComponent createComponent(AbstractMenu menu) {
		// The menu argument is not used; the component is made non-opaque so the menu's background
		// shows through.
		final JComponent component = this.createComponent();
		component.setOpaque(false);
		return component;
	}


	@Nullable
	Configurable getKey();

	MenuEntry withKey(@Nullable Configurable key);

	default MenuEntry withEnabledTrue2() {
		return withEnabled(true);
	}


	/**
	 * MenuActions.reorderEntries moves entries returning true to after the footer item, but only
	 * while Feature.isActive() holds.
	 */
	default boolean isDeferred() {
		return false;
	}



}
