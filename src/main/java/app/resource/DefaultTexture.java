/*
 * Builds one shared texture at class load. create asks ImageFactory for a texture of the default
 * cache future, registers the default filter and loads it at once. An IOException or
 * OutOfMemoryError during loading is only logged, so the texture is returned either way.
 */
package app.resource;

import java.io.IOException;

import unnamed.Log;

class DefaultTexture {
    /* Encrypted message, decoded before the default texture is created */
    private static final String errorMessage = decode("", 75);

    final static TextureValue defaultTexture = create(CacheFuture.defaultFuture());

    private DefaultTexture() {
    }

    private static TextureValue create(final CacheFuture image) {
        final TextureValue result = ImageFactory.factory.create(image)
                .register(Filter.defaultFilter());
        try {
            result.load();
        } catch (OutOfMemoryError | IOException e) {
            Log.logger.error(errorMessage);
        }
        return result;
    }

    private static String decode(final String chunk, final int key) {
        final int[] mask = {104, 77, 35, 79, 118, 52, 6};
        final char[] chars = chunk.toCharArray();
        int n = 0;
        if (chars.length == 0) return ""; // the message is empty: it stays empty
        do {
            chars[n] = (char) (chars[n] ^ (key ^ mask[n % 7]));
        } while (++n < chars.length);
        return new String(chars).intern();
    }
}
