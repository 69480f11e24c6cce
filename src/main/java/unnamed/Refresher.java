package unnamed;

/**
 * One keyboard zoom step of the active view (Ctrl 0, Ctrl + and Ctrl -): back to the view's default zoom, or in or
 * out by the zoom speed of the mouse settings ({@link MouseNavigationControls#getZoomSpeed()}, in percent; a tenth of
 * it with Alt held), the other way when the zoom is inverted.
 */
public class Refresher {
    private final boolean reset;
    private final boolean zoomIn;
    private final boolean fine;

    /**
     * @param reset  true to go back to the default zoom
     * @param zoomIn true to zoom in, false to zoom out
     * @param fine   true for a tenth of the step
     */
    public Refresher(boolean reset, boolean zoomIn, boolean fine) {
        this.reset = reset;
        this.zoomIn = zoomIn;
        this.fine = fine;
    }

    /** Zooms the active view; does nothing while none is active. */
    public void apply() {
        PovPanel view = PovPanel.getActiveInstance();
        if (view == null) {
            return;
        }
        AppearanceFactory canvas = view.getCanvas();
        if (reset) {
            // Reset ignores zoomIn and fine.
            canvas.setZoom(canvas.getDefaultZoom());
            return;
        }
        // abs keeps a negative speed setting from flipping the direction. Speed 10 gives 10
        // percent, or 1 with fine.
        double percent = Math.abs(MouseNavigationControls.getZoomSpeed()) / (fine ? 10.0 : 1.0);
        double factor = 1.0 + percent / 100.0;
        // An inverted zoom swaps in and out.
        boolean in = zoomIn != MouseNavigationControls.isInvertZoom();
        // Zooming out divides by the factor (e.g. 1.1), so one step in and one out return to the
        // same zoom.
        canvas.setZoom(in ? canvas.getZoom() * factor : canvas.getZoom() / factor);
    }
}
