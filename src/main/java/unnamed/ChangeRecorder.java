package unnamed;

import java.util.List;

/**
 * Tells the item listeners registered with the program (AppContext3.addItemListener) of a change made to the
 * items of a campaign: one event a changed item, or one with no item, held by the builder's document, when no item
 * is named. The observers of the document model registered there ({@link Observer2}) get each changed item's change
 * too.
 */
public class ChangeRecorder {

	private final Campaign campaign;

	public ChangeRecorder(Campaign campaign) {
		this.campaign = campaign;
	}

	/** Records the change of the kind to the items, made through the builder; active as the events' flag. */
	public void record(ChangeKind kind, ElementBuilder builder, boolean active, Node7... items) {
		// Without a campaign the program's shared context is used; with no context, nobody is
		// told.
		AppContext3 app = campaign != null ? campaign.getApp() : AppContext3.getInstance();
		if (app == null) {
			return;
		}
		List<ItemEventListener> listeners = app.getRegistered(ItemEventListener.class);
		// No items: one event without an item, holding the builder's document (null without a
		// builder); observers are not told.
		if (items == null || items.length == 0) {
			Document3 document = builder != null ? builder.getDocument() : null;
			ContextHolder event = new ContextHolder(kind, null, document, builder, active);
			for (ItemEventListener listener : listeners) {
				listener.onEvent(event);
			}
			return;
		}
		for (Node7 item : items) {
			// The item is passed both as the event's item and as its document.
			ContextHolder event = new ContextHolder(kind, item, item, builder, active);
			for (ItemEventListener listener : listeners) {
				listener.onEvent(event);
			}
			EventWrapper2 change = new EventWrapper2(kind, builder, builder, item, EventWrapper2.Phase.SINGLE);
			// Observers are looked up again for each item.
			for (Observer2 observer : app.getRegistered(Observer2.class)) {
				observer.onEvent(change);
			}
		}
	}
}
