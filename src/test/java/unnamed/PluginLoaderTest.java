/*
 * Builds a PluginLoader with no plug-in folders and names SamplePlugin to isPlugin by its class
 * name. The check must call the plug-in's accepts method. collectItems then gathers the menu
 * entries that the plug-in's bind adds.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class PluginLoaderTest {
    @Test
    void registersAPluginClassAndGathersItsMenuEntries() {
        PluginLoader loader = new PluginLoader(null, new File[0], new File[0]);
        assertTrue(loader.isPlugin(SamplePlugin.class.getName()));
        assertSame(loader, SamplePlugin.acceptedBy);
        assertTrue(loader.isPlugin(SamplePlugin.class.getName())); // now registered
        List<MenuEntry> items = loader.collectItems("model");
        assertEquals(1, items.size());
        assertTrue(items.get(0) instanceof Menu);
        // A class name that cannot be loaded is not a plug-in.
        assertFalse(loader.isPlugin("unnamed.NoSuchPlugin"));
    }
}

/** A plug-in as a jar would hold it: named by its class, accepted by the loader, adds one menu entry. */
class SamplePlugin implements CadPlugin {
    /**
     * Static, so the test can see which loader called accepts.
     */
    static PluginLoader acceptedBy;

    public boolean accepts(AppContext3 context, PluginLoader pluginLoader) {
        acceptedBy = pluginLoader;
        return true;
    }

    public boolean acceptsFile(File file) { return false; }

    public Dimensions getInputFlags() { return new Dimensions(0, 1); }

    public Dimensions getOutputFlags() { return new Dimensions(0, 1); }

    public void setClassLoader(ClassLoader loader) {}

    public void bind(Object cadModel, List<MenuEntry> entries) {
        // Adds exactly one Menu, which the test's count of 1 checks.
        entries.add(new Menu(new Message2("x"), (String) null));
    }

    public boolean isLoaded() { return true; }
}
