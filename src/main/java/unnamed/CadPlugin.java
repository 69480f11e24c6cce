package unnamed;

import annotations.Exported;

import java.io.File;
import java.util.List;

/**
 * Interface for a CAD model plugin.
 * This defines the plugin's name, enabled status, input and output flags and class loader.
 */
@Exported
public interface CadPlugin
{
	/**
	 * decides if the plugin should be loaded or not
	 */
	boolean accepts(final AppContext3 context, final PluginLoader pluginLoader);

	boolean acceptsFile(File file);

	/**
	 * whether the plugin is enabled; true by default
	 */
	default boolean isEnabled(){
		return true;
	}

	default String getName() {
		return this.getClass().getCanonicalName();
	}

	Dimensions getInputFlags();

	Dimensions getOutputFlags();
	void setClassLoader(ClassLoader loader);

	default void bind(Object cadModel, List<MenuEntry> entries) {}

	/**
	 * is this plugin loaded?
	 */
	boolean isLoaded();
}
