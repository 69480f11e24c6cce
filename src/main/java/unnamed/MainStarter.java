package unnamed;

/** Opens a {@link MainWindow3} on a new, empty track of a new project ({@link MainWindow3#main}). */
class MainStarter implements Runnable {
    @Override
    public void run() {
        try {
            MainWindow3 window = new MainWindow3(new ChoiceSource(null), new ItemGroup3(null));
            window.pack();
            window.setVisible(true);
        } catch (Exception e) {
            // A failure is only printed, and no window is shown.
            e.printStackTrace();
        }
    }
}
