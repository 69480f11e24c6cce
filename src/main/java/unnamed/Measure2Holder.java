package unnamed;

/** A project that holds measurements: moving its elements is checked while a transform runs. */
public interface Measure2Holder {
}
