package unnamed;

/** Opens an empty {@link DialogFrame} over the running application window ({@link DialogFrame#main}). */
class MainTask implements Runnable {

    @Override
    public void run() {
        AppContext2 application = AppContext2.getInstance();
        // Without a running application there is no window to open the dialog over, so this only
        // warns.
        if (application == null) {
            Log.logger.warn("DialogFrame needs the application window; start the application first");
            return;
        }
        DialogFrame frame = new DialogFrame(DialogFrame.class.getSimpleName(), application, (byte) 0);
        // The content is built before the frame is shown.
        frame.buildContent();
        frame.setVisible(true);
    }
}
