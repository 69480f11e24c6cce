package unnamed;

/** A number as the value editors show it. */
public interface NumericFactory {

	/** @return the value written in the current unit and precision */
	String format();

	/** @return the value in its unit */
	float floatValue();
}
