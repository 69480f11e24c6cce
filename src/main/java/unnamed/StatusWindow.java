/*
 * Small undecorated window that shows a status message until it is hidden. display makes it
 * visible and starts a thread that runs every 300 ms while the window is visible; each pass
 * rebuilds the label text around the message, repacks and recenters. hideWindow makes the loop
 * end, after which the thread disposes the window. The label's fixed pieces come from a string
 * table built in the static block.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class StatusWindow extends JWindow {

	private JLabel statusLabel = new JLabel(texts[2]);

	public StatusWindow() {
		getContentPane().add(statusLabel);
		pack();
	}

	public void display(final String text) {
		setVisible(true);
		toFront();
		// Passing null centers the window on the screen.
		setLocationRelativeTo(null);
		new Thread(() -> {
			String mode = SystemInfo2.getMode();
			String displayText = texts[0] + text + texts[5];
			// a non-null mode runs the first update before the visibility check
			boolean skipCheck = mode != null;
			while (skipCheck || isVisible()) {
				skipCheck = false;
				// When the text ends with texts[1], occurrences of texts[4] are removed from it
				// before it is wrapped in texts[3] and texts[6].
				if (displayText.endsWith(texts[1])) {
					displayText = displayText.replace(texts[4], "");
					if (mode != null) {
						displayText = "" + displayText + "";
					}
				} else {
					displayText = "" + displayText + "";
				}

				statusLabel.setText(texts[3] + displayText + texts[6]);
				pack();
				setLocationRelativeTo(null);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop goes on while the window is visible.
					Log.write(Log.stackTrace(e));
				}
			}
			// dispose runs only after the loop sees the window hidden.
			dispose();
		}).start();
	}

	public void hideWindow() {
		setVisible(false);
	}

	private static final String[] texts = new String[7];

	// decodes the string table from two sources
	static {
		int textIndex = 0;
		String subText = "";
		int textLength = subText.length();
		boolean secondPart = false;

		for (int pos = -1, key = 116, delta = 9; !subText.isEmpty();) { // the table is empty: the strings stay unset
			pos += 1;
			char data[] = subText.substring(pos, pos + delta).toCharArray();
			int i = 0;
			do {
				int index;
				switch (i % 7) {
				case 0:
					index = 64;
					break;
				case 1:
					index = 53;
					break;
				case 2:
					index = 25;
					break;
				case 3:
					index = 25;
					break;
				case 4:
					index = 89;
					break;
				case 5:
					index = 94;
					break;
				default:
					index = 88;
				}
				data[i] = (char) (data[i] ^ (key ^ index));
				i += 1;
			} while (i < data.length);
			texts[textIndex++] = new String(data).intern();
			pos += delta;
			if (pos < textLength) {
				delta = subText.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			key = 34;
			subText = "";
			pos = -1;
			textLength = subText.length();
			delta = 9;
		}
	}
}
