package unnamed;

/**
 * Opens the feature table window of {@link ColumnExportWindow#main(String[])} on the event thread.
 */
class FrameLauncher implements Runnable {
    @Override
    public void run() {
        ColumnExportWindow window = new ColumnExportWindow();
        window.buildTable();
        // Centred on the screen, as no parent window is given.
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }
}
