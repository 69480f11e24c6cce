package unnamed;

/** The selection a script expression of the intervals tab is worked out in. */
public interface Selection2 {
}
