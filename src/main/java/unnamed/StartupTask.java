package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** Opens the {@link Py} form in a window of its own ({@link Py#main}). */
class StartupTask implements Runnable {

    @Override
    public void run() {
        JFrame frame = new JFrame(Py.class.getSimpleName());
        // Closing the window disposes only this frame and does not end the program.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setContentPane(new Py());
        frame.pack();
        // Null centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
