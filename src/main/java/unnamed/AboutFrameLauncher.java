/*
 * Runnable that creates an AboutFrame and shows it, printing the stack trace if construction or
 * display throws.
 */
package unnamed;

class AboutFrameLauncher implements Runnable {
    @Override
    public void run() {
        try {
            AboutFrame window = new AboutFrame();
            window.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
