/*
 * Shared colour constants, plus helpers that shift all three RGB channels by the same amount,
 * clamp the result to 0..255 and keep alpha.
 */
package unnamed;

import java.awt.Color;

public class Palette {
    public static final Color ORANGE;

    /**
     * value should be non-negative: subtracting a negative value could push a channel above 255,
     * and Color's constructor rejects that. Example: GOLD (255, 200, 0) darkened by 50 gives (205,
     * 150, 0), with blue held at 0.
     */
    public static Color darken(Color color, int value) {
        int red = color.getRed() - value;
        int green = color.getGreen() - value;
        int blue = color.getBlue() - value;

        if (red < 0) {
            red = 0;
        }

        if (green < 0) {
            green = 0;
        }

        if (blue < 0) {
            blue = 0;
        }

        return new Color(red, green, blue, color.getAlpha());
    }

    /**
     * Example: GOLD (255, 200, 0) lightened by 100 gives (255, 255, 100), with red and green
     * capped at 255; a negative value could go below 0, which Color rejects.
     */
    public static Color lighten(Color color, int value) {
        int red = color.getRed() + value;
        int green = color.getGreen() + value;
        int blue = color.getBlue() + value;

        if (red > 255) {
            red = 255;
        }

        if (green > 255) {
            green = 255;
        }

        if (blue > 255) {
            blue = 255;
        }

        return new Color(red, green, blue, color.getAlpha());
    }

    public static final Color GOLD;
    public static final Color LIGHT_YELLOW;
    public static final Color RED;
    public static final Color PINKISH_GREY;
    public static final Color DARK_GREEN;
    public static final Color GREEN;
    public static final Color LIGHT_GREEN_GREY;
    public static final Color PURPLE;
    public static final Color LAVENDER;
    public static final Color CYAN;
    public static final Color MAGENTA;
    public static final Color YELLOW;
    public static final Color BLUE;
    public static final Color LIGHT_SKY_BLUE;
    public static final Color DARK_BLUE;
    public static final Color LIGHT_GREY;
    public static final Color HIGHLIGHT;
    public static final float FAINT_ALPHA;
    public static final Color PRIMARY_ACCENT;
    public static final float LIGHT_ALPHA;
    public static final Color SECONDARY_ACCENT;

    static {
        // The char literals widen to int channel values.
        ORANGE = new Color('\u00f2', '\u0079', 0);
        GOLD = new Color(255, 200, 0);
        LIGHT_YELLOW = new Color('\u00ff', '\u00e4', '\u008a');
        RED = new Color(220, 0, 0);
        PINKISH_GREY = new Color('\u00c8', '\u00aa', '\u00aa');
        DARK_GREEN = new Color(0, '\u00a0', 0);
        GREEN = new Color(0, 'Ü', 0);
        LIGHT_GREEN_GREY = new Color('\u00aa', '\u00c8', '\u00aa');
        PURPLE = new Color('p', 'U', '\u00a4');
        LAVENDER = new Color('\u00cd', '\u00af', '\u00f8');
        CYAN = new Color(0, 'ÿ', 'ÿ');
        MAGENTA = new Color('ÿ', 0, 'ÿ');
        YELLOW = new Color(255, 255, 0);
        BLUE = new Color(0, 0, 255);
        LIGHT_SKY_BLUE = new Color(135, 206, 250);
        DARK_BLUE = new Color(0, 0, 139);
        LIGHT_GREY = new Color(225, 225, 225);

        // HIGHLIGHT and SECONDARY_ACCENT are the same Color instance as LIGHT_YELLOW, so any
        // change to LIGHT_YELLOW changes all three.
        HIGHLIGHT = LIGHT_YELLOW;

        FAINT_ALPHA = 0.05f;

        PRIMARY_ACCENT = ORANGE;
        LIGHT_ALPHA = 0.1f;
        SECONDARY_ACCENT = HIGHLIGHT;
    }

}
