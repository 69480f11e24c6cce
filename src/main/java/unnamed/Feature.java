package unnamed;

/**
 * The program's feature switches as the menus read them: whether a change waits to be confirmed
 * (pending), whether the extended entries are active, and the licensed features of
 * {@link Feature2} that the menus and panels name through this class.
 */
public final class Feature {

	/**
	 * These are aliases of the Feature2 constants, so both names switch the same object.
	 */
	public static final Feature2 PLATINE_DETECTION = Feature2.PLATINE_DETECTION;
	public static final Feature2 MY4D_EXTENDED = Feature2.MY4D_EXTENDED;
	public static final Feature2 TOUCH_SCREEN = Feature2.TOUCH_SCREEN;

	/**
	 * volatile, so a change made on one thread is seen by readers on other threads.
	 */
	private static volatile boolean pending;
	private static volatile boolean active;
	private static volatile boolean flag;

	private Feature() {
	}

	/** @return whether a change waits to be confirmed by the user */
	public static boolean isPending() { return pending; }

	public static void setPending(boolean value) { pending = value; }

	/** @return whether the menus show their extended entries */
	public static boolean isActive() { return active; }

	public static void setActive(boolean value) { active = value; }

	/** @return whether check-box menu items also let Swing handle the press they took */
	public static boolean flag() { return flag; }

	public static void setFlag(boolean value) { flag = value; }
}
