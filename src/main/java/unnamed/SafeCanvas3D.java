package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class SafeCanvas3D extends Canvas3D {
	private static boolean enabled;

	static {
		if (!isDisabled()) {
			setEnabled(true);
		}
	}

	public SafeCanvas3D(GraphicsConfiguration graphicsconfiguration) {
		super(graphicsconfiguration);
	}

	public SafeCanvas3D(GraphicsConfiguration graphicsconfiguration, boolean flag) {
		super(graphicsconfiguration, flag);
	}

	public static void setEnabled(boolean flag) {
		enabled = flag;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		if (!isEnabled())
			return true;
		return false;
	}
}
