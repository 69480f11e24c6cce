package unnamed;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class ResultTablePanel extends JPanel implements ContextListener, VersionListener {

	public DefaultTableModel getTableModel() {
	return tableModel;
	}

	public SelectableTable getTable() {
	return table;
	}

	private AppContext3 workspace = null;
	private DefaultTableModel tableModel = new DefaultTableModel();
	private SelectableTable table = new SelectableTable();
	private String[] columnNames = null;
	private String[] columnKeys = null;
	private boolean[] requiredFlags = null;
	private TaskManager taskBatch = null;
	ArrayList<Integer> renderedColumns = new ArrayList<Integer>();

	Settings3 buttonsByColumn = new Settings3();
	private Settings3 cache = new Settings3();
	Settings3 panelsByKey = new Settings3();

	public ResultTablePanel(AppContext3 app, String[] columnDefs, Settings3 outputItems) {
		this.workspace = app;

		//Initialize
		columnNames = new String[columnDefs.length + 1];
		columnNames[0] = strings[3];
		renderedColumns = new ArrayList<Integer>();
		columnKeys = new String[columnDefs.length + 1];
		columnKeys[0] = "";
		for (int i=1; i < columnKeys.length; i++) columnKeys[i] = "";
		requiredFlags = new boolean[columnDefs.length + 1];
		requiredFlags[0] = false;
		for (int i=1; i < requiredFlags.length; i++) requiredFlags[i] = false;

		//Parse columnDefs into components
		for (int i=0; i < columnDefs.length; i++) {
			String[] tokens = columnDefs[i].trim().split("");
			for (int j=0; j < tokens.length; j++) {
				String[] parts = tokens[j].trim().split("");
				if (parts.length != 2) continue;
				String key = parts[0].trim();
				if (key.equals(strings[13])) {
					columnNames[i + 1] = parts[1].trim();
				}
				else if (key.equals(strings[20])) {
					if (parts[1].trim().equalsIgnoreCase(strings[11])) {
						requiredFlags[i + 1] = true;
					}
				}
				else if (key.equals(strings[12])) {
					columnKeys[i + 1] = parts[1].trim();
					if (columnKeys[i + 1].equals(strings[5])) renderedColumns.add(i + 1);
				}
			}
		}

		//Set up table columns
		table.setupTable(columnNames);
		tableModel = table.getTableModel();
		table.setModel(tableModel);
		table.hideColumns(new int[] {0});

		//Customize JTable
		for (Integer i: renderedColumns) {
			StatusRenderer sr = new StatusRenderer(this);
			table.getColumnModel().getColumn(i).setCellRenderer(sr);
		}
		buttonsByColumn = new Settings3();
		if (outputItems != null) {
			for (int i=0; i < outputItems.size(); i++) {
				String lc = (String)outputItems.keyAt(i);
				JButton lb = (JButton)outputItems.get(lc);
				if (lb != null) {
					for (int x=0; x < columnNames.length - 1; x++) {
						if (columnNames[x+1].equals(lc)) {
							ButtonRenderer ri = new ButtonRenderer(this);
							table.getColumnModel().getColumn(x+1).setCellRenderer(ri);
							buttonsByColumn.put(x+1, lb);
							break;
						}
					}
				}
			}
		}

		table.setVisible(true);
		this.add(table);
		this.setVisible(true);
	}

	public void bindData(TaskManager taskBatch) {
		this.taskBatch = taskBatch;
		taskBatch.addListener(this);
		for (int i=tableModel.getRowCount()-1; i >= 0; i--) tableModel.removeRow(i);
		panelsByKey = new Settings3();
		for (ProgressWorker tf: this.taskBatch.getTasks()) {
			boolean isrt = true;
			Object[] objs = new Object[columnKeys.length];
			objs[0] = tf;
			for (int i=1; i < columnKeys.length; i++) {
				Cache f = new Cache(columnKeys[i], tf);
				try {
					objs[i] = f.getValue();
					if (requiredFlags[i]) {
						if (objs[i] == null || objs[i].toString().equals("")) isrt = false;
					}
				} //try
				catch (Exception exc) {
					isrt = false;
					Log.logger.error(columnKeys[i] + strings[22] + tf.getHeading());
				} //catch
			}
			if (isrt) {
				tableModel.addRow(objs);
				for (Integer i: renderedColumns) {
					ProgressPanel pp = new ProgressPanel();
					pp.setOpaque(true);
					pp.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
					panelsByKey.put(tf.getHeading() + "" + i, pp);
				}
			} //if
			tf.addListener(this);
		}
	}

	private void refreshRow(int row) {
		ProgressWorker tf = (ProgressWorker)tableModel.getValueAt(row, 0);
		for (int i=1; i < columnKeys.length; i++) {
			Cache f = new Cache(columnKeys[i], tf);
			try {
				tableModel.setValueAt(f.getValue(), row, i);
			} //try
			catch (Exception exc) {
				Log.logger.error(columnKeys[i] + strings[6] + tf.getHeading());
			}
		}
	}

	private static int listCount = 3, minItems = 0, maxItems = 3, minValue = 1, maxValue = 2;

	public static void main(String[] args) {
		long sd = 553819060L;
		ArrayList<String> strs = new ArrayList<String>();
		for (int c=1; c <= listCount; c++) {
			strs.add(strings[21] + c);
		} //for
		ArrayList<SampleItem> ads = new ArrayList<SampleItem>();
		Random r = new Random(sd);
		for (int i=0; i < strs.size(); i++) {
			String ln = strs.get(i);
			String np = null;
			if (i < strs.size() - 1)
				np = strs.get(i + Math.max(1, r.nextInt(strs.size() - i - 1)));
			int count = minItems + r.nextInt(maxItems - minItems);
			for (int k=0; k < count; k++) {
				int cp = r.nextInt(100) + 1;
				int vl = 10 * (minValue + r.nextInt(maxValue - minValue));
				SampleItem ad = new SampleItem(null, cp, vl, null, 0);
				String ci = strings[17] + (k + 1) + strings[10] + ln + strings[2];
				if (np != null) ci += np + ""; else ci += strings[8];
				ad.setLabel(ci);
				ad.setSource(ln);
				ad.setTarget(np);
				ads.add(ad);
			}
		}
		TaskManager tb = new TaskManager(ads, strs, 4);
		EventQueue.invokeLater(new MainWindow(tb));
	}

	@Override
	public void onCreate(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[16]);
		if (tf == null) return;
		if (renderedColumns.size() == 0) return;
		int ri = -1;
		for (int i=0, c=tableModel.getRowCount(); i < c; i++) {
			if (tableModel.getValueAt(i, 0) == tf) {
				ri = i;
				break;
			}
		}
		if (ri == -1) return;
		for (Integer i: renderedColumns) {
			tableModel.setValueAt(tf.progressValue(), ri, i);
		}
	}

	@Override
	public void onUpdate(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[16]);
		if (tf == null) return;
		int ri = -1;
		for (int i=0, c=tableModel.getRowCount(); i < c; i++) {
			if (tableModel.getValueAt(i, 0) == tf) {
				ri = i;
				break;
			}
		}
		if (ri == -1) return;
		refreshRow(ri);
	}

	@Override
	public void onOpen(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[9]);
		if (tf == null) return;
		int ri = -1;
		for (int i=0, c=tableModel.getRowCount(); i < c; i++) {
			if (tableModel.getValueAt(i, 0) == tf) {
				ri = i;
				break;
			}
		}
		if (ri == -1) return;
		refreshRow(ri);
	}

	@Override
	public void onClose(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[16]);
		if (tf == null) return;
		if (!tf.isCancelled()) Log.logger.debug(tf.getHeading()
			+ strings[18]);
	}

	@Override
	public void onSelect(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[16]);
		if (tf == null) return;
		Log.logger.debug(tf.getHeading() + strings[7]);
	}

	@Override
	public void onChange(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[16]);
		if (tf == null) return;
		Log.logger.debug(tf.getHeading()
			+ strings[1]);
	}

	@Override
	public void onFinish(Context cr) {
		ProgressWorker tf = (ProgressWorker)cr.getStore().get(strings[16]);
		if (tf == null) return;
		Log.logger.debug(tf.getHeading()
			+ strings[15]);
	}

	@Override
	public void onVersion(Version cv) {
		Log.logger.debug(strings[19] + cv.describe() + strings[14] + TaskManager.describeEvent(cv));
		if (cv.isCompatible()) Log.logger.debug(strings[4]);
	}

	private static final String title;
	private static final ImageIcon blankIcon;

	private static final String[] strings;
	static {
		// Decodes two length-prefixed blobs, each part XOR-masked with its blob's key
		String[] decoded = new String[23];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char partLength = '\u000f';
		int pos = -1;
		int key = 110;
		boolean secondBlob = false;
		while (!blob.isEmpty()) { // the table is empty: the strings stay unset
			String part = blob.substring(++pos, pos + partLength);
			char[] chars = part.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 19;
						break;
					case 2:
						mask = 75;
						break;
					case 3:
						mask = 58;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 20;
						break;
					default:
						mask = 51;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}
			if (secondBlob) break;
			blob = "";
			blobLength = blob.length();
			partLength = '\u0005';
			pos = -1;
			key = 70;
			secondBlob = true;
		}
		strings = decoded;
		title = strings[0];
		blankIcon = new ImageIcon();
	}

}
