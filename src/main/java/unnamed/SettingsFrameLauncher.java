/*
 * Runnable that creates a MainFrame2 window and shows it, printing the stack trace of any
 * exception.
 */
package unnamed;

class SettingsFrameLauncher implements Runnable {
    @Override
    public void run() {
        try {
            MainFrame2 window = new MainFrame2();
            window.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
