package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Moves the owner to the slider's value in seconds plus a fixed offset.
 */
class OffsetSliderListener implements ChangeListener {
    final Owner owner;
    private final long offset;

    OffsetSliderListener(Owner owner, long offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider s = (JSlider) e.getSource();
        int val = s.getValue();
        owner.shot.animate(0L, val * 1000 + offset, null, false);
    }
}
