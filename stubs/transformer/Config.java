// Stand-in for the image-layer transformer module (package transformer), an outside program that no registry serves and
// that is not installed here: a plain stand-in that lets the program's code run, with only the members the program calls.
// The module is never enabled or active, so a panorama view applies no transformed image layer.
package transformer;

import java.awt.Component;

public class Config
{
	private static final Config instance = new Config();

	/** Whether the transformer module is installed and switched on: never, here. */
	public static boolean isEnabled()
	{
		return false;
	}

	public static Config getInstance()
	{
		return instance;
	}

	/** Whether the module has an image layer to apply: never, here. */
	public boolean isActive()
	{
		return false;
	}

	/** Applies the module's image layer to a view (shown when imageLayer is on): there is no module, so nothing. */
	public void apply(Component view, boolean imageLayer)
	{
	}
}
