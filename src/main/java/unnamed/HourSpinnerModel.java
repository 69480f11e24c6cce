package unnamed;

/** Spinner model of the hour of a {@link DateTimeDialog}: 0 to 23, wrapping around at both ends. */
class HourSpinnerModel extends WrappingSpinnerModel {
    HourSpinnerModel(DateTimeDialog owner, int value) {
        // 23 is the highest hour; the range and wrapping come from WrappingSpinnerModel.
        super(owner, value, 23);
    }
}
