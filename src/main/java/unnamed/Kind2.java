package unnamed;

/** A kind of item that can be shown with a label (see {@link LabeledKind}). */
public interface Kind2 {
}
