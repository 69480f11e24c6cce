package unnamed;

/**
 * An entity of the scene that level-of-detail and pick filters look at (each {@link Node7} is
 * one); its weight is the number of points it brings.
 */
public interface EntityFilter {

	int getWeight();
}
