package unnamed;

import com.jogamp.opencl.CLDevice;

import app.benchmark.BufferUtil;
import app.render.AppSettings;
import render.DemoMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class CloudPanel extends JPanel { 
	private static final long serialVersionUID = 1L;
	private transient List<CLDevice> devices;
	AppSettings settings;
	BufferUtil deviceManager;
	AttributeLookup openClContext;
	/**
	 * Create the panel.
	 */
	public CloudPanel() {
		setLayout(new MigLayout(STRINGS[28], STRINGS[8], STRINGS[29]));
		settings = AppSettings.getInstance();
		deviceManager = BufferUtil.getInstance();
		openClContext = AttributeLookup.create();
		populateDeviceList();
		initButtons();
	}

	private void populateDeviceList() {
		Flags4[] routings = SettingsDialog2.getLookup();
		devices = deviceManager.isAvailable() ? deviceManager.listDevices() : new ArrayList<>();
		Vector<String> deviceNames = new Vector<>();
		int selectedIndex = -1;
		for(int i=0;i<devices.size();i++) {
			deviceNames.add(devices.get(i).getName());
			if(devices.get(i) == deviceManager.getSelected())
				selectedIndex = i;
		}


		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, STRINGS[27], TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setLayout(new MigLayout("", STRINGS[25], STRINGS[6]));
		add(panel, STRINGS[5]);

		JLabel labelVersion = new JLabel(Message2.format(STRINGS[2])+"");
		panel.add(labelVersion, STRINGS[20]);
		JComboBox<String> list = new JComboBox<>(deviceNames);
		panel.add(list, STRINGS[15]);
		list.setSelectedIndex(selectedIndex);
		list.addActionListener(evt -> {
			Flags4[] routings2 = SettingsDialog2.getLookup();
			if(!deviceManager.isAvailable()) return;
			int index = list.getSelectedIndex();
			if((index < 0) || (index >= devices.size())) return;
			App app  = App.current();
			if(deviceManager.isSelectable(devices.get(index))) {
				BufferUtil renderer = deviceManager;
				renderer.reset();
			} else
				JOptionPane.showMessageDialog(app.getFrame(), STRINGS[12], STRINGS[14], JOptionPane.WARNING_MESSAGE);
		});
		if(devices.isEmpty()) {
			SwingHelper.setEnabledRecursive(panel, false);
		}
	}

	private void initButtons() {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, Message2.format(STRINGS[7]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		add(panel, STRINGS[19]);
		panel.setLayout(new MigLayout("", STRINGS[9], STRINGS[29]));

		JLabel labelVersion = new JLabel(Message2.format(STRINGS[4])+"");
		panel.add(labelVersion, STRINGS[22]);
		JButton progressButton = new JButton(Message2.format(STRINGS[11])+STRINGS[16]);
		panel.add(progressButton, STRINGS[26]);
		progressButton.addActionListener(evt -> OptionsDialog3.showDialog(SwingUtilities.getWindowAncestor(CloudPanel.this), DemoMode.DEMO_PATCH, true));
		JButton showPartsButton = new JButton(Message2.format(STRINGS[21])+STRINGS[13]);
		panel.add(showPartsButton, STRINGS[10]);
		showPartsButton.addActionListener(evt -> OptionsDialog3.showDialog(SwingUtilities.getWindowAncestor(CloudPanel.this), DemoMode.DEMO_HQ_FLATTEN, true));
		boolean enabled1 = Feature2.DEMOL_EDIT.isEnabled();
		progressButton.setEnabled(enabled1);
		showPartsButton.setEnabled(enabled1);

		JLabel label = new JLabel(Message2.format(STRINGS[3])+"");
		panel.add(label, STRINGS[17]);
		JButton maskButton = new JButton(Message2.format(STRINGS[30])+STRINGS[13]);
		maskButton.setEnabled(enabled1);
		panel.add(maskButton, STRINGS[0]);
		maskButton.addActionListener(evt -> OptionsDialog3.showDialog(SwingUtilities.getWindowAncestor(CloudPanel.this), DemoMode.VIRTUAL, false));

		JLabel label2 = new JLabel(Message2.format(STRINGS[24])+"");
		panel.add(label2, STRINGS[1]);
		JButton textAnimButton = new JButton(Message2.format(STRINGS[23])+STRINGS[13]);
		panel.add(textAnimButton, STRINGS[18]);
		textAnimButton.addActionListener(evt -> OptionsDialog3.showDialog(SwingUtilities.getWindowAncestor(CloudPanel.this), DemoMode.AUGMENT, false));
		label2.setEnabled(false);
		textAnimButton.setEnabled(false);
		if(devices.isEmpty()) {
			SwingHelper.setEnabledRecursive(panel, false);
		}
	}

	private static final int[] KEY_MASKS = {50, 21, 106, 114, 15, 5, 3};

	private static final String[] STRINGS;

	// The UI strings are stored XOR-encoded in two blocks of length-prefixed chunks.
	static {
		String[] strings = new String[31];
		int count = decodeBlock("", '\u000e', 51, strings, 0);
		decodeBlock("", '\u0006', 96, strings, count);
		STRINGS = strings;
	}

	private static int decodeBlock(String data, int length, int key, String[] target, int count) {
		if (data.isEmpty()) return count; // the table is empty: the strings stay unset
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (key ^ KEY_MASKS[j % 7]));
				j++;
			} while (j < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
		}
	}
}
