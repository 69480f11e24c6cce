package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * The text annotation of the {@link ScreenshotEditor}: a click places it, typed keys write it (Backspace deletes the
 * last character), drawn in the editor's stroke colour on its fill colour at its font size.
 */
public class TextTool extends AnnotationTool {
	private final StringBuilder text = new StringBuilder();
	private Color textColor = Color.RED;
	private Color background = new Color(0, 0, 0, 0);
	private int textSize = 24;

	public TextTool(ScreenshotEditor editor) {
		super(editor);
		// Without an editor the defaults stay: red text, a fully transparent background and size
		// 24.
		if (editor != null) {
			textColor = editor.getStrokeColor();
			background = editor.getFillColor();
			textSize = editor.getFontSize();
		}
	}

	/** Places the text at the image point, in the colours given. */
	public void setup(String value, Point2D position, Color color, Color backgroundColor) {
		text.setLength(0);
		if (value != null)
			text.append(value);
		// Both anchors get the same point, because text has no second corner.
		firstAnchor = position;
		secondAnchor = position;
		textColor = color;
		background = backgroundColor;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public String getText() {
		return text.toString();
	}

	@Override
	public ShapeType getType() {
		return ShapeType.TEXTS;
	}

	@Override
	public boolean isComplete() {
		return firstAnchor != null && text.length() > 0;
	}

	@Override
	public int getCursorType() {
		return Cursor.TEXT_CURSOR;
	}

	@Override
	public void press(Point2D p) {
		// Only the first press places the text; later presses do not move it.
		if (firstAnchor == null) {
			firstAnchor = p;
			secondAnchor = p;
		}
	}

	@Override
	public void release(Point2D p) {
	}

	/** Writes a typed key into the text once it is placed; true when the key was taken. */
	public boolean handleKey(KeyEvent e) {
		// Keys are ignored until the text is placed.
		if (firstAnchor == null)
			return false;
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			if (text.length() > 0)
				text.setLength(text.length() - 1);
			// Backspace counts as taken even when there is nothing to delete.
			return true;
		}
		char c = e.getKeyChar();
		// Control characters such as Enter, Tab and Escape are refused, and so are keys with no
		// character.
		if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c)) {
			text.append(c);
			return true;
		}
		return false;
	}

	@Override
	public void draw(Graphics graphics, AffineTransform toView, boolean selected) {
		if (firstAnchor == null || !(graphics instanceof Graphics2D))
			return;
		Graphics2D g = (Graphics2D) graphics;
		Point2D at = toView.transform(firstAnchor, null);
		// The font size follows the view's horizontal scale and is at least 1: size 24 at scale
		// 0.5 draws at 12.
		g.setFont(g.getFont().deriveFont(Font.PLAIN, (float) Math.max(1, textSize * toView.getScaleX())));
		FontMetrics m = g.getFontMetrics();
		// An empty selected text still gets a box 2 pixels wide, so it stays visible.
		int width = Math.max(m.stringWidth(text.toString()), selected ? 2 : 0);
		// A fully transparent background is not filled.
		if (background != null && background.getAlpha() > 0) {
			g.setColor(background);
			g.fillRect((int) at.getX(), (int) at.getY(), width + 4, m.getHeight());
		}
		g.setColor(textColor);
		// The anchor is the top-left corner. Text starts 2 pixels in and one ascent down, inside a
		// box 4 pixels wider than the text.
		g.drawString(text.toString(), (int) at.getX() + 2, (int) at.getY() + m.getAscent());
		if (selected)
			g.drawRect((int) at.getX(), (int) at.getY(), width + 4, m.getHeight());
	}
}
