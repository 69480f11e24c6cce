/*
 * Wraps Canvas3D with one class-wide enabled flag that setCanvasEnabled sets and isCanvasEnabled
 * reads, with isDisabled as its inverse; both constructors pass straight to Canvas3D.
 */
package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class SafeCanvas3D extends Canvas3D {
	/**
	 * Shared by every instance; starts false and stays so until setCanvasEnabled is called.
	 */
	private static boolean enabled;

	static {
		if (!isDisabled()) {
			setCanvasEnabled(true);
		}
	}

	public SafeCanvas3D(GraphicsConfiguration graphicsconfiguration) {
		super(graphicsconfiguration);
	}

	public SafeCanvas3D(GraphicsConfiguration graphicsconfiguration, boolean flag) {
		super(graphicsconfiguration, flag);
	}

	public static void setCanvasEnabled(boolean flag) {
		enabled = flag;
	}

	public static boolean isCanvasEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		if (!isCanvasEnabled())
			return true;
		return false;
	}
}
