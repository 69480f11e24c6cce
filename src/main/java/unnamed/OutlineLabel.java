/*
 * Paints the label's text itself as a vector shape instead of using JLabel's text painting.
 * paintComponent turns the text into a glyph outline with TextLayout, slants it by shear, places
 * it by the horizontal alignment, then strokes it in outlineColor and fills it according to style.
 * The showText family sets everything in one call: colours, a padded black line border, the
 * outline stroke, the text, and a bold font one point larger than labelFont. It can also schedule
 * the label to be cleared after a number of seconds. setLabelFont must be called before showText,
 * because showText reads labelFont.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class OutlineLabel extends JLabel {

    Font labelFont = null;
    Color defaultColor, secondaryColor;
    /**
     * UIManager key names filled in by the static initializer. uiColor reads slots 0 to 3, and a
     * null slot gives no colour.
     */
    private static final String[] colorKeys;
    String displayText;

    // Decodes the UIManager keys from their packed form
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Each chunk's length is read from the character just after the previous chunk; the first
        // chunk of each packed string uses 16.
        char chunkLength = '\u0010';
        int pos = -1;
        int key = 20;
        boolean secondPart = false;
        while (!packed.isEmpty()) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each character is XORed with key XOR a mask picked by its position modulo 7, so
                // the mask sequence repeats every seven characters.
                switch (index % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Decoded chunks fill decoded from slot 0 upward in the order they appear.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first packed string runs out, the loop moves to a second one with key 43;
            // the end of the second stops the loop.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0010';
            pos = -1;
            key = 43;
            secondPart = true;
        }
        colorKeys = decoded;
    }

    /**
     * Stores the font that showText derives its bold display font from, and applies it at once.
     */
    public void setLabelFont(Font f) {
        labelFont = f;
        setFont(f);
    }

    public Font getLabelFont() {
        return this.labelFont;
    }

    public void setDefaultColor(Color c) {
        this.defaultColor = c;
    }

    public Color getDefaultColor() {
        return this.defaultColor;
    }

    /** The look-and-feel colour named by the key; none while the hidden key is unset. */
    private static Color uiColor(int key) {
        return colorKeys[key] == null ? null : UIManager.getColor(colorKeys[key]);
    }

    public OutlineLabel() {
        super();
        defaultColor = uiColor(1);
        secondaryColor = uiColor(3);
        this.displayText = null;

        style = STYLE_SOLID;
        shear = 0;
        animating = false;
    }

    public OutlineLabel(String text) {
        super(text);
        defaultColor = uiColor(1);
        secondaryColor = uiColor(3);
        this.displayText = null;

        style = STYLE_SOLID;
        shear = 0;
        animating = false;
    }

    /**
     * The int goes to JLabel as the horizontal alignment; the paint style still starts as
     * STYLE_SOLID.
     */
    public OutlineLabel(String text, int style) {
        super(text, style);
        defaultColor = uiColor(1);
        secondaryColor = uiColor(3);
        this.displayText = null;

        this.style = STYLE_SOLID;
        shear = 0;
        animating = false;
    }

    /**
     * Unlike the text constructors, this one seeds defaultColor and secondaryColor from key slots
     * 2 and 0.
     */
    public OutlineLabel(ImageIcon i) {
        super(i);
        defaultColor = uiColor(2);
        secondaryColor = uiColor(0);
        this.displayText = null;

        style = STYLE_SOLID;
        shear = 0;
        animating = false;
    }

    public void showValue(Messages message) {
        showText(message.toString(), 0, null, null, null, null);
    }

    /**
     * style is passed as showText's showTime, so it is a number of seconds before the label is
     * cleared, not a paint style.
     */
    public void showValueStyled(Messages message, int style, Messages alternate) {
        showText(message.toString(), style, (alternate == null) ? null : alternate.toString(), null, null, null);
    }

    public void showValueColored(@NotNull Messages message,
                                 int style,
                                 @Nullable Messages alternate,
                                 Color fgColor,
                                 Color bgColor) {
        showText(message.toString(), style, (alternate == null) ? null : alternate.toString(), fgColor, bgColor, null);
    }

    /**
     * Steps run in order and the font step dereferences labelFont, so the label must have had
     * setLabelFont called first.
     */
    @Deprecated
    public void showText(String text,
                         int showTime,
                         String alternate,
                         Color fgColor,
                         Color bgColor,
                         Color outlineColor) {

        // When ints is null, displayText takes the current text even without an alternate, and a
        // given background ends up unpainted because opacity is reset.
        final int[] ints = ControlFlags.get();

        if (alternate == null) {
            alternate = getText();
            if (ints == null) {
                displayText = alternate;
            }
        } else {
            displayText = alternate;
        }

        // When CollectionUtil reports displayText empty, it falls back to alternate, which by now
        // is either the passed alternate or the previous text.
        if (CollectionUtil.isEmpty(displayText)) {
            displayText = alternate;
        }

        // If only one colour is given, the other is derived from it with
        // SwingHelper.contrastingTextColor; with neither, the foreground falls back to
        // defaultColor.
        if (fgColor != null && bgColor == null) {
            bgColor = SwingHelper.contrastingTextColor(fgColor);
        }

        if (fgColor == null && bgColor != null) {
            fgColor = SwingHelper.contrastingTextColor(bgColor);
        }

        if (fgColor != null) {
            setForeground(fgColor);
        } else {
            setForeground(defaultColor);
        }

        // Padding sits on both sides of a 1 px black line: 5 px empty, the line, then 5 px empty,
        // so the content is inset 11 px on each edge.
        javax.swing.border.EmptyBorder eb
                = new javax.swing.border.EmptyBorder(5, 5, 5, 5);
        javax.swing.border.CompoundBorder cb
                = new javax.swing.border.CompoundBorder(
                new javax.swing.border.LineBorder(
                        java.awt.Color.black), eb);
        this.setBorder(new javax.swing.border.CompoundBorder(eb, cb));

        // The label is opaque only when a background is given and ints is non-null; paintComponent
        // then fills the whole area with it.
        if (bgColor != null) {
            setBackground(bgColor);
            setOpaque(true);

            if (ints == null) {
                setOpaque(false);
            }
        } else {
            setOpaque(false);
        }

        // Set the width of the outline here
        if (outlineColor != null) {
            // A 5-point stroke is centred on the glyph edges, so it reaches 2.5 points beyond
            // them.
            setOutlineStroke(new BasicStroke(5.0f));
        } else {
            setOutlineStroke(null);
        }

        setOutlineColor(outlineColor);

        if (text != null) {
            setText(text);
        } else {
            setText("");
        }

        // Use a bold version of the label font, one point larger
        Font self = labelFont;

        // For example, a 12-point labelFont gives a 13-point bold font of the same face.
        Font f = new Font(self.getFontName(), Font.BOLD, self.getSize() + 1);

        setFont(f);


        setVisible(true);

        // showTime is in seconds; zero or less leaves the label shown with no hide timer.
        if (showTime > 0) {
            scheduleHide(showTime);
        }
    }

    /**
     * Cancels any pending hide first, so only the latest call's timer clears the label. For
     * example, showTime 3 runs ClearLabelTask after 3000 ms on the Timer's own thread, not the
     * Swing event thread.
     */
    private void scheduleHide(final int showTime) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        hideTimer = new java.util.Timer();
        ClearLabelTask ct = new ClearLabelTask(this, this);
        hideTimer.schedule(ct, showTime * 1000L);
    }


    /**
     * Paint styles read by paintComponent. Only GRADIENT and PLAIN have their own branches; every
     * other value fills with the foreground.
     */
    public static final int STYLE_SOLID = 0;
    public static final int STYLE_GRADIENT = 1;
    public static final int STYLE_OUTLINED = 2;
    public static final int STYLE_SHADOWED = 3;
    public static final int STYLE_PLAIN = 4;

    protected int style;
    protected double shear;
    protected Color outlineColor;
    protected Stroke outlineStroke;
    protected GradientPaint gradient;
    protected Image image;
    /**
     * Non-null once an animation is started; startAnimation ignores further calls until
     * stopAnimation clears it.
     */
    protected Thread animator;
    protected boolean animating;
    protected int totalSteps;
    protected int currentStep;
    private Timer hideTimer;

    public void setStyle(int style) {
        this.style = style;
        repaint();
    }

    public int getStyle() {
        return style;
    }

    public void setShear(double shear) {
        this.shear = shear;
        repaint();
    }

    public double getShear() {
        return shear;
    }

    public void setOutlineColor(Color c) {
        outlineColor = c;
        repaint();
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineStroke(Stroke s) {
        outlineStroke = s;
        repaint();
    }

    public Stroke getOutlineStroke() {
        return outlineStroke;
    }

    public void setGradient(GradientPaint gp) {
        gradient = gp;
        repaint();
    }

    public GradientPaint getGradient() {
        return gradient;
    }

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public Image getImage() {
        return image;
    }

    public void startAnimation(int totalSteps) {
        if (animator != null) {
            return;
        }

        // These are set before start(), so the new thread sees them.
        this.totalSteps = totalSteps;
        currentStep = 0;
        animating = true;

        animator = new AnimationThread(this);

        animator.start();
    }

    /**
     * Clears only the flag and the reference; it does not interrupt or join the running thread.
     */
    public void stopAnimation() {
        animating = false;
        animator = null;
    }

    @Override
    public void paintComponent(Graphics g) {
        java.awt.Dimension d = getSize();
        java.awt.Insets ins = getInsets();

        final int[] ints = ControlFlags.get();

        int x = ins.left;
        int y = ins.top;
        int width = d.width - ins.left - ins.right;
        int height = d.height - ins.top - ins.bottom;

        // When opaque, the background covers the full size, border area included, before the
        // border is drawn over it.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
        }

        paintBorder(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        FontRenderContext frc = g2d.getFontRenderContext();
        // Empty text stops after the background and border, since TextLayout rejects an empty
        // string.
        if (getText().equals("")) return;
        TextLayout tl = new TextLayout(getText(),
                getFont(),
                frc);

        // x' = x + shear·y. For example, with shear 0.2 a point 10 units above the baseline (y =
        // -10) moves 2 units left.
        AffineTransform at = AffineTransform.getShearInstance(shear, 0.0d);
        Shape outline = tl.getOutline(at);

        Rectangle bounds = outline.getBounds();

        // For left or leading alignment, the shape's left edge moves onto the inset. Centre and
        // right alignment ignore bounds.x.
        float xOff = x - bounds.x;

        switch (getHorizontalAlignment()) {
            case SwingConstants.CENTER:
                // For example, width 200 and text 80 wide give xOff = x + 60. When ints is null,
                // centre acts like right and gives x + 120.
                xOff = x + (width - bounds.width) / 2;
                if (ints == null) xOff = x + (width - bounds.width);
                break;
            case SwingConstants.RIGHT:
                xOff = x + (width - bounds.width);
                break;
        }


        // The baseline sits a quarter of the ascent below the vertical midpoint. For example, top
        // inset 11, height 40 and ascent 12 give a baseline at y = 34.
        AffineTransform translation = AffineTransform.getTranslateInstance
                (xOff, y + height / 2 + tl.getAscent() / 4);

        Shape fill = translation.createTransformedShape(outline);

        // The outline is drawn before the fill, so the fill covers the inner half of the stroke
        // and only the outer half stays visible.
        if (outlineColor != null) {
            g2d.setColor(outlineColor);
            if (outlineStroke != null) {
                g2d.setStroke(outlineStroke);
            }
            g2d.draw(fill);
        }

        switch (style) {
            case STYLE_GRADIENT:
                // When ints is null, the gradient fill falls through to PLAIN and the foreground
                // is painted over it.
                if (gradient == null && ints != null) return;

                g2d.setPaint(gradient);
                g2d.fill(fill);

                if (ints != null) return;
                // fall through
            case STYLE_PLAIN:
                g2d.setColor(getForeground());
                g2d.fill(fill);

                if (ints != null) return;
                g2d.setColor(getForeground());

                g2d.fill(fill);
                break;
            default:
                g2d.setColor(getForeground());
                g2d.fill(fill);

                return;
        }
    }
}
