package unnamed;

/** Opens a {@link PositionEditor} on a new route of a new session ({@link PositionEditor#main}). */
class AppLauncher4 implements Runnable {
    @Override
    public void run() {
        try {
            PositionEditor frame = new PositionEditor(new ChoiceSource(null), null);
            frame.setVisible(true);
        } catch (Exception e) {
            // A failure is only printed, and the editor window then never opens.
            e.printStackTrace();
        }
    }
}
