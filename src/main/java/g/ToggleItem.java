/*
 * A button that flips a selected flag each time it fires, and draws its selected picture over the
 * normal one while it is selected and not held down.
 */
package g;

import java.awt.Color;
import java.awt.Graphics2D;

import unnamed.Candidate2;
import unnamed.Message2;
import unnamed.MouseEventKind;

/** A button that stays selected between two uses, showing its third picture while selected. */
public class ToggleItem extends IconButton {
	private final Icon selectedIcon;
	private boolean selected;

	public ToggleItem(Icon icon, Icon pressedIcon, Icon selectedIcon, Color background, Message2 tooltip, MouseEventKind... kinds) {
		super(icon, pressedIcon, background, tooltip, kinds);
		this.selectedIcon = selectedIcon;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void fire(Candidate2 event) {
		// Flipped before the handler runs, so a handler reading isSelected sees the new state.
		selected = !selected;
		super.fire(event);
	}

	@Override
	protected void paint(Graphics2D g) {
		super.paint(g);
		if (selected && !pressed)
			Icons.paint(g, selectedIcon, bounds);
	}
}
