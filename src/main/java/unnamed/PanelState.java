package unnamed;

/**
 * The state the picker and measure panels of one application share; each panel holds the one the application hands
 * out (AppContext.getPanelState()) and may be given another.
 */
public class PanelState {
}
