/*
 * Checks the order in which AppearanceStyles picks a handle's colour, and its helpers for the
 * selected-vertex colour and the conversion to an AWT colour. loadSettings(null) runs first, and
 * the override cached under "handle" is static state, so it is removed before later calls run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Material;
import org.junit.jupiter.api.Test;

import geom.Attribute;

/** The look of handles: a handle's colour comes from its material, else the colour cached for it, else the fallback. */
class AppearanceStylesTest {

    @Test
    void materialThenCachedColourThenFallbackDecideTheHandleColour() {
        AppearanceStyles.loadSettings(null);
        Appearance withMaterial = AppearanceStyles.createAppearance();
        Material material = new Material();
        material.setDiffuseColor(new Attribute(0f, 0f, 1f));
        withMaterial.setMaterial(material);

        // The material's blue wins over the RED passed in, and resolveColor makes the same choice
        // as an AWT Color.
        assertEquals(new Attribute(0f, 0f, 1f), AppearanceStyles.resolveDiffuse(HandleState.HOVERED, "handle", Color.RED, withMaterial));
        assertEquals(Color.BLUE, AppearanceStyles.resolveColor(HandleState.SELECTED, "handle", Color.RED, withMaterial));
        // With no appearance and nothing cached, the RED fallback becomes (1, 0, 0).
        assertEquals(new Attribute(1f, 0f, 0f), AppearanceStyles.resolveDiffuse(HandleState.HOVERED, "handle", Color.RED, null));

        AppearanceStyles.cacheOverrideDiffuse(new Attribute(0f, 1f, 0f), "handle");
        try {
            assertEquals(new Attribute(0f, 1f, 0f), AppearanceStyles.resolveDiffuse(HandleState.HOVERED, "handle", Color.RED, null));
        } finally {
            // overrideColors is static, so the entry is removed even when the assert fails, or
            // other checks would see green.
            AppearanceStyles.overrideColors.remove("handle");
        }
        // assertSame shows that the SELECTED_VERTEX state returns the shared selectedVertexDiffuse
        // object itself, even though the appearance has a material.
        assertSame(AppearanceStyles.selectedVertexDiffuse,
                AppearanceStyles.resolveSelectedDiffuse(HandleState.SELECTED_VERTEX, "handle", Color.RED, withMaterial));
        assertEquals(Color.RED, AppearanceStyles.resolveColor(HandleState.SELECTED, "unknown", Color.RED, null));
        // Each component is scaled by 255: 0.2 gives 51, 0.4 gives 102 and 0.6 gives 153.
        assertEquals(new Color(51, 102, 153), AppearanceStyles.vectorToNamedColor(new Attribute(0.2f, 0.4f, 0.6f)));
    }
}
