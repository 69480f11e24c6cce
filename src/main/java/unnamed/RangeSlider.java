/*
 * Slider that maps its integer positions to doubles: position p stands for min plus p times step,
 * and setDoubleValue rounds a double to the nearest position.
 */
package unnamed;

import java.util.function.Function;

import javax.swing.JSlider;

public class RangeSlider extends JSlider {
    private static final long serialVersionUID = 1L;
    protected double step;
    protected DoubleRange range;
    protected Function<Integer, Double> valueMapper;

    public RangeSlider(double min, double max, double step) {
        // The integer maximum is the step count, truncated; min 2, max 4, step 0.5 give positions
        // 0 to 4.
        super(0, (int) ((max - min) / step));
        configure(min, max, step);
    }

    public RangeSlider(double min, double max) {
        this(min, max, 0.1);
    }

    /**
     * Stores the step and range used by the conversions; it does not change the slider's integer
     * minimum or maximum.
     */
    public void configure(double min, double max, double step) {
        this.step = step;
        this.range = new DoubleRange(min, max);
        setSnapToTicks(true);
    }

    public Function<Integer, Double> getValueMapper(){
        // Builds a new mapper on each call; it reads step and range when applied, so a later
        // configure affects it.
        this.valueMapper = x -> x * step + range.getMin();
        return this.valueMapper;
    }

    public void setDoubleValue(double value){
        // With min 2 and step 0.5, the value 3.2 gives 2.4, rounded to position 2, which reads
        // back as 3.0.
        super.setValue((int) Math.round((value - range.getMin()) / step));
    }

    public double getDoubleValue(){
        return super.getValue() * step + range.getMin();
    }
}
