package unnamed;

import java.util.EventObject;

import org.jogamp.java3d.BranchGroup;

/** Tells a 3D view that an item changed and hands the scene group to show for it. */
public class ItemChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient, so a serialized event loses the scene group and it comes back as
	 * null.
	 */
	private final transient BranchGroup group;

	public ItemChangedEvent(Object source, BranchGroup group) {
		super(source);
		this.group = group;
	}

	public BranchGroup getGroup() {
		return group;
	}
}
