package unnamed;

/**
 * What the model editor panel ({@link ModelEditorPanel}) presents: the campaign the program works in, that is the
 * frame in use when it is a campaign.
 */
public class Presenter {

    /** The campaign in use; null when the frame in use is none or not a campaign. */
    public Campaign getCampaign() {
        Options2 current = AppContext4.getInstance().getActiveOptions();
        // Any other options type, and null, give null.
        return current instanceof Campaign ? (Campaign) current : null;
    }
}
