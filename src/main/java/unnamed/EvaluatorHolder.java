package unnamed;

/** An object whose named values another object works out. */
public interface EvaluatorHolder {
    /**
     * Returns what works out this object's named values.
     */
    Evaluator getEvaluator();
}
