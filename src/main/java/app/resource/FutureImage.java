/*
 * Requests a BufferedImage future from a keyed loader as soon as it is constructed, so fetching
 * starts before any load is asked for. loadImage then blocks on that holder and passes the result
 * through the policy. Cancellation and interruption both produce no image, while a failure inside
 * the computation surfaces as an IOException.
 */
package app.resource;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import annotations.NotNull;

import unnamed.CollectionUtil;
import unnamed.CancelledException;
import unnamed.Holder;
import unnamed.KeyedLoader;

/**
 * SourceImage whose image comes from a future requested from a
 * {@link KeyedLoader} and passed through a {@link ImagePolicy}.
 */

class FutureImage extends SourceImage {

	@NotNull
	Holder<BufferedImage> future;

	@NotNull
	private ImagePolicy policy;

	<TKey> FutureImage(KeyedLoader<TKey, BufferedImage> loader,
                       TKey key,
                       ImagePolicy policy) {
		super(LoadedImageRequests.newRequest(),
				policy,
				LoadedImageRequests.WORKER);

		// The superclass receives the raw policy, which may be null, while this field falls back
		// to ImagePolicy.ANY so apply is never called on null.
		this.policy = CollectionUtil.orDefault(policy, ImagePolicy.ANY);
		// Requesting here starts the fetch at once; loadImage only waits on the holder.
		future = loader.request(key);
	}

	@Override
	protected BufferedImage loadImage() throws IOException {
		try {
			return policy.apply(future.get());
		} catch (CancelledException thr) {
			// no image
		} catch (InterruptedException err) {
			// Restores the interrupt flag that get() cleared, then falls through to return null.
			Thread.currentThread().interrupt();
		} catch (ExecutionException err) {
			// Only this path reports an error, wrapping the cause with the holder's text.
			throw new IOException(errorPrefix + future.toString(), err);
		}

		return null;
	}

	/**
	 * Text placed before the holder's description in the IOException; it is set once at class
	 * init.
	 */
	private static final String errorPrefix;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		int end = chars.length;
		int key = 76;
		boolean check = chars.length > 1 || chars.length == 0; // an empty message stays empty
		while (true) {
			if (!check) {
				int mask = key;
				int at = index;
				while (true) {
					int salt;
					switch (index % 7) {
						case 0:
							salt = 38;
							break;
						case 1:
							salt = 87;
							break;
						case 2:
							salt = 65;
							break;
						case 3:
							salt = 1;
							break;
						case 4:
							salt = 51;
							break;
						case 5:
							salt = 23;
							break;
						default:
							salt = 93;
							break;
					}
					chars[at] = (char) (chars[at] ^ (mask ^ salt));
					index++;
					if (key != 0) {
						break;
					}
					mask = key;
					at = key;
				}
				check = true;
				continue;
			}
			if (end <= index) {
				errorPrefix = new String(chars).intern();
				break;
			}
			check = false;
		}
	}
}
