package unnamed;

import javax.swing.SpinnerNumberModel;

/** Spinner model of the hour of a {@link DateTimeDialog}: 0 to 23, wrapping around at both ends. */
class HourSpinnerModel extends SpinnerNumberModel {
    final DateTimeDialog owner;

    HourSpinnerModel(DateTimeDialog owner, int value) {
        super(Math.max(0, Math.min(23, value)), 0, 23, 1);
        this.owner = owner;
    }

    @Override
    public Object getNextValue() {
        int value = getNumber().intValue();
        return value >= 23 ? 0 : value + 1;
    }

    @Override
    public Object getPreviousValue() {
        int value = getNumber().intValue();
        return value <= 0 ? 23 : value - 1;
    }
}
