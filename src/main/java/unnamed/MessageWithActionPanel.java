/*
 * Builds a message card that is itself the panel, with a bold uppercase title inside an etched
 * detail box, a mode button, a wrapping message area and a separate action button. Title and
 * message setters end in refresh, which repaints and asks the ComponentFactory to start. Outside
 * listeners attach to the action button through addActionListener, which reports this panel as the
 * event source. Labels, fonts and layout constraints come from the static strings table, which the
 * static initializer fills at class load.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class MessageWithActionPanel extends JPanel implements Reporter3 {

	private static final long serialVersionUID = -6785104035489165107L;
	private ComponentFactory controller;
	private int index = -1;
	private JLabel errorType;
	private JTextArea messageArea;
	private static final MessageType type = MessageType.MESSAGEWITHACTION;
	private JButton actionButton;
	/**
	 * Always set to this in the constructor, so getPanelForMode returns this object.
	 */
	private MessageWithActionPanel panel;
	private JButton button;
	private List<String> items = new ArrayList<>();
	private JPanel detailPanel;

	/**
	 * The flag is read before any building, and that earlier value is what the last step inverts.
	 */
	public MessageWithActionPanel(ComponentFactory controller) {
		boolean flag = BuildFlags.isFlagSet();
		setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		this.controller = controller;
		this.panel = this;
		this.items.add(strings[10]);
		this.items.add(strings[5]);
		setLayout(new MigLayout("", strings[16], strings[14]));
		this.detailPanel = new JPanel();
		this.detailPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		this.detailPanel.setOpaque(false);
		add(this.detailPanel, strings[12]);
		this.detailPanel.setLayout(new MigLayout(strings[7], strings[1], strings[2]));
		this.errorType = new JLabel(strings[4]);
		this.errorType.setFont(new Font(strings[8], Font.BOLD, 11));
		this.detailPanel.add(this.errorType, strings[0]);
		this.button = new JButton("");
		add(button, strings[6]);
		button.addActionListener(controller.createListener(this));
		messageArea = new JTextArea();
		// The height comes from this panel's current size, which for a component that has not been
		// laid out yet is zero; the minimum width is fixed at 150.
		messageArea.setMinimumSize(new Dimension(150, (int) this.panel.getSize().getHeight()));
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setText(strings[11]);
		messageArea.setOpaque(false);
		add(messageArea, strings[3]);
		actionButton = new JButton("");
		// A listener that does nothing; real handlers come in through addActionListener.
		actionButton.addActionListener(event -> {

		});
		if (strings[13] != null) { // the icons' names are hidden strings: unset, the button keeps no icon
		actionButton.setIcon(new ImageIcon(MessageWithActionPanel.class.getResource(strings[13])));
		actionButton.setSelectedIcon(new ImageIcon(MessageWithActionPanel.class.getResource(strings[9])));
		}
		add(actionButton, strings[17]);
		// When Flags4 is active, the build flag is set to the opposite of its value at the start
		// of this constructor, which changes the flag-dependent branches of later calls that read
		// it.
		if (Flags4.isActive())
			BuildFlags.setFlag(!flag);
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getIndex() {
		if (this.index < 0)
			return -1;
		else
			return index;
	}

	@Override
	public MessageType getType() {
		return type;
	}

	@Override
	public void setMessage(String text) {
		messageArea.setText(text);
		refresh();
	}

	@Override
	public void setTitle(String title) {
		// The title is shortened in the middle to 25 characters and shown in upper case, so
		// getTitle returns the changed text; for example setTitle("disk") then getTitle() gives
		// "DISK".
		title = TextUtil.abbreviateMiddle(title, 25);
		this.errorType.setText(title.toUpperCase());
		refresh();
	}

	@Override
	public String getTitle() {
		return this.errorType.getText();
	}

	public void addActionListener(ActionListener l) {
		// The wrapper rewrites the event source before forwarding, so the listener sees this panel
		// rather than actionButton.
		ActionListener l1 = e -> {
			e.setSource(this);
			l.actionPerformed(e);
		};
		this.actionButton.addActionListener(l1);
	}

	@Override
	public JPanel getPanelForMode(ViewMode mode) {
		boolean flag = BuildFlags.isFlagSet();
		switch (mode) {
			case HOVER:
				getButton().setText("");
				getButton().setIcon(null);
				if (!flag)
					break;
				// with the flag set the list icon is applied as well
			case LIST:
				getButton().setText("");
				getButton().setIcon(IconLoader.load(strings[18], strings[15], 16));
				break;
			default:
				break;
		}
		this.getPreferredSize();
		return panel;
	}

	@Override
	public void refresh() {
		// The text area is revalidated and repainted first so new text gets laid out, then the
		// controller starts, then the whole card repaints.
		messageArea.revalidate();
		messageArea.repaint();
		controller.start();
		repaint();
	}

	@Override
	public AbstractButton getButton() {
		return button;
	}

	public AbstractButton getActionButton() {
		return actionButton;
	}

	public void setToolTip(String tip) {
		actionButton.setToolTipText(tip);
	}

	public void setButtonText(String text) {
		actionButton.setText(text);
	}

	/**
	 * Sets the text and the icon of the action button
	 *
	 * @param text text of the action button
	 * @param icon icon of the action button
	 */
	public void setButtonContent(String text, Icon icon) {
		actionButton.setText(text);
		actionButton.setIcon(icon);
	}

	@Override
	public List<String> getItems() {
		return this.items;
	}

	@Override
	public void addItem(String item) {
		this.items.add(item);
	}

	@Override
	public void addItems(String[] items) {
		boolean flag = BuildFlags.isFlagSet();
		int i = 0;
		// with the flag set the first entry is taken before the bounds check
		if (flag)
			this.items.add(items[i++]);
		for (; i < items.length; i++)
			this.items.add(items[i]);
	}

	@Override
	public void removeItem(String item) {
		this.items.remove(item);
	}

	@Override
	public void removeItems(String[] items) {
		// Unlike addItems, this reads isFlagUnset and inverts it.
		boolean flag = BuildFlags.isFlagUnset();
		int i = 0;
		// with the flag cleared the first entry is taken before the bounds check
		if (!flag)
			this.items.remove(items[i++]);
		for (; i < items.length; i++)
			this.items.remove(items[i]);
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// Pins the preferred size to the value just computed; from then on getPreferredSize
		// returns this fixed size rather than asking the layout again.
		setPreferredSize(getPreferredSize());
	}

	@Override
	public void notifyHost() {
		this.controller.detach(this);
	}

	@Override
	public @Nullable
	GroupedLog getExtra() {
		return null;
	}

	@Override
	public void setDetails(String title, String text) {
	}

	/**
	 * Indexed directly by the constructor and getPanelForMode, so slot numbers must stay aligned
	 * with those uses.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = 14;
		int position = -1;
		int seed = 61;
		boolean secondBlock = false;
		while (!data.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			// Each chunk runs from position for partLength characters; the length character before
			// it is skipped by the increment above.
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int charIndex = 0;
			// each character is masked with the block seed and a seven-entry key
			do {
				int key;
				switch (charIndex % 7) {
					case 0:
						key = 118;
						break;
					case 1:
						key = 75;
						break;
					case 2:
						key = 90;
						break;
					case 3:
						key = 8;
						break;
					case 4:
						key = 19;
						break;
					case 5:
						key = 121;
						break;
					default:
						key = 57;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
				charIndex++;
			} while (charIndex < chars.length);
			decoded[count++] = new String(chars).intern();
			// A length character follows each chunk; reaching the end of the data moves on to the
			// second block, or stops after it.
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			data = "";
			dataLength = data.length();
			// The second block starts over with its own first length and seed but keeps the same
			// key table.
			partLength = 14;
			position = -1;
			seed = 49;
			secondBlock = true;
		}
		strings = decoded;
	}
}
