/*
 * Mutable event passed to EditListeners. It carries a type, a source, a Settings3 change set and a
 * propagation flag that a listener can clear to stop delivery. Setters return this so calls can be
 * chained, and EventSource.dispatch overwrites the source and resets the flag before delivery.
 */
package unnamed;

/** Holds information about some application event. */
public class EditEvent {
	/**
	 * Starts true; stopPropagation makes EventSource.dispatch skip the remaining listeners.
	 */
	private boolean propagating = true;
	private EventType3 type;
	private EventSource source;

	/**
	 * Never null when built with the two-argument constructor.
	 */
	private Settings3 changeSet;

	public boolean isPropagating() {
		return propagating;
	}

	public EventType3 getType() {
		return type;
	}

	public EditEvent setType(EventType3 type) {
		this.type = type;
		return this;
	}

	public EventSource getSource() {
		return source;
	}

	public EditEvent setSource(EventSource source) {
		this.source = source;
		return this;
	}

	public Settings3 getChangeSet() {
		return changeSet;
	}

	public EditEvent setChangeSet(Settings3 changeSet) {
		this.changeSet = changeSet;
		return this;
	}


	public EditEvent(EventType3 type, EventSource source, Settings3 changeSet) {
		super();
		this.type = type;
		this.source = source;
		this.changeSet = changeSet;
	}

	// when no change set is given, an empty one is used
	public EditEvent(EventType3 type, EventSource source) {
		this(type, source, new Settings3());
	}


	public void resetPropagation() {
		propagating = true;
	}

	public void stopPropagation() {
		propagating = false;
	}
}
