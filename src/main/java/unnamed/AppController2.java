package unnamed;

/** A controller of one campaign's view that can be selected in the session (it then becomes the active controller). */
public interface AppController2 extends EvalContext {

	/** The campaign the controller works on. */
	Campaign getCampaign();
}
