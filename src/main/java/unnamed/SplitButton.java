/*
 * Panel pairing a main button with a downward arrow button that opens a menu of the same items.
 * setItems makes one Action per item, which makes that item the main button and, when fireActions
 * is set, calls its listener; buildPopup pairs each item's menu item with the action at the same
 * index, so setItems must run first. initLayout needs at least one item, because the first becomes
 * the main button. An arrow click shows the popup below the current main button on the event
 * thread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

public class SplitButton extends JPanel implements ActionListener {

	protected JButton mainButton;
	protected JButton arrowButton;
	/**
	 * The items and actions lists stay aligned by index.
	 */
	protected List<ButtonFactory> items;
	protected List<Action> actions;
	/**
	 * Replaced on each buildPopup call.
	 */
	protected MenuContext popup;

	/**
	 * <p>Should we active the underlying MenuEntry command when the user selects one of the items from the menu list
	 * (Call the ActionListener associated with a JMenuItem)</p>
	 */
	protected boolean fireActions;

	/**
	 * Number of pixels of the arrow button.
	 */
	public static int buttonWidth = 16;

	private static final String[] strings;

	/**
	 * Returns the main button.
	 */
	public JButton getMainButton() {
		return mainButton;
	}

	/**
	 * Returns the arrow button.
	 */
	public JButton getArrowButton() {
		return arrowButton;
	}

	/**
	 * Erzeugt SplitButton mit vorgegebenen MenuEntries.
	 *
	 * @param items
	 *            Reihenfolge der MenuEntries legt fest, welcher MenuEntry als
	 *            Primary gesetzt wird. Der oberste Eintrag wird als der Primary
	 *            gesetzt.
	 */
	public SplitButton(List<ButtonFactory> items) {
		this(items, true);
	}

	public SplitButton(List<ButtonFactory> items, boolean fireActions) {
		// The default size is 51 by 35, giving a main button 35 wide beside the 16-pixel arrow.
		this(items, fireActions, new Dimension(51, 35));
	}

	public SplitButton(List<ButtonFactory> items,Dimension buttonSize) {
		this(items, true, buttonSize);
	}

	public SplitButton(List<ButtonFactory> items, boolean fireActions, Dimension buttonSize) {
		super();
		this.fireActions = fireActions;
		this.items = items;
		setMaximumSize(buttonSize);
		initLayout();
	}

	protected void initLayout() {
		// Order matters: setItems fills actions before buildPopup reads them, and setMainButton
		// reads the maximum size set by the constructor.
		setItems(items);
		buildPopup(items);
		setLayout(new LayoutConfig(strings[8], strings[3], strings[14])
				.createLayout());
		// erstelle buttons
		setMainButton(items.get(0));
		// The value 5 is SwingConstants.SOUTH, so the arrow points down.
		arrowButton = new BasicArrowButton(5);
		arrowButton.addActionListener(this);
		Dimension dimension = new Dimension(buttonWidth, getMaximumSize().height);
		arrowButton.setMaximumSize(dimension);
		// füge shit hinzu
		add(arrowButton, 1);
		setAlignmentY(0.5f);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		arrowButton.setEnabled(enabled);
		mainButton.setEnabled(enabled);
	}

	/**
	 * Enable the arrow button only
	 * @param enabled
	 */
	public void setArrowEnabled(boolean enabled) {
		arrowButton.setEnabled(enabled);
	}

	public void buildPopup(List<ButtonFactory> items) {
		List<JMenuItem> popupEntries = new ArrayList<>();

		for (int i = 0; i < items.size(); i++) {
			 // Each item gets the action at its own index, so the list passed here must be no
			 // longer than the one last given to setItems.
			 popupEntries.add(items.get(i).createMenuItem(actions.get(i)));
		 }

		popup = new MenuContext(this, ActionHandler.createMenu(popupEntries), new Point());
	}

	public void setItems(List<ButtonFactory> items) {
		this.items = items;
		actions = new ArrayList<>();
		for (ButtonFactory menuentry : this.items) {
			// Each action captures its own entry; the event it fires has this panel as source and
			// a null command.
			Action action = ButtonFactory.toAction(()-> {
				setMainButton(menuentry);
				if (fireActions) {
					menuentry.getActionListener().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
				}
			});
			actions.add(action);
		}
	}

	private void setMainButton(ButtonFactory button){
		if (mainButton != null) {
			// Removes the old main button so only one is ever in the panel.
			remove(mainButton);
		}
		if (button == null){
			Log.LOGGER.error(strings[13]);
			mainButton = new JButton();
		}else{
			// The factory's button is shown without text.
			mainButton = (JButton)button.createButton();
			mainButton.setText("");
		}
		add(mainButton, 0);
		Dimension dimension = getMaximumSize();
		// The main button's width is the panel's maximum width minus the arrow; 51 by 35 gives 35
		// by 35.
		dimension.width -= buttonWidth;
		mainButton.setMaximumSize (dimension);
		mainButton.setMinimumSize(dimension);
		// A new main button is always enabled, even if the panel was disabled before.
		mainButton.setEnabled (true);
		invalidate();
		updateUI();
	}

	/**
	 * Arrow button clicked. Display the pop-up menu.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Runs later on the event thread and reads the main button at that time, so the popup
		// follows the latest selection.
		SwingUtilities.invokeLater(()->popup.belowComponent(getMainButton()).show());
	}

	public Point getPopupLocation() {
		// The point just below the panel's left edge; a panel at (100, 200) with height 35 gives
		// (100, 235). getLocationOnScreen throws if the panel is not showing.
		final Point buttonPosition = getLocationOnScreen();
		return new Point(buttonPosition.x, buttonPosition.y + getHeight());
	}

	/**
	 * Main method for demo purposes.
	 */
	public static void showDemo() {

		JFrame frame = new JFrame(strings[4]);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());

		JPanel background = new JPanel();
		background.setLayout(new BorderLayout());

		JToolBar toolbar = new JToolBar(strings[1]);

		List<ButtonFactory> items = new ArrayList<>();
		Message2 info = new Message2(strings[6]);
		items.add(new ButtonFactory(info, Message2.EMPTY,strings[2],32,EditMode.ENABLED,true, JButton.class));
		items.add(new ButtonFactory(info, Message2.EMPTY,strings[2],32,EditMode.ENABLED,true, JButton.class));

		// Width 32 plus the arrow's 16 leaves the main button 32 wide.
		SplitButton equip = new SplitButton(items, true, new Dimension(32 + buttonWidth, 32));

		JButton item1 = new JButton(strings[12]);

		toolbar.add(item1);
		toolbar.add(equip);
		LayoutConfig layoutConfig = new LayoutConfig(strings[5], "", strings[0]);
		layoutConfig.setSuffixEnabled(true);
		toolbar.setLayout(layoutConfig.createLayout());

		JLabel drawingarea = new JLabel(strings[9]);
		background.add(drawingarea, strings[7]);

		frame.getContentPane().add(toolbar, strings[10]);
		frame.getContentPane().add(background, strings[11]);

		frame.setSize(200, 100);
		// Display the frame.
		frame.show();

	}

	public static void main(String[] args) {
		showDemo();
	}

	// decodes the string table
	static {
		// Same chunked XOR reading as other tables: the mask depends on the index modulo 7, each
		// chunk's length comes from the character that follows it, and a second table with its own
		// key follows the first.
		final String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkLength = 2;
		int position = -1;
		int key = 73;
		boolean secondPart = false;
		while (!encoded.isEmpty()) { // the table is empty: the strings stay unset
			final char[] chars = encoded.substring(++position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ switch (index % 7) {
					case 0 -> 70;
					case 1 -> 37;
					case 2 -> 73;
					case 3 -> 3;
					case 4 -> 73;
					case 5 -> 117;
					default -> 79;
				};
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = 41;
			position = -1;
			key = 114;
			secondPart = true;
		}
		strings = decoded;
	}
}
