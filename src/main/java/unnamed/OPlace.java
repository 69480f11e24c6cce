package unnamed;

/**
 * The place (region) of a localizable target, as the panorama view hands it to the overlay map
 * (ControlPanel2.setPlace/showPlace). No member of it is called; a campaign's {@link Placement} (its name and item list
 * in a level group) is one, and the overlay map shows a Placement's item list.
 */
public interface OPlace {
}
