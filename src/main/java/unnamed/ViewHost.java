package unnamed;

import java.awt.Color;
import java.awt.Cursor;

/**
 * Abstracts the UI context in which a viewer is embedded.
 *
 * <p>
 * Provides GUI and interaction services to viewer logic.
 * </p>
 */
public interface ViewHost {

    /**
     * Sets the current cursor to be displayed in the viewer panel.
     *
     * @param cursor cursor type to apply
     */
    void setCursor(Cursor cursor);

    /**
     * Updates the viewer's status message.
     *
     * @param line message to display
     */
    void setStatus(String line);

    /**
     * @return the background color of the host viewer panel
     */
    Color getBackgroundColor();

    /**
     * @return the current height of the viewer panel in pixels
     */
    int getHeight();

    /**
     * @return the current tool used for interaction
     */
    Measure2 getCurrentTool();

    /**
     * Sets the interaction mode for the viewer.
     *
     * @param mode mode to set
     */
    void setMode(Mode mode);

    /**
     * @return the current interaction mode for the viewer
     */
    Mode getMode();

    /**
     * Refreshes the viewer surface.
     */
    void refreshView();

    /**
     * Processes an input event passed from the viewer logic.
     *
     * @param event interaction or input event
     */
    void handleEvent(Candidate2 event);
}
