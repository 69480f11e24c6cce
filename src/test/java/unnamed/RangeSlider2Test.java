package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** A click on the slider's track snaps to the step; a click on the current value steps past it; in range mode it moves the low end. */
class RangeSlider2Test {

    @Test
    void aClickSnapsToTheStepAndAClickOnTheValueStepsPastIt() {
        RangeSlider2 slider = new RangeSlider2(0, 100, 10, false, false, false);
        layOut(slider);
        // A 200-pixel track with x=105 halfway along puts the track's start at x=5.
        press(slider, 105); // half-way along the 200-pixel track
        assertEquals(50, slider.getValue());
        // The same pixel now lands on the current value, 50, so the slider steps once, by 10, to
        // 60.
        press(slider, 105);
        assertEquals(60, slider.getValue());

        RangeSlider2 range = new RangeSlider2(0, 100, 10, true, false, false);
        layOut(range);
        press(range, 205); // the low end cannot reach the top value: the top is pushed past it
        assertEquals(100, range.getValue());
    }

    /**
     * The slider is sized and painted once off-screen, so its track is placed before presses are
     * mapped.
     */
    private static void layOut(RangeSlider2 slider) {
        slider.setSize(215, 20);
        slider.paint(new BufferedImage(215, 20, BufferedImage.TYPE_INT_ARGB).createGraphics());
    }

    private static void press(RangeSlider2 slider, int x) {
        // A single BUTTON1 press at mid height of the 20-pixel slider.
        slider.mousePressed(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, 0, x, 10, 1, false, MouseEvent.BUTTON1));
    }
}
