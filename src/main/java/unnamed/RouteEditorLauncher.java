package unnamed;

/** Opens a {@link RouteEditorFrame} on a new route of a new project ({@link RouteEditorFrame#main}). */
class RouteEditorLauncher implements Runnable {
    @Override
    public void run() {
        try {
            RouteEditorFrame frame = new RouteEditorFrame(new ChoiceSource(null), null);
            frame.setVisible(true);
        } catch (Exception e) {
            // A failure to open the frame is only printed; the runnable still returns normally.
            e.printStackTrace();
        }
    }
}
