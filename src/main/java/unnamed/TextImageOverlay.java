/*
 * Overlay that shows a text string rendered as an image. createImage renders the text with the
 * current size, style and colors and stores the result, so later paints reuse it. Setting the
 * text, font size or font style clears the stored image so the next paint renders again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Image;

public class TextImageOverlay extends PredicateOverlay
{
    private String text;
    private int fontSize, fontStyle;

    private Color foreground = Color.BLACK;
    private Color background = Color.RED.brighter();

    public TextImageOverlay(final String text, final int size, final int style)
    {
        setText(text);
        setFontSize(size);
        setFontStyle(style);
    }

    @Override
    protected Image createImage()
    {
        // Stores the rendered image before returning it, so the parent's getImage finds it next
        // time instead of calling createImage again.
        setImage(FeatureFlags2.renderText(getText(), getFontSize(), getFontStyle(), getForeground(), getBackground()));
        return getImage();
    }

    private Color getBackground()
    { return background; }

    private Color getForeground()
    { return foreground; }

    public String getText()
    { return text; }

    public void setText(String text)
    { this.text = text; setImage((Image) null); }

    public int getFontSize()
    { return fontSize; }

    public void setFontSize(int fontSize)
    { this.fontSize = fontSize; setImage((Image) null); }

    public int getFontStyle()
    { return fontStyle; }

    public void setFontStyle(int fontStyle)
    { this.fontStyle = fontStyle; setImage((Image) null); }

    /**
     * Does not clear the stored image, so a new color appears only after the text, size or style
     * changes.
     */
    public void setForeground(Color foreground)
    { this.foreground = foreground; }

    public void setBackground(Color background)
    { this.background = background; }
}
