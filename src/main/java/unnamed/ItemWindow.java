/*
 * Builds a Swing window that reports the items found for one looked-up file. The constructor lays
 * out a header with a message and a clickable file name, a scrollable list with one label per
 * category, and a close button. populateGroups asks the report writer for each category's items
 * and passes the non-excluded ones to addGroupEntry, which joins them into label text grouped by
 * key. Every caption and layout constraint is read from the static texts table, which the class
 * initializer fills before any constructor runs.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.util.Strings;

/**
 * Item reporting form presented when a collection of items are found.
 *
 */
public class ItemWindow implements Supplier<JFrame> {

	/**
	 * Created once in the constructor and returned by get(); the close button only hides it, so
	 * show() can display the same frame again.
	 */
	final JFrame frame;

	private JPanel contentPanel;
	private JLabel messageLabel;
	private JLabel fileLabel;

	public ItemWindow(Component parent, CheckLookup lookup) {

		int itemCount = lookup.getCount();

		frame = new JFrame(texts[14] + itemCount + texts[2]);
		contentPanel = new JPanel();
		frame.setContentPane(contentPanel);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new MigLayout("", texts[1], texts[5]));

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new MigLayout("", texts[9], texts[10]));
		contentPanel.add(messagePanel, texts[16]);

		messageLabel = new JLabel(texts[6]);
		messagePanel.add(messageLabel, texts[8]);
		Path path = lookup.getPath();

		// Concatenating with an empty string turns a null file name into the text "null" rather
		// than throwing.
		String filePath = "" + path.getFileName();
		fileLabel = new JLabel(texts[0] + filePath + texts[7]);
		fileLabel.setToolTipText(lookup.getPath().toString());

		messagePanel.add(fileLabel, texts[17]);

		boolean debug = MainFrame.isDebugMode();
		// The listener receives both this window and the lookup, so a click on the file label can
		// reach either of them.
		MouseListener itemPathClick = new PathClickListener(this, lookup);
		fileLabel.addMouseListener(itemPathClick);

		JPanel resultPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane(resultPanel);
		scrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0)));
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		// Scrolling by ten times the default unit makes each wheel step cover more of the stacked
		// group labels.
		verticalScrollBar.setUnitIncrement(verticalScrollBar.getUnitIncrement() * 10);
		resultPanel.setLayout(new BoxLayout(resultPanel, BoxLayout.Y_AXIS));

		int count = lookup.getCount();
		setMessage(texts[3] + count);
		populateGroups(lookup.getReportWriter(), resultPanel);
		// Trailing glue takes up leftover height, so the labels stay at the top of the panel when
		// there are only a few.
		resultPanel.add(Box.createVerticalGlue());
		contentPanel.add(scrollPane, texts[15]);

		JLabel resultHeader = new JLabel(texts[11]);
		resultHeader.setHorizontalAlignment(SwingConstants.CENTER);
		scrollPane.setColumnHeaderView(resultHeader);
		JPanel buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, texts[13]);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		JButton closeButton = new JButton(Message2.format(texts[4], new Object[0]));

		closeButton.addActionListener((event) -> {
			frame.setVisible(false);
		});

		buttonPanel.add(closeButton);
		frame.pack();
		frame.setLocationRelativeTo(parent);
		// The size is set after pack and setLocationRelativeTo, so the position comes from the
		// packed size; on a 1920x1080 screen the window ends up 640x720.
		frame.setSize(new Dimension(screenSize.width / 3, 2 * screenSize.height / 3));

		boolean debugFlag = Flags4.isEnabled();
		if (!debugFlag)
			return;

		boolean oldDebug = debug;
		MainFrame.setDebugMode(!oldDebug);
	}

	public void show() {
		frame.setVisible(true);
		frame.toFront();
		frame.repaint();
		frame.requestFocus();
	}

	/**
	 * Categories are visited in declaration order, so the labels appear in that order; a category
	 * with no non-excluded items adds nothing.
	 */
	private void populateGroups(CheckReportWriter writer, JPanel resultPanel) {
		Category[] groups = Category.values();
		for (int i = 0, n = groups.length; i < n; i++) {
			Category group = groups[i];

			// A null writer is logged once and stops the loop on the first category, leaving the
			// panel empty.
			if (writer == null) {
				Log.logger.error(texts[12]);
				return;
			}
			List<Item> items = writer.resultsFor(group);
			List<Item> groupItems = new ArrayList<>();
			int groupItemCount = 0;
			for (Item item : items) {
				if (!item.isExcluded()) {
					groupItemCount += 1;
					groupItems.add(item);
				}
			}
			if (groupItemCount != 0) {
				addGroupEntry(resultPanel, group, groupItemCount, groupItems);
			}
		}
	}

	/**
	 * Consecutive items that share a group key form one run, written as the key followed by its
	 * indices. For example, keys A, A, B with indices 1, 2, 5 give the count, then A with [1, 2],
	 * then B with [5]. A key that shows up again later after another key starts a second run.
	 */
	private void addGroupEntry(JPanel panel, Category group, int itemCount, List<Item> items) {
		Formats groupLabel = new Formats(group);
		StringBuilder labelText = new StringBuilder();
		List<Integer> indexlist = new ArrayList<>();
		labelText.append(Formats.formatCount(itemCount));
		String lastKey = "";
		for (Item item : items) {
			// a new key starts: flush the indices collected for the previous one
			if (!Strings.isEmpty(lastKey) && !lastKey.equals(item.getGroupKey())) {
				if (Strings.isNotEmpty(lastKey)) {
					labelText.append(Formats.formatKey(lastKey));
					labelText.append(Formats.formatIds(indexlist));
				}
				indexlist.clear();
			}
			// An item whose key is empty never triggers a flush, so its index is written with the
			// next non-empty key's run.
			indexlist.add(item.getIndex());
			lastKey = item.getGroupKey();
		}
		// The loop only writes a run when the key changes, so the last run is written here; items
		// is never empty because callers skip categories with a count of zero.
		labelText.append(Formats.formatKey(lastKey));
		labelText.append(Formats.formatIds(indexlist));
		groupLabel.setText(labelText.toString());
		panel.add(groupLabel);
	}

	public void setMessage(String messageString) {
		setMessageLines(new String[] { messageString });
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	/**
	 * Every line, the last one included, is followed by a newline before the joined text replaces
	 * the label's text.
	 */
	public void setMessageLines(String[] lines) {
		StringBuilder messageText = new StringBuilder("");
		String[] messages = lines;
		for (int i = 0, n = lines.length; i < n; i++) {
			String string = messages[i];
			messageText.append(string + "\n");
		}
		messageLabel.setText(messageText.toString());
		messageLabel.repaint();
	}

	@Override
	public JFrame get() {
		return frame;
	}

	private static final String[] texts;
	static {
		// Decodes the packed string table: length-prefixed chunks, each char XORed with a key and a rotating mask
		String[] decoded = new String[18];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '2';
		int pos = -1;
		int key = 106;
		boolean secondPart = false;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 120;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\r';
			pos = -1;
			key = 7;
			secondPart = true;
		}
		texts = decoded;
	}
}
