package unnamed;

/** An object that works out its own named values (for table columns, labels and filters). */
public interface Evaluator {

    /** The value that key names, read by {@link Cache#lookup} unless the class works it out itself. */
    default Object evaluate(String key, String... args) {
        // By default this ends in Cache.lookup through invoke; a and getProperty both reach this
        // method, so one override serves all of them.
        return invoke(key, args);
    }

    default Object invoke(String key, String... args) {
        return Cache.lookup(key, this);
    }

    default Object a(String key, String... args) {
        return evaluate(key, args);
    }

    default Object getProperty(String key, String... args) {
        return evaluate(key, args);
    }
}
