/*
 * Drives a tree table of scheduled items: task events either reload the whole tree or only repaint
 * it, and the table builds its root from the task model it was given. Several helpers act on the
 * item stored in the main panel's session state. They shift it to a date picked in a dialog while
 * keeping it inside its bounds, restore its original range, or scroll and re-centre the view on
 * it. Each path ends by pushing the item back through the session's update call. Another helper
 * opens a dialog for choosing which item groups hold a timeline bar, and row selection switches
 * the context's tabbed pane to a fixed tab.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;

public class ScheduleTreeTable extends DraggableTreeTable implements TaskEventListener, SelectionListener, ActionListener {

	private static final String title;
	private TaskTreeModel model = null;
	private boolean editable = false;
	/**
	 * Index of the last column whose key equals labels[4]; stays -1 when no key matches or the
	 * model has no column keys.
	 */
	private int matchIndex = -1;
	private static final String[] labels;

	static {
		// string table in two parts, decoded once when the class is loaded
		String[] decoded = new String[11];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '2';
		int offset = -1;
		int key = 15;
		boolean lastPart = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 3;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 46;
						break;
					case 5:
						mask = 108;
						break;
					default:
						mask = 4;
						break;
				}
				// Each character is XORed with the current part's key combined with a mask chosen
				// by the character's position modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			// After the first part ends, the second part is decoded with its own first chunk
			// length and key, and the loop stops once that part is done.
			data = "";
			dataLength = "".length();
			chunkLength = '\u0013';
			offset = -1;
			key = 109;
			lastPart = true;
		}
		labels = decoded;
		title = labels[6];
	}

	@Override
	public void setLoading(boolean loading) {
		editable = loading;
	}

	@Override
	public boolean isLoading() {
		return editable;
	}

	public int getMatchIndex() {
		return matchIndex;
	}

	public ScheduleTreeTable(
			TaskTreeModel model,
			FilteredTreeTableModel myModel,
			String[] labels,
			Settings3 panel,
			boolean visible,
			int order,
			Settings3 rect,
			Settings3 split,
			ArrayList<Settings3> screens,
			Settings3 location
			) {
		super(myModel, panel, visible, order, rect, split, screens, location);
		this.model = null;
		editable = false;
		matchIndex = -1;
		String[] columns = myModel.getColumnKeys();
		if (columns != null) {
			for (int i = 0; i != columns.length; i ++) {
				if (columns[i].equals(ScheduleTreeTable.labels[4])) {
					matchIndex = i;
				}
			}
		}
		this.model = model;
	}

	/**
	 * Builds a chooser tree with one child per item group of the session; a child starts checked
	 * when that group's shapes already contain the bar. Confirming the dialog sends the bar to the
	 * session's update call, and clicks in the dialog's table go to a mouse listener that gets
	 * this table, the bar, the session and the dialog.
	 */
	public void showSelectionDialog(ChoiceSource session, ActivityItem timelineBar) {
		TreeNodeTableModel model = new TreeNodeTableModel(new ChooserEntry(new ItemGroup2(), false, false));
		ChooserEntry root = model.getRootNode();
		for (int i = 0; i < session.getItemGroups().size(); i ++) {

			ItemGroup2 itemGroup = (ItemGroup2) session.getItemGroups().get(i);
			ChooserEntry entry = new ChooserEntry(itemGroup, false, false);
			boolean selected = itemGroup.getShapes().contains(timelineBar);
			root.getChildren().add(new ChooserEntry(itemGroup, selected, true));

		}
		String title = labels[0];
		JFrame rootWindow = null;
		if (AppContext3.getInstance() != null) {
			rootWindow = AppContext3.getInstance().getFrame();
		}
		SelectionDialog dialog = new SelectionDialog(rootWindow, model, title);
		dialog.setOnConfirm(
			() -> {
				session.update(timelineBar);
			}
		);
		JXTreeTable table = dialog.getTreeTable();
		TreeTableMouseListener2 listener = new TreeTableMouseListener2(this, table, timelineBar, session, dialog);
		table.addMouseListener(listener);
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void onRefresh(EventArgs args) {
		reload();
	}

	@Override
	public void onUpdate(EventArgs event) {
		if (isLoading()) {
			return;
		}
		repaint();
	}

	@Override
	public void onAdd(EventArgs event) {
		reload();
	}

	@Override
	public void onRemove(EventArgs event) {
		reload();
	}

	@Override
	public void onMove(EventArgs event) {
		reload();
	}

	/**
	 * Rows are matched by identity, not equality, so only the same TimelineBar or ProjectRecord
	 * instance is selected; only the first match is selected and expanded, and the tab is switched
	 * even when no row matches.
	 */
	public void selectRowFor(AppContext2 context, DataSection object) {
		if (object == null) {
			return;
		}
		if (context == null) {
			return;
		}
		for (int i = 0; i < getRowCount(); i++) {
			TreePath path = getPathForRow(i);
			PropertyTreeNode node = (PropertyTreeNode) path.getLastPathComponent();
			NodeData nodeData = node.getEntity();

			if (nodeData.getValue() instanceof TimelineBar) {
				TimelineBar task = (TimelineBar) nodeData.getValue();

				if (task == object) {
					setRowSelectionInterval(i, i);
					expandPath(path);
					break;
				}
			} else if (nodeData.getValue() instanceof ProjectRecord) {
				ProjectRecord container = (ProjectRecord) nodeData.getValue();
				if (container == object) {
					setRowSelectionInterval(i, i);
					expandPath(path);
					break;
				}
			}
		}

		HashMap<String, Integer> indexes = context.getTabIndexes();
		JTabbedPane tabbedPane = context.getTabbedPane();
		tabbedPane.setSelectedIndex(indexes.get(labels[8]));
	}

	// moves the item so that it starts at the chosen date, kept within its bounds
	public void moveForward(AppContext2 context) {
		ChoiceSource session = context.getSession();
		ModelDefaults mainPanelLayout = context.getMainPanel();
		SessionState sessionState = (SessionState) mainPanelLayout.getState();
		final Calendar startDate = sessionState.item.getStart();
		Calendar endDate = sessionState.item.getEnd();
		final Calendar start1 = sessionState.item.getMinStart();
		sessionState.item.getMinEnd();
		final Calendar start3 = sessionState.item.getMaxStart();
		final Calendar end3 = sessionState.item.getMaxEnd();
		final Date inputDate;
		final long y = 0;
		final long z = 0;

		DateTimeDialog dialog = new DateTimeDialog(2, startDate.getTime());
		inputDate = dialog.getDate();
		long w = sessionState.item.getDuration();
		// The shift is at least what reaches the minimum start, and otherwise what puts the start
		// on the chosen date. For example, start 100, duration 20, minimum start 50 and chosen
		// date 150 give max(-50, 50) = 50.
		long maxArea = Math.max(start1.getTimeInMillis() - startDate.getTimeInMillis(), inputDate.getTime() - startDate.getTimeInMillis());
		// The upper limit is the smaller of the room before the maximum start and the room before
		// the maximum end. For example, maximum start 200 and maximum end 250 give min(100, 130) =
		// 100, so newZ = min(50, 100) = 50.
		long x = Math.min(start3.getTimeInMillis() - startDate.getTimeInMillis(), end3.getTimeInMillis() - (startDate.getTimeInMillis() + w));
		long newZ = Math.min(maxArea, x);
		long startDateTime = startDate.getTimeInMillis() + newZ;
		long endDateTime = startDate.getTimeInMillis() + newZ + w;

		// The bounds are strict: a move that lands exactly on the minimum start, maximum start or
		// maximum end fails and shows the error dialog instead. With the numbers above, the new
		// range 150 to 170 passes.
		if (
			(start3.getTimeInMillis() > startDateTime) &&
			(end3.getTimeInMillis() > endDateTime) &&
			(start1.getTimeInMillis() < startDateTime)
		) {
			startDate.setTimeInMillis(startDate.getTimeInMillis() + newZ);
			// The end is set from the start that was just moved, so this line must stay after the
			// start update to keep the duration unchanged.
			endDate.setTimeInMillis(startDate.getTimeInMillis() + w);
			sessionState.item.setMoved(true);
			session.update((TimelineBar) sessionState.item);
			repaint();
			return;
		}
		JOptionPane pane = new JOptionPane();
		Date d = dialog.getDate();
		// On failure the message shows the chosen date in the pattern from labels[9], and the item
		// is still sent to update and the table repainted.
		String formattedDate = DateUtils.formatDateWith(d, labels[9]);
		JOptionPane.showMessageDialog(this, labels[7] + formattedDate + "", labels[2], JOptionPane.ERROR_MESSAGE);
		session.update((TimelineBar) sessionState.item);
		repaint();
	}

	// moves the item so that it ends at the chosen date, kept within its bounds
	public void moveBackward(AppContext2 context) {
		ChoiceSource session = context.getSession();
		ModelDefaults mainPanelLayout = context.getMainPanel();
		SessionState sessionState = (SessionState) mainPanelLayout.getState();
		// The names are swapped here: startDate holds the item's end and endDate holds its start,
		// so the shift below is applied to the start.
		final Calendar startDate = sessionState.item.getEnd();
		Calendar endDate = sessionState.item.getStart();
		final Calendar start1 = sessionState.item.getMinStart();
		sessionState.item.getMinEnd();
		final Calendar start3 = sessionState.item.getMaxStart();
		final Calendar end3 = sessionState.item.getMaxEnd();
		final Date inputDate;
		final long y = 0;
		final long z = 0;

		DateTimeDialog dialog = new DateTimeDialog(2, startDate.getTime());
		inputDate = dialog.getDate();
		long w = sessionState.item.getDuration();
		Calendar calculatedStartDate = Calendar.getInstance();
		// Chosen end minus duration gives the start that would make the item end on the chosen
		// date. For example, end 180 and duration 20 give 160. With start 100 and minimum start
		// 50, maxArea is max(-50, 60) = 60.
		calculatedStartDate.setTimeInMillis(inputDate.getTime() - w);
		long maxArea = Math.max(start1.getTimeInMillis() - endDate.getTimeInMillis(),
				calculatedStartDate.getTimeInMillis() - endDate.getTimeInMillis());
		long x = Math.min(start3.getTimeInMillis() - endDate.getTimeInMillis(),
				end3.getTimeInMillis() - (endDate.getTimeInMillis() + w));
		long startTime = start1.getTimeInMillis();
		endDate.getTimeInMillis();

		long newZ = Math.min(maxArea, x);
		long startDateTime = endDate.getTimeInMillis() + newZ;
		long endDateTime = endDate.getTimeInMillis() + newZ + w;

		if (
			(start3.getTimeInMillis() > startDateTime) &&
			(end3.getTimeInMillis() > endDateTime) &&
			(start1.getTimeInMillis() < startDateTime)
		) {
			endDate.setTimeInMillis(endDate.getTimeInMillis() + newZ);
			// Sets the item's end to the shifted start plus the duration, after the start has been
			// moved.
			startDate.setTimeInMillis(endDate.getTimeInMillis() + w);
			sessionState.item.setMoved(true);
			session.update((TimelineBar) sessionState.item);
			repaint();
			return;
		}

		JOptionPane warning = new JOptionPane();
		Date date = dialog.getDate();
		String formattedDate = DateUtils.formatDateWith(date, labels[1]);
		JOptionPane.showMessageDialog(this, labels[3] + formattedDate + "", labels[5], JOptionPane.ERROR_MESSAGE);
		session.update((TimelineBar) sessionState.item);
		repaint();
	}

	public void resetRange(AppContext2 context) {
		ChoiceSource session = context.getSession();
		ModelDefaults mainPanelLayout = context.getMainPanel();
		SessionState sessionState = (SessionState) mainPanelLayout.getState();
		Calendar start = sessionState.item.getStart();
		Calendar originalStart = sessionState.item.getOriginalStart();
		// Copies the original fields down to the second; this set overload leaves the MILLISECOND
		// field of start as it was.
		start.set(originalStart.get(Calendar.YEAR), originalStart.get(Calendar.MONTH), originalStart.get(Calendar.DAY_OF_MONTH),
				originalStart.get(Calendar.HOUR_OF_DAY), originalStart.get(Calendar.MINUTE), originalStart.get(Calendar.SECOND));
		Calendar end = sessionState.item.getEnd();
		Calendar originalEnd = sessionState.item.getOriginalEnd();
		end.set(originalEnd.get(Calendar.YEAR), originalEnd.get(Calendar.MONTH), originalEnd.get(Calendar.DAY_OF_MONTH),
				originalEnd.get(Calendar.HOUR_OF_DAY), originalEnd.get(Calendar.MINUTE), originalEnd.get(Calendar.SECOND));
		sessionState.item.setMoved(false);
		session.update((TimelineBar) sessionState.item);
	}

	/**
	 * Does nothing when no item is given.
	 */
	public void revealItem(AppContext2 context, TaskBase session) {
		ChoiceSource db = context.getSession();
		ModelDefaults mainPanelLayout = context.getMainPanel();
		Calendar startDate = mainPanelLayout.getViewStart();
		Schedule schedule = mainPanelLayout.getSchedule();
		SessionState sessionState = (SessionState) mainPanelLayout.getState();
		if (session != null) {
			int blockTop = session.getTop() - ModelDefaults.TOP_OFFSET;
			int offset = context.getHeight() / 2;

			// Scrolls so the item's top, less the panel's top offset, sits half the context height
			// below the top of the view.
			context.getScrollPane().getVerticalScrollBar().setValue(blockTop - offset);
			startDate.setTime(session.getStart().getTime());
			// The display unit is chosen from the largest time unit that fits the item's span
			// length.
			schedule.frequency = Formatter.unitFor(TimeUtil.largestTimeUnit((long) session.getSpanLength()));
			// centre the visible range on the item
			startDate.setTime(mainPanelLayout.addUnits(startDate, schedule.frequency, -schedule.count / 2).getTime());
			HashMap<String, Integer> indexes = context.getTabIndexes();
			JTabbedPane tabbedPane = context.getTabbedPane();
			int tabIndex = indexes.get(labels[10]);
			tabbedPane.setSelectedIndex(tabIndex);
			// The item becomes the session state's current item, which the move and reset methods
			// then act on.
			sessionState.item = session;
		}
	}

	@Override
	protected SceneNode createRootNode() {
		// The root node comes from the task model assigned in the constructor.
		return model.buildDocument();
	}
}
