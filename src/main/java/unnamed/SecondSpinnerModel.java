package unnamed;

/** Spinner model of the second of a {@link DateTimeDialog}: 0 to 59, wrapping around at both ends. */
class SecondSpinnerModel extends WrappingSpinnerModel {
    SecondSpinnerModel(DateTimeDialog owner, int value) {
        // 59 is the highest value; past it the model wraps back to 0.
        super(owner, value, 59);
    }
}
