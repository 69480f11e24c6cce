/*
 * Builds a Swing card that implements Reporter3: a header row with an icon, a title, three
 * buttons, a date label and a count label, plus a collapsible content area holding a subtitle, two
 * more buttons and a read-only wrapped text area. Every label text, layout constraint and icon
 * path is read from the static strings table, which the static initializer fills before any
 * constructor runs. The ComponentFactory passed in supplies an action listener for the toggle
 * button, is told to start on every title change, and is told to detach on requestRefresh.
 * applyState records the view mode and restyles the toggle button, and while the mode is HOVER
 * each click on the panel toggle registers this card with the current App dispatcher.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class StatusPanel extends JPanel implements Reporter3 {
	private static final long serialVersionUID = 7318150672720215839L;

	/**
	 * Backing list returned as-is by getItems, so callers see and change the live list; it starts
	 * with two table entries and, being an ArrayList, keeps duplicates.
	 */
	private List<String> items = new ArrayList<String>();

	private @NotNull ComponentFactory listener;

	/**
	 * Stays -1 until setIndex is called; the panel itself never reads it.
	 */
	private int selectedIndex = -1;

	private JLabel titleLabel;
	private JLabel subtitleLabel;

	private JButton firstButton;
	private JButton secondButton;
	private JButton toggleButton;
	private JTextArea descriptionArea;

	private JLabel countLabel;

	/**
	 * Shared by every instance and returned from getType.
	 */
	private static final MessageType type = MessageType.SUBSCRIPTIONNOTIFICATION;

	private JButton thirdButton;

	/**
	 * Starts as HOVER, so clicks on the panel toggle register with the dispatcher until applyState
	 * sets another mode.
	 */
	private ViewMode state = ViewMode.HOVER;

	public StatusPanel(@NotNull ComponentFactory listener) {
		boolean z = BuildFlags.isPrimaryEnabled();
		this.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));

		this.listener = listener;
		this.items.add(strings[21]);
		this.items.add(strings[2]);

		// Two-pixel rounded black line, shown only while the panel toggle is selected and the
		// primary build flag is off.
		Border highlightedBorder = new LineBorder(new Color(0, 0, 0), 2, true);
		Border defaultBorder = new EtchedBorder(EtchedBorder.LOWERED, null, null);

		// Replaces the bevel set a few lines above, so at rest only the etched border shows; the
		// panel toggle switches between this and highlightedBorder.
		this.setBorder(defaultBorder);
		this.setLayout(new MigLayout(strings[23],
				strings[7],
				strings[16]));

		JPanel rootPanel = new JPanel();
		rootPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		this.add(rootPanel, strings[24]);
		rootPanel.setLayout(new MigLayout(strings[33],
				strings[40],
				strings[17]));

		JLabel iconLabel = new JLabel();
		iconLabel.setIcon(IconLoader.load(strings[29], strings[43], 14));
		rootPanel.add(iconLabel, strings[6]);

		this.titleLabel = new JLabel(strings[18]);
		this.titleLabel.setFont(new Font(strings[1], Font.BOLD, 11));
		rootPanel.add(this.titleLabel, strings[4]);

		this.toggleButton = new JButton();
		this.toggleButton.addActionListener(actionEvent -> {
			listener.createListener(this);
		});

		this.toggleButton.setIcon(IconLoader.load(strings[29], strings[34], 16));
		this.toggleButton.setMaximumSize(new Dimension(40, 40));

		// Adds the factory's listener as a second action listener, so one click runs both the
		// lambda above and this listener.
		if (this.listener != null) {
			this.toggleButton.addActionListener(this.listener.createListener(this));
		}
		rootPanel.add(this.toggleButton, strings[19]);

		JLabel dateLabel = new JLabel();
		String currentDate = DateUtils.formatDateOnly();
		// Starts with an empty action; real behaviour is attached through addThirdButtonListener.
		this.thirdButton = new JButton("");
		this.thirdButton.addActionListener(actionEvent -> {

		});
		this.thirdButton.setIcon(IconLoader.load(strings[20], strings[14], 16));
		this.thirdButton.setMaximumSize(new Dimension(40, 40));
		this.thirdButton.setMargin(new Insets(0, 0, 0, 0));
		rootPanel.add(this.thirdButton, strings[11]);

		dateLabel.setText(currentDate);

		rootPanel.setBackground((Color) null);
		rootPanel.add(dateLabel, strings[36]);

		this.countLabel = new JLabel(strings[9]);
		rootPanel.add(this.countLabel, strings[31]);

		JPanel contentPanel = new JPanel();
		JToggleButton panelToggle = new JToggleButton();
		panelToggle.setIcon(IconLoader.load(strings[29], strings[35], 16));
		panelToggle.setMaximumSize(new Dimension(40, 30));

		panelToggle.setToolTipText(Message2.format(strings[41]));
		// Shows the content area exactly when the toggle is selected; the highlighted border is
		// applied only when the primary flag is off, because with the flag on it is immediately
		// reset to the default.
		panelToggle.addActionListener(actionEvent -> {
			boolean z5 = BuildFlags.isPrimaryEnabled();
			contentPanel.setVisible(panelToggle.isSelected());

			if (panelToggle.isSelected()) {
				this.setBorder(highlightedBorder);
				if (z5) {
					this.setBorder(defaultBorder);
				}
			} else {
				this.setBorder(defaultBorder);
			}

			if (this.state == ViewMode.HOVER) {
				App.getCurrent().getDispatcher().register(this);
			}
		});

		rootPanel.add(panelToggle, strings[10]);
		this.add(contentPanel, strings[42]);
		contentPanel.setLayout(new MigLayout(strings[33],
				strings[25],
				strings[38]));

		JPanel detailsPanel = new JPanel();
		contentPanel.add(detailsPanel, strings[30]);
		detailsPanel.setLayout(new MigLayout(strings[33],
				strings[0],
				strings[28]));

		this.subtitleLabel = new JLabel(strings[15]);
		detailsPanel.add(this.subtitleLabel, strings[32]);

		this.secondButton = new JButton();
		this.secondButton.setIcon(IconLoader.load(strings[29], strings[37], 16));

		this.firstButton = new JButton();
		this.firstButton.setIcon(IconLoader.load(strings[29], strings[26], 16));
		detailsPanel.add(this.firstButton, strings[12]);
		detailsPanel.add(this.secondButton, strings[8]);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		contentPanel.add(scrollPane, strings[27]);

		this.descriptionArea = new JTextArea();
		this.descriptionArea.setWrapStyleWord(true);
		this.descriptionArea.setLineWrap(true);
		this.descriptionArea.setText(strings[5]);
		this.descriptionArea.setEditable(false);
		this.descriptionArea.setToolTipText(strings[3]);
		scrollPane.setViewportView(this.descriptionArea);

		// A freshly created JButton reports not selected, so the content area starts hidden until
		// the panel toggle is pressed.
		contentPanel.setVisible(this.toggleButton.isSelected());

		// With the primary flag on, each construction flips the Flags4 flag, so two panels built
		// in a row leave it as it was.
		if (z) {
			boolean isOn = Flags4.isFlagSet();
			Flags4.setFlag(!isOn);
		}
	}

	@Override
	public void setTitle(String text) {
		// The label gets the abbreviated text at a width of 24, so getTitle may return something
		// shorter than what was passed; the factory is then told to start.
		String truncated = TextUtil.abbreviateMiddle(text, 24);
		this.titleLabel.setText(truncated);
		this.notifyListener();
	}

	@Override
	public String getTitle() {
		return this.titleLabel.getText();
	}

	public void setStatusText(String text) {
		// The table entry is a fixed prefix, so the label shows prefix plus text.
		this.subtitleLabel.setText(strings[39] + text);
	}

	public void setInfoText(String text) {
		this.countLabel.setText(text);
	}

	public void setDescription(String text) {
		this.descriptionArea.setText(text);
	}

	public void addFirstButtonListener(ActionListener listener) {
		this.firstButton.addActionListener(listener);
	}

	public void setFirstButtonTooltip(String tooltip) {
		this.firstButton.setToolTipText(tooltip);
	}

	public Component getFirstButton() {
		return this.firstButton;
	}

	public void addSecondButtonListener(ActionListener listener) {
		this.secondButton.addActionListener(listener);
	}

	public void setSecondButtonTooltip(String tooltip) {
		this.secondButton.setToolTipText(tooltip);
	}

	public Component getSecondButton() {
		return this.secondButton;
	}

	public void addThirdButtonListener(ActionListener listener) {
		this.thirdButton.addActionListener(listener);
	}

	public void setThirdButtonTooltip(String tooltip) {
		this.thirdButton.setToolTipText(tooltip);
	}

	public Component getThirdButton() {
		return this.thirdButton;
	}

	@Override
	public void setIndex(int idx) {
		this.selectedIndex = idx;
	}

	@Override
	public int getIndex() {
		return this.selectedIndex;
	}

	@Override
	public Handler getType() {
		return type;
	}

	@Override
	public Component applyState(ViewMode state) {
		// The flag is read once per call and only decides whether HOVER stops after clearing the
		// button or goes on to take the LIST icon.
		boolean flag = BuildFlags.isSecondaryEnabled();

		this.state = state;
		switch (this.state) {
		case HOVER:
			this.getToggleButton().setText("");
			this.getToggleButton().setIcon(null);
			if (flag) {
				break;
			}
			// without the flag, hover mode continues with the list settings
		case LIST:
			this.getToggleButton().setText("");
			this.getToggleButton().setIcon(IconLoader.load(strings[22], strings[13], 16));
			break;
		default:
			break;
		}
		// Runs for every mode, including ones not handled by the switch, so the card is always
		// left-aligned and non-opaque.
		this.setAlignmentX(0.0f);
		this.getPreferredSize();
		this.setOpaque(false);
		return this;
	}

	@Override
	public void notifyListener() {
		listener.start();
	}

	@Override
	public AbstractButton getToggleButton() {
		return this.toggleButton;
	}

	@Override
	public List<String> getItems() {
		return this.items;
	}

	@Override
	public void addItem(String newItem) {
		this.items.add(newItem);
	}

	@Override
	public void addItems(String[] newItems) {
		boolean z = BuildFlags.isPrimaryEnabled();
		int i = 0;
		if (z) {
			// with the flag set, the first element is taken before the length check
			this.items.add(newItems[i++]);
		}
		while (i < newItems.length) {
			this.items.add(newItems[i++]);
		}
	}

	@Override
	public void removeItems(String[] removeItems) {
		// List.remove(Object) drops only the first equal entry per element; names not in the list
		// are ignored.
		boolean z = BuildFlags.isPrimaryEnabled();
		int i = 0;
		if (z) {
			// with the flag set, the first element is taken before the length check
			this.items.remove(removeItems[i++]);
		}
		while (i < removeItems.length) {
			this.items.remove(removeItems[i++]);
		}
	}

	@Override
	public void removeItem(String item) {
		this.items.remove(item);
	}

	@Override
	public void requestRefresh() {
		// Hands this panel back to the factory; the local item list and widgets are left
		// untouched.
		this.listener.detach(this);
	}

	@Override
	public @Nullable GroupedLog getDetails() {
		// Always null, so callers must handle a missing details log.
		return null;
	}

	@Override
	public void onPairChanged(String from, String to) {
	}

	@Override
	public void setHeading(String heading) {
		this.updateHeading(heading);
	}

	/**
	 * Both are filled at the end of the static initializer: layoutConstraints from entry 33, the
	 * first argument of three of the MigLayouts, and iconDir from entry 29, the first argument of
	 * most IconLoader.load calls.
	 */
	private final static String iconDir;
	private final static String layoutConstraints;

	private static final String[] strings;
	static {
		// decodes the string table from two packed sources
		String[] table = new String[44];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '&';
		int pos = -1;
		int key = 56;
		boolean secondSource = false;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			// Each part begins one past pos and spans partLength characters; the character right
			// after a part gives the next part's length.
			char[] chars = packed.substring(++pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles through seven values by position and is combined with key; for
				// example index 8 gives 8 % 7 = 1, mask 13, and 56 ^ 13 = 53 as the XOR value.
				switch (index % 7) {
				case 0:
					mask = 17;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 100;
					break;
				case 4:
					mask = 101;
					break;
				case 5:
					mask = 20;
					break;
				default:
					mask = 48;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Interning makes equal decoded entries share one String instance.
			table[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (secondSource) {
				break;
			}
			// After the first source ends, decoding restarts on the second source with a new
			// starting length and key 30; the flag makes the next end of input stop the loop.
			packed = "";
			packedLength = packed.length();
			partLength = '\u0018';
			pos = -1;
			key = 30;
			secondSource = true;
		}
		strings = table;
		layoutConstraints = strings[33];
		iconDir = strings[29];
	}

}
