/*
 * Runnable that builds an ActionTarget and makes its frame visible, printing the stack trace of
 * any exception.
 */
package unnamed;

class MainWindowLauncher implements Runnable {
    @Override
    public void run() {
        try {
            ActionTarget window = new ActionTarget();
            window.frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
}
