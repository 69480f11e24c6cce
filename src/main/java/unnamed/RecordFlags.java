package unnamed;

/** The flags and named values of a record ({@link Property#matches} reads them by name). */
public class RecordFlags extends ConfigurableNode {
}
