/*
 * Builds and shows a popup menu from an EntryGroup model. setMenuModel empties the menu and
 * rebuilds it: entries become components in model order, a separator marks each change of entry
 * key, and entries whose requiresSeparator is true are shown or hidden together by a toggle item
 * added at the end, with their visibility held in shownFlag. Deferred entries are placed only
 * while the static debug switch is on, gathered into separated blocks. Hiding the menu drops its
 * model, and show opens nothing while there is no model or the invoker's window is inactive.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class AbstractMenu extends JPopupMenu {

	/**
	 * Static, so toggleDebug affects every menu, and it is read only while items are rebuilt, so a
	 * change shows up at the next rebuild.
	 */
	private static boolean debugToggle;
	/**
	 * Icons for the two states of the toggle item, loaded once at size 18 in the static
	 * initializer.
	 */
	private static final Icon leftIcon,rightIcon;
	private static final String[] strings;
	/**
	 * Slack in pixels around the menu for isOutside, multiplied by the screen's X scale before
	 * use.
	 */
	private static final int margin = 40;
	/**
	 * Character count kept when centerTextPoint shortens a label that is too wide.
	 */
	protected final int maxLabelLength = 1000;
	/**
	 * Visibility of the toggled components; it is kept across rebuilds, so a new model starts with
	 * the last toggle state unless its group is expanded.
	 */
	private AtomicBoolean shownFlag = new AtomicBoolean();
	@Nullable
	private EntryGroup menuModel;

	public boolean isShownFlag() {
		return shownFlag.get();
	}

	public boolean getAndSetShownFlag(boolean shown) {
		return shownFlag.getAndSet(shown);
	}

	@Nullable
	public EntryGroup getMenuModel() {
		return menuModel;
	}

	public void clearMenuModel() {
		menuModel = null;
	}

	public AbstractMenu() {
		setBorderPainted(false);
	}

	protected void showPopup() {
		super.setVisible(true);
	}

	/**
	 * Hiding drops the model, so a later setMenuModel with the same group passes the identity
	 * check and rebuilds.
	 */
	@Override
	public void setVisible(boolean flag) {
		if (!flag) {
			this.menuModel = null;
		}
		super.setVisible(flag);
	}

	/**
	 * Returns early for the same model instance, so the items are rebuilt only when the model
	 * actually changes.
	 */
	public final void setMenuModel(@Nullable final EntryGroup menuModel) {
		if (menuModel == this.menuModel)
			return;
		this.menuModel = menuModel;
		removeAll();
		// This is a static JPopupMenu setting, so it changes the lightweight default for every
		// popup menu, not only this one.
		setDefaultLightWeightPopupEnabled(false);
		// A null model builds nothing and leaves the menu empty; an expanded group makes its
		// toggled entries start visible.
		rebuildItems(menuModel != null && menuModel.getExpanded());
		setFont(Fonts.menuFont);
		updateUI();
	}

	private final void rebuildItems(boolean expanded) {
		if (menuModel == null) {
			return;
		}
		if (expanded) {
			getAndSetShownFlag(true);
		}
		List<MenuEntry> entries = menuModel.copyEntries();
		List<MenuEntry> deferredEntries = new ArrayList<>();
		Configurable prevKey = null;
		List<JComponent> toggled = new ArrayList<>();
		for (MenuEntry entry : entries) {
			// Runs before the current entry is placed, so a block of deferred entries is flushed
			// ahead of the first entry with a different key.
			if (AbstractMenu.debugToggle) {
				addSection(deferredEntries, entry);
			}
			if (!entry.isDeferred()) {
				// A separator goes in only between entries whose keys differ by reference; keys A,
				// A, B give A1, A2, separator, B1.
				if (prevKey != null && prevKey != entry.getKey()) {
					addSeparator();
				}
				JComponent comp = entry.createComponent(this);
				add(comp);
				if (entry.requiresSeparator()) {
					// Components start in the current toggle state and are kept so the toggle item
					// can switch them later.
					comp.setVisible(isShownFlag());
					toggled.add(comp);
				}
			}
			// Updated for deferred entries too, so an unplaced deferred entry still counts as the
			// previous key when separators are chosen.
			prevKey = entry.getKey();
		}
		if (AbstractMenu.debugToggle) {
			// A null entry forces the last collected deferred block to be added.
			addSection(deferredEntries, null);
		}
		if (!toggled.isEmpty()) {
			addToggleSection(toggled);
		}
		pack();
	}

	private void addToggleSection(List<JComponent> toggled) {
		final Message2 desc = new Message2(strings[5]);
		Setting item = Setting.toggle(new Message2(strings[1]), desc,
				flag -> {
					// INFO: toggles items shown
					flag = CollectionUtil.toBoolean(flag);
					// Stores the state so that later rebuilds of this menu start with it.
					getAndSetShownFlag(flag);
					for (JComponent comp : toggled) {
						comp.setVisible(flag);
					}
					// Repacks so the popup resizes to the components now visible.
					pack();
				}, this::getAndSetShownFlag);
		item.setIcons(
				IconFactory.pair(leftIcon,
						rightIcon));
		add(item.createComponent(this));
	}

	/**
	 * Collects deferred entries and adds them as one separated block once the key changes. Trace:
	 * deferred D1 with key K is stored; a later entry with key K adds nothing; an entry with key L
	 * adds a separator and D1, then clears the list. An empty list with a null entry does nothing.
	 */
	private void addSection(@NotNull List<MenuEntry> deferredEntries, @Nullable MenuEntry entry) {
		if (entry == null && deferredEntries.isEmpty()) return;

		if (!deferredEntries.isEmpty() && (entry == null || entry.getKey() != deferredEntries.get(0).getKey())) {
			addSeparator();
			for (MenuEntry deferredEntry : deferredEntries) {
				add(deferredEntry.createComponent(this));
			}
			deferredEntries.clear();
		}
		if (entry != null && entry.isDeferred()) {
			deferredEntries.add(entry);
		}
	}

	public static boolean toggleDebug() {
		AbstractMenu.debugToggle = !AbstractMenu.debugToggle;
		return AbstractMenu.isDebug();
	}

	public static boolean isDebug() {
		return AbstractMenu.debugToggle;
	}

	@Override
	public void show(Component invoker,int x,int y) {
		// Skips opening when there is no model or the invoker sits in an inactive window.
		if (menuModel == null || isInInactiveWindow(invoker)) return;
		super.show(invoker, x, y);
	}

	/**
	 * Walks up the parent chain to the first Window; a null invoker or a chain with no window
	 * counts as active.
	 */
	private boolean isInInactiveWindow(Component invoker) {
		if (invoker == null) {
			return false;
		}
		Component current = invoker;
		while (current != null) {
			if (current instanceof Window win) {
				return !win.isActive();
			}
			current = current.getParent();
		}
		return false;
	}

	public void showAtMouse(Component component) {
		// getMousePosition is null when the pointer is not over the component, so the menu then
		// opens at the component's top-left corner.
		Point mousePos = component.getMousePosition();
		if (mousePos == null) mousePos = new Point();
		show(component, mousePos.x, mousePos.y);
	}

	private Point centerTextPoint(final Graphics g,String text,Rectangle bounds) {
		FontMetrics metrics = g.getFontMetrics();
		// INFO: Determine the X coordinate for the text.
		int x = metrics.charsWidth(text.toCharArray(),0,text.length());
		int y = metrics.charsWidth(text.toCharArray(),0,text.length());
		if (x >= (int) bounds.getWidth()) {
			text = text.substring(0,maxLabelLength) + strings[6];
			x = metrics.charsWidth(text.toCharArray(), 0, text.length());
		}
		// X centers the measured width: bounds 100 wide and text 60 wide give 20.
		return new Point((int) ((bounds.getWidth() - x) / 2.0),(int) ((bounds.getHeight() - y) / 2.0));
	}

	/**
	 * A hidden or non-showing menu counts as outside. Otherwise the bounds are moved to screen
	 * coordinates and grown on every side; at screen scale 1.5 the margin is 60 pixels.
	 */
	public boolean isOutside(float x,float y) {
		if (!isVisible() || !isShowing()) return true;
		final Rectangle bounds = getBounds();
		bounds.setLocation(getLocationOnScreen());
		final int adjustedMargin = (int) (margin * getScreenScale());
		bounds.grow(adjustedMargin, adjustedMargin);
		return !bounds.contains(x, y);
	}

	/**
	 * Falls back to 1.0 when there is no graphics configuration or transform.
	 */
	private double getScreenScale() {
		final GraphicsConfiguration gc = getGraphicsConfiguration();
		if (gc == null) return 1.0;
		final AffineTransform transform = gc.getDefaultTransform();
		if (transform == null) return 1.0;
		return transform.getScaleX();
	}

	// decodes the string table
	static {
		// Each chunk's characters are XORed with key and with a mask picked by index modulo 7; the
		// character after a chunk gives the next chunk's length, and after the first table a
		// second one with its own key and first length is read, each result interned into decoded
		// in order.
		final String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 17;
		int position = -1;
		int key = 47;
		boolean secondPart = false;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			final char[] chars = encoded.substring(++position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ switch (index % 7) {
					case 0 -> 96;
					case 1 -> 23;
					case 2 -> 18;
					case 3 -> 40;
					case 4 -> 80;
					case 5 -> 102;
					default -> 100;
				};
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 38;
			position = -1;
			key = 31;
			secondPart = true;
		}
		strings = decoded;
		// Must run after strings is assigned, because the icon names are read from it.
		leftIcon = IconLoader.load(strings[3], strings[2],18);
		rightIcon = IconLoader.load(strings[0], strings[4],18);
	}
}
