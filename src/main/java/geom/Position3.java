package geom;

/** A position in 3D space (each point type of the program is one); its components are read through {@link ClickEvent}. */
public interface Position3 extends ClickEvent {
}
