package unnamed;

import java.awt.event.ActionEvent;

/**
 * An action event that also names the object the command was run for (ActionRunner runs an action
 * for itself: source and target are both the runner).
 */
public class CommandEvent extends ActionEvent {

	/**
	 * Transient, so the target is left out when the event is serialised and is null after it is
	 * read back.
	 */
	private final transient Object target;

	public CommandEvent(Object source, Object target, int id, String command) {
		super(source, id, command);
		this.target = target;
	}

	/** @return the object the command was run for */
	public Object getTarget() {
		return target;
	}
}
