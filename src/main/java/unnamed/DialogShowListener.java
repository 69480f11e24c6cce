/*
 * Reacts to the license dialog being shown. It logs, refreshes the dialog, and clicks its register
 * button when a license manager exists and reports unregistered. It then repacks and updates the
 * current AppContext. Hiding the dialog does nothing, and the log text is built once in a static
 * block.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DialogShowListener extends ComponentAdapter {
	final LicenseDialog frame;

	DialogShowListener(LicenseDialog frame) {
		this.frame = frame;
	}

	@Override
	public void componentHidden(ComponentEvent event) {
	}

	@Override
	public void componentShown(ComponentEvent event) {
		Log.logger.info(logMessage);
		frame.refresh();
		if (frame.licenseManager != null && !frame.licenseManager.isRegistered()) {
			frame.registerButton.doClick();
		}
		// Packing comes after the refresh and the possible click so the dialog is sized to what
		// they leave showing.
		frame.pack();
		if (AppContext.current() != null) {
			AppContext.current().update();
		}
	}

	private static final String logMessage;

	// decodes the log message
	static {
		char data[] = "".toCharArray();
		int index = 0;
		if (data.length > 0) do { // the table is empty: the message stays empty
			int key;
			switch (index % 7) {
			case 0:
				key = 95;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 51;
				break;
			case 3:
				key = 95;
				break;
			case 4:
				key = 95;
				break;
			case 5:
				key = 103;
				break;
			default:
				key = 16;
				break;
			}
			data[index] = (char) (data[index] ^ (89 ^ key));
			index += 1;
		} while (index < data.length);
		logMessage = new String(data).intern();
	}
}
