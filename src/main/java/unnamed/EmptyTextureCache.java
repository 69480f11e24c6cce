/*
 * TextureCache variant whose cloneTexture always returns null, so later canvases receive no
 * texture.
 */
package unnamed;

import org.jogamp.java3d.Texture;

class EmptyTextureCache extends TextureCache {
    EmptyTextureCache(Texture texture) {
        super(texture);
    }

    @Override
    protected synchronized Texture cloneTexture() {
        return null;
    }
}
