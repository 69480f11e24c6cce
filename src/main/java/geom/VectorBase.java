package geom;

/** A direction in 3D space (each vector type of the program is one); its components are read through {@link ClickEvent}. */
public interface VectorBase extends ClickEvent {
}
