package unnamed;

/**
 * Something the screen recorder can film: it gives the display (the 3D view) whose frames are captured.
 */
public interface Recordable {
    AppearanceFactory getDisplay();
}
