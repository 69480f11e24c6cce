package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import geom.DoublePoint3;

/**
 * Opens the bounding-box editor (TransformPanel) on its own in a window, as its test main() does: a unit box around
 * the origin, changes printed to the console.
 */
public class AppLauncher implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame(TransformPanel.class.getSimpleName());
		// Closing the window disposes it; it never calls System.exit.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		TransformPanel panel = new TransformPanel(null,
				new BoundingBox2(new DoublePoint3(-0.5, -0.5, -0.5), new DoublePoint3(0.5, 0.5, 0.5)), true);
		// Each change prints the box's new min and max.
		panel.addListener(box -> System.out.println(box.getMin() + " " + box.getMax()));
		frame.getContentPane().add(panel);
		// The frame is packed before it is centred, so the centring uses the final size.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
