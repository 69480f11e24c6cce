package unnamed;

/** Spinner model of the minute of a {@link DateTimeDialog}: 0 to 59, wrapping around at both ends. */
class MinuteSpinnerModel extends WrappingSpinnerModel {
    MinuteSpinnerModel(DateTimeDialog owner, int value) {
        // 59 is the highest minute; the count wraps from 59 to 0 and back.
        super(owner, value, 59);
    }
}
