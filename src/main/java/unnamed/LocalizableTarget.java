package unnamed;

/**
 * Something the views can localize: a node with a place in a campaign and an owner view. The session shows it
 * ({@link Session#setProvider}) and selects it in its campaign.
 */
public interface LocalizableTarget extends EvalContext {

    /** @return the view object that owns the target */
    LegacyOwner getOwner();

    /** @return the content context of the campaign the target belongs to (the session selects the target in it) */
    Context3 getContext();

    /** @return the place (region) of the target, shown by the panorama view */
    OPlace getPlace();

    /** @return the archive that holds the target */
    Archive getArchive();
}
