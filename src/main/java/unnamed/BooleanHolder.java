/*
 * A mutable box for one boolean that starts false and can be shared and changed through setFlag.
 */
package unnamed;

public class BooleanHolder {
	public BooleanHolder() {
		this(false);
	}

	/**
	 * Constructor for BooleanHolder.
	 */
	public BooleanHolder(boolean flag) {
		super();
		setFlag(flag);
	}

	private boolean flag = false;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
