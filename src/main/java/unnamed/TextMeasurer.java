package unnamed;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class TextMeasurer {
    private Font font;
    private FontRenderContext fontContext;

    public TextMeasurer(Graphics2D g2d) {
        this.font = g2d.getFont();
        this.fontContext = g2d.getFontRenderContext();
    }

    // Method to get the bounding box of a string
    private Rectangle2D getBounds(String text) {
        return font.getStringBounds(text, fontContext);
    }

    // Method to get text width
    public double getTextWidth(String text) {
        return getBounds(text).getWidth();
    }

    // Method to get text height
    public double getTextHeight(String text) {
        return getBounds(text).getHeight();
    }
}
