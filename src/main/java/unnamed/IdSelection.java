/*
 * Holds three optional integer ID lists, a label and an opaque attachment. Each list stays null
 * until it is set or first added to, when the add methods create it. The has-checks treat a null
 * list, an empty list and a list starting with -1 alike, as holding none.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class IdSelection
{
	public List<Integer> includeIds;
	public List<Integer> excludeIds;
	public List<Integer> orderIds;
	public String label;
	private Object attachment;

	public Object getAttachment() {
		return this.attachment;
	}

	public void setAttachment(Object value) {
		this.attachment = value;
	}

	public IdSelection() {
	}

	/**
	 * Copies each non-null list into a new ArrayList, so later changes to either object's lists do
	 * not reach the other; label and attachment are shared by reference. Each element is unboxed
	 * to int, so a null element throws NullPointerException.
	 */
	public IdSelection(@NotNull IdSelection copy) {
		ArrayHelper.empty();
		if (copy.includeIds != null) {
			this.includeIds = new ArrayList<>();
			for (int value : copy.includeIds)
				this.includeIds.add(value);
		}
		if (copy.excludeIds != null) {
			this.excludeIds = new ArrayList<>();
			for (int value : copy.excludeIds)
				this.excludeIds.add(value);
		}
		if (copy.orderIds != null) {
			this.orderIds = new ArrayList<>();
			for (int value : copy.orderIds)
				this.orderIds.add(value);
		}
		this.label = copy.label;
		this.attachment = copy.getAttachment();
	}

	/**
	 * Keeps the given lists themselves, so the add methods on this object change the caller's
	 * lists.
	 */
	public IdSelection(List<Integer> includeIds, List<Integer> excludeIds,
					   List<Integer> orderIds, String label) {
		this.includeIds = includeIds;
		this.excludeIds = excludeIds;
		this.orderIds = orderIds;
		this.label = label;
	}

	public void addIncludeId(int value) {
		if (this.includeIds == null)
			this.includeIds = new ArrayList<>();
		this.includeIds.add(value);
	}

	public void addOrderId(int value) {
		if (this.orderIds == null)
			this.orderIds = new ArrayList<>();
		this.orderIds.add(value);
	}

	public void addExcludeId(int value) {
		if (this.excludeIds == null)
			this.excludeIds = new ArrayList<>();
		this.excludeIds.add(value);
	}

	public boolean hasExcludeIds() {
		// A -1 in first position marks the list as unused, e.g. [-1, 5] gives false.
		return this.excludeIds != null && !this.excludeIds.isEmpty() && this.excludeIds.get(0) != -1;
	}

	public boolean hasOrderIds() {
		return this.orderIds != null && !this.orderIds.isEmpty() && this.orderIds.get(0) != -1;
	}

	public String getLabel() {
		return this.label;
	}
}
