package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A panel of saved states: a list of timestamped entries where "add" copies the selected one under a new timestamp
 * ({@link HistoryAddListener}), and a pop-up list of the property keys the states hold, filtered as one types
 * ({@link ListFilterListener}), that closes on a key press or a click outside ({@link DismissablePopup}). The last
 * panel made is the parent and names the title of the document picker that the context menu opens.
 */
public class HistoryPanel2 extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The title of a copied entry starts with this, then its timestamp. */
	static String titlePrefix = "Copy";
	/**
	 * Static: each new panel overwrites these, so they always name the last panel made.
	 */
	static Component dialogParent;
	static String dialogTitle;

	final JList<HistoryEntry> list = new JList<>(new DefaultListModel<>());
	/**
	 * 24-hour time to the second. SimpleDateFormat is not thread-safe, so use it from one thread
	 * at a time.
	 */
	final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	final DefaultListModel<PropertyKey> items = new DefaultListModel<>();
	final JTextField filterField = new JTextField();
	final JList<PropertyKey> keyList = new JList<>(items);
	final PopupTrigger keysButton = new PopupTrigger("Properties");
	final DismissablePopup popup = new DismissablePopup(this, keysButton);

	public HistoryPanel2(String title, Collection<String> propertyIds) {
		super(new BorderLayout());
		dialogParent = this;
		dialogTitle = title;
		// propertyIds must not be null. Each id becomes one key of the pop-up, in the collection's
		// order.
		for (String id : propertyIds)
			items.addElement(new ContextProperty(this, id));

		JButton add = new JButton("Add");
		add.addMouseListener(new HistoryAddListener(this));
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(keysButton);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);

		filterField.getDocument().addDocumentListener(new ListFilterListener(this, filterField, keyList));
		JPanel keys = new JPanel(new BorderLayout());
		keys.add(filterField, BorderLayout.NORTH);
		keys.add(new JScrollPane(keyList), BorderLayout.CENTER);
		popup.add(keys);
		popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// This key and mouse listener sees every event in the application, so it is added
				// only while the pop-up shows.
				Toolkit.getDefaultToolkit().addAWTEventListener(popup, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Removed on either closing path, so it never outlives the pop-up; removing it a
				// second time does nothing.
				Toolkit.getDefaultToolkit().removeAWTEventListener(popup);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				Toolkit.getDefaultToolkit().removeAWTEventListener(popup);
			}
		});
		keysButton.setPopup(popup);
	}

	/** Adds a state to the list, stamped now. */
	public HistoryEntry addEntry(String title, Object content) {
		HistoryEntry entry = new HistoryEntry(title, new Date(), content);
		((DefaultListModel<HistoryEntry>) list.getModel()).addElement(entry);
		return entry;
	}
}
