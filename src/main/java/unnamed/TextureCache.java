/*
 * Hands out one Texture per Java 3D canvas. The first canvas asked for receives the held texture
 * itself. Every later, distinct canvas gets its own clone, kept in a synchronized map so that
 * repeat requests return the same object. Subclasses can override cloneTexture, as the class
 * behind EMPTY does to return null.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;

public class TextureCache {
    /**
     * Keyed by canvas. When cloning yields null, computeIfAbsent records no mapping, so a later
     * request for that canvas tries cloning again.
     */
    private final Map<Canvas3D, @Nullable Texture> textureMap = Collections.synchronizedMap(new HashMap<>());
    @Nullable
    private final Texture texture;

    public static final TextureCache EMPTY;
    private static final String debugMessage;

    static { // decodes the packed message
        char[] chars = "".toCharArray();
        int j = 0;
        if (chars.length > 0) // the message is empty: it stays empty
        do {
            int mask;
            switch (j % 7) {
                case 0: mask = 3; break;
                case 1: mask = 60; break;
                case 2: mask = 46; break;
                case 3: mask = 120; break;
                case 4: mask = 70; break;
                case 5: mask = 21; break;
                default: mask = 14; break;
            }
            chars[j] = (char) (chars[j] ^ (18 ^ mask));
            j++;
        } while (j < chars.length);
        debugMessage = new String(chars).intern();
        EMPTY = new EmptyTextureCache(null);
    }

    public TextureCache(Texture texture) {
        this.texture = texture;
    }

    public TextureCache(BufferedImage bufferedImage) {
        this(ImageWriter.createTexture(bufferedImage));
    }

    /**@return the texture for the given context's canvas: the shared texture for the first canvas, a clone for each further one */
    public synchronized Texture getTextureFor(@NotNull RenderContext context) {
        // An empty map means no canvas has been served yet. For example, canvas A gets the
        // original texture, then canvas B gets a clone, and A asking again gets the stored
        // original back.
        if (textureMap.isEmpty()) return textureMap.compute(context.canvas, (canvas, tex) -> this.texture);
        else return textureMap.computeIfAbsent(context.canvas, canvas -> cloneTexture());
    }

    public Texture getTexture() {
        return texture;
    }

    protected synchronized Texture cloneTexture() {
        if (texture==null) {
            Log.logger.debug(debugMessage);
            return null;
        }

        // After the clone is made, its boundary modes and filters are set explicitly from the
        // source texture.
        Texture tex = (Texture) texture.cloneNodeComponent(false);
        tex.setBoundaryModeS(texture.getBoundaryModeS());
        tex.setBoundaryModeT(texture.getBoundaryModeT());

        tex.setMagFilter(texture.getMagFilter());
        tex.setMinFilter(texture.getMinFilter());
        return tex;
    }
}
