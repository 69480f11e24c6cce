/*
 * Checks that Palette.darken and lighten move each RGB channel by the amount given, clamp at 0 and
 * 255, and keep alpha.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class PaletteTest {

    @Test
    void darkenAndLightenStayInRangeAndKeepAlpha() {
        Color c = new Color(10, 128, 250, 77);
        // Red 10 - 20 clamps to 0; blue 250 + 20 clamps to 255 on the next line.
        assertEquals(new Color(0, 108, 230, 77), Palette.darken(c, 20));
        assertEquals(new Color(30, 148, 255, 77), Palette.lighten(c, 20));
        assertEquals(Palette.ORANGE.getAlpha(), Palette.darken(Palette.ORANGE, 300).getAlpha());
    }
}
