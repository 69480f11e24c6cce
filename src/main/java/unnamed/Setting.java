package unnamed;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A menu entry with a tick ({@link BoundCheckBoxMenuItem}): it shows a state read from its getter
 * and hands the new state to its listener when it is clicked. Its label may differ with the state.
 */
public class Setting<T> extends AbstractEntry {

	/** takes the new state when the entry is clicked */
	final Consumer<Boolean> listener;
	private final Supplier<Boolean> getter;
	private final Message2 trueLabel;
	private final Message2 description;
	private boolean checked;

	private Setting(Message2 falseLabel, Message2 trueLabel, Message2 description, Consumer<Boolean> onChange,
			Supplier<Boolean> getter) {
		super(falseLabel, null);
		this.trueLabel = trueLabel;
		this.description = description;
		this.getter = getter;
		// The listener records the state itself, so an entry without a getter still shows the
		// clicked state.
		this.listener = value -> {
			// Null counts as unchecked.
			checked = Boolean.TRUE.equals(value);
			if (onChange != null)
				onChange.accept(value);
		};
	}

	/**
	 * @return an entry labelled falseLabel while the getter says false and trueLabel while it says
	 *         true; a click hands the other state to the listener
	 */
	public static Setting<Boolean> create(Message2 falseLabel, Message2 trueLabel, Consumer<Boolean> onChange,
			Supplier<Boolean> getter) {
		return new Setting<>(falseLabel, trueLabel, null, onChange, getter);
	}

	/**
	 * @return an entry whose state starts as the one getAndSet holds (read by setting it and setting
	 *         it back), then follows the clicks
	 */
	public static Setting<Boolean> toggle(Message2 label, Message2 description, Consumer<Boolean> onChange,
			Function<Boolean, Boolean> getAndSet) {
		// One label for both states and no getter, so the state comes only from checked.
		Setting<Boolean> s = new Setting<>(label, label, description, onChange, null);
		if (getAndSet != null) {
			// getAndSet returns the held value while setting a new one. Example: it holds true;
			// apply(FALSE) returns true and sets false, then apply(true) puts it back.
			Boolean current = getAndSet.apply(Boolean.FALSE);
			getAndSet.apply(current);
			s.checked = Boolean.TRUE.equals(current);
		}
		return s;
	}

	public boolean isChecked() {
		// A getter, when present, decides over the recorded state; a null from it counts as false.
		return getter != null ? Boolean.TRUE.equals(getter.get()) : checked;
	}

	@Override
	public String getLabel() {
		// Without a trueLabel the falseLabel shows in both states; with no label at all the text
		// is empty.
		Message2 shown = isChecked() && trueLabel != null ? trueLabel : label;
		return shown == null ? "" : shown.toString();
	}

	public String getDescription() { return description == null ? "" : description.toString(); }

	public void setIcons(Icon icons) { this.icon = icons; }

	@Override
	public Setting<T> withStyle(EntryStyle style) { super.withStyle(style); return this; }

	@Override
	public Setting<T> withScope(Scope scope) { super.withScope(scope); return this; }

	@Override
	public Runnable getAction() {
		// Hands on the opposite of the state shown now.
		return () -> listener.accept(!isChecked());
	}

	@Override
	public JComponent createComponent() {
		BoundCheckBoxMenuItem item = new BoundCheckBoxMenuItem(this);
		item.setIcon(icon);
		item.setToolTipText(description != null ? description.toString() : null);
		return styled(item);
	}
}
