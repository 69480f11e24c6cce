package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** Repaints a {@link RangeSlider2} when it gains or loses the focus: its knob is drawn darker while it has it. */
class SliderFocusHandler implements FocusListener {
    final RangeSlider2 owner;

    SliderFocusHandler(RangeSlider2 owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        // Gaining and losing the focus both only repaint, so the knob is redrawn in its new shade.
        owner.repaint();
    }

    @Override
    public void focusLost(FocusEvent event) {
        owner.repaint();
    }
}
