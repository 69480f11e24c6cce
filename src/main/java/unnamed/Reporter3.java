package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * A report of the program: a notification card of the shared-file panel ({@link MessagePanel},
 * {@link MessageWithActionPanel}, {@link StatusPanel}) or a task log. The cards name some steps
 * differently (getPanelForMode/applyState, refresh/notifyListener: the cards are laid out again,
 * notifyHost/requestRefresh: the card is posted, getButton/getToggleButton, getExtra/getDetails);
 * each name hands on to the other, so a card overrides one of each pair. What a card does not keep
 * goes to the application log.
 */
public interface Reporter3 extends MenuItem2 {

	// ---- log -----------------------------------------------------------------------------------

	default void logInfo(String text) {
		Log.logger.info(text);
	}

	default void addError(String text) {
		Log.logger.error(text);
	}

	default void info(String text) {
		logInfo(text);
	}

	default void error(String text) {
		addError(text);
	}

	default void warn(String text) {
		Log.logger.warn(text);
	}

	default void logMessage(String text) {
		// A null text is dropped rather than logged.
		if (text != null)
			logInfo(text);
	}

	default void report(String text) {
		logInfo(text);
	}

	default void report(Message2 message) {
		report(message.toString());
	}

	default void reportError(Exception e) {
		addError(Log.stackTrace(e));
	}

	/** Writes a line at the severity: errors and warnings as such, the rest as information. */
	default void log(Level2 level, String text) {
		// Any other level, null included, is logged as information.
		if (level == Level2.ERROR)
			addError(text);
		else if (level == Level2.WARN)
			warn(text);
		else
			logInfo(text);
	}

	/** Forgets the report's items. */
	default void clear() {
		getItems().clear();
	}

	/** @return the report as one text: its title and its items, a line each */
	default String getSummary() {
		List<String> lines = new ArrayList<>();
		// The title is always the first line, even when there are no items.
		lines.add(getTitle());
		lines.addAll(getItems());
		return String.join("\n", lines);
	}

	/** Ends the report: its status goes to the application log. */
	default void finish() {
		printStatus();
	}

	default void setMessage(String text) {
		logInfo(text);
	}

	/** Writes the report's title and items to the application log. */
	default void print() {
		Log.logger.info(getTitle());
		for (String item : getItems())
			Log.logger.info(item);
	}

	/** Writes the report's title to the application log. */
	default void printStatus() {
		Log.logger.info(getTitle());
	}

	// ---- card ----------------------------------------------------------------------------------

	/** @return the kind of the card */
	default Handler getType() {
		return MessageType.MESSAGE;
	}

	default void setIndex(int index) {
		// Only cards held in a list take an index; the default getIndex gives -1 for none.
		throw new UnsupportedOperationException("this report is not a card of a list");
	}

	default int getIndex() {
		return -1;
	}

	default void setTitle(String title) {
		logInfo(title);
	}

	default String getTitle() {
		// An anonymous implementation gets an empty title, because its simple name is empty.
		return getClass().getSimpleName();
	}

	default void setHeading(String heading) {
		setTitle(heading);
	}

	/** Shows a new heading on the card; a report without a card logs it. */
	default void updateHeading(String heading) {
		logInfo(heading);
	}

	default void setDetails(String title, String text) {
		logInfo(title + ": " + text);
	}

	/**
	 * This pair and the pairs below call each other. An implementation that overrides neither side
	 * recurses until a StackOverflowError.
	 */
	default Component getPanelForMode(ViewMode mode) {
		return applyState(mode);
	}

	default Component applyState(ViewMode mode) {
		return getPanelForMode(mode);
	}

	/** @return the card as the list shows it in the display mode */
	default Component render(DisplayMode mode) {
		// HOVER shows the hover view; every other display mode shows the list view.
		return getPanelForMode(mode == DisplayMode.HOVER ? ViewMode.HOVER : ViewMode.LIST);
	}

	default void refresh() {
		notifyListener();
	}

	default void requestRefresh() {
		notifyHost();
	}

	default AbstractButton getButton() {
		return getToggleButton();
	}

	default AbstractButton getToggleButton() {
		return getButton();
	}

	default void notifyHost() {
		requestRefresh();
	}

	default void notifyListener() {
		refresh();
	}

	default GroupedLog getExtra() {
		return getDetails();
	}

	default GroupedLog getDetails() {
		return getExtra();
	}

	/** @return the items (file names) the report is about */
	default List<String> getItems() {
		// This returns a new list on every call, so items added, removed or renamed through it are
		// kept only where getItems is overridden to return a held list.
		return new ArrayList<>();
	}

	/** @return the words the report can be found by: its items */
	default List<String> getKeywords() {
		return getItems();
	}

	default void addItem(String item) {
		getItems().add(item);
	}

	default void addItems(String[] items) {
		for (String item : items)
			addItem(item);
	}

	default void removeItem(String item) {
		// List.remove drops only the first item equal to the given one.
		getItems().remove(item);
	}

	default void removeItems(String[] items) {
		for (String item : items)
			removeItem(item);
	}

	/** Tells the card that an item was renamed. */
	default void onPairChanged(String from, String to) {
		List<String> items = getItems();
		int at = items.indexOf(from);
		// Only the first item equal to from is renamed; a name that is not there changes nothing.
		if (at >= 0)
			items.set(at, to);
	}
}
