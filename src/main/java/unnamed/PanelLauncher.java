package unnamed;

import javax.swing.JFrame;

/**
 * Shows a {@link PropertiesPanel} of a new timeline node in a window of its own ({@link PropertiesPanel#main}). With
 * no dialog and session to take the node's context from, the panel stays empty (its constructor stops early).
 */
class PanelLauncher implements Runnable {
    @Override
    public void run() {
        try {
            JFrame frame = new JFrame();
            frame.getContentPane().add(new PropertiesPanel(null, new SceneNode4(new ItemGroup3(null))));
            // Closing disposes only this window; the program keeps running.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
