package unnamed;

import javax.swing.SpinnerNumberModel;

/** Spinner model of a time field of a {@link DateTimeDialog}: 0 to {@code max}, wrapping around at both ends. */
class WrappingSpinnerModel extends SpinnerNumberModel {
    final DateTimeDialog owner;
    private final int max;

    WrappingSpinnerModel(DateTimeDialog owner, int value, int max) {
        // The start value is clamped to 0..max: value 70 with max 59 starts at 59.
        super(Math.max(0, Math.min(max, value)), 0, max, 1);
        this.owner = owner;
        this.max = max;
    }

    @Override
    public Object getNextValue() {
        int value = getNumber().intValue();
        // Wraps from max to 0, e.g. 59 to 0 when max is 59.
        return value >= max ? 0 : value + 1;
    }

    @Override
    public Object getPreviousValue() {
        int value = getNumber().intValue();
        // Wraps from 0 back to max.
        return value <= 0 ? max : value - 1;
    }
}
