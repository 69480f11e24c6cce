/*
 * Without the native libraries and licence, CadExchangePlugin accepts no input, stays unloaded,
 * and ModelLoader.activateLicense returns false.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CadExchangePluginTest {
    @Test
    void withoutTheNativeLibrariesAndLicenceThePluginStaysOff() {
        CadExchangePlugin plugin = new CadExchangePlugin();
        assertFalse(plugin.accepts(null, null), "no CAD readers without the SDK");
        assertFalse(plugin.isLoaded());
        assertFalse(ModelLoader.activateLicense(), "the licence check stays in force");
    }
}
