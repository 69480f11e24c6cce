package unnamed;

import javax.swing.SpinnerNumberModel;

/** Spinner model of the minute of a {@link DateTimeDialog}: 0 to 59, wrapping around at both ends. */
class MinuteSpinnerModel extends SpinnerNumberModel {
    final DateTimeDialog owner;

    MinuteSpinnerModel(DateTimeDialog owner, int value) {
        super(Math.max(0, Math.min(59, value)), 0, 59, 1);
        this.owner = owner;
    }

    @Override
    public Object getNextValue() {
        int value = getNumber().intValue();
        return value >= 59 ? 0 : value + 1;
    }

    @Override
    public Object getPreviousValue() {
        int value = getNumber().intValue();
        return value <= 0 ? 59 : value - 1;
    }
}
