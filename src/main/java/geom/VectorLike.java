package geom;

/**
 * A direction in space read through {@link ClickEvent}'s x()/y()/z() (the pipe-bend geometry takes dot products of
 * DoubleVector3 values through it).
 */
public interface VectorLike extends ClickEvent {
}
