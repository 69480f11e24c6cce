package geom;

/**
 * A point of the scene that the user picked and that a measurement runs between (the start and end points of a
 * cylinder's result table); its coordinates are read as a {@link ClickEvent}'s.
 */
public interface PickTarget extends ClickEvent {
}
