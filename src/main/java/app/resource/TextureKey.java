package app.resource;

import java.util.Objects;

import annotations.NotNull;

/** The id of a cached texture: the request of the image it is made from. */
public final class TextureKey {

	/** The image the texture is made from. */
	@NotNull
	final ImageRequest request;

	private TextureKey(@NotNull final ImageRequest request) {
		// A null request throws here, at construction, not later in equals or hashCode.
		this.request = Objects.requireNonNull(request);
	}

	/** The texture of the image {@code request} asks for. */
	public static TextureKey of(@NotNull final ImageRequest request) {
		return new TextureKey(request);
	}

	/** The texture of the image of {@code source}. */
	public static TextureKey of(@NotNull final ImageSource<?> source) {
		return of(ImageRequest.ofSource(source));
	}

	/** The texture of the image of {@code source}, held as {@code policy} says. */
	public static TextureKey of(@NotNull final ImageSource<?> source, @NotNull final ImagePolicy policy) {
		return of(ImageRequest.ofSourcePolicy(source, policy));
	}

	/** The texture of the image {@code key}, looked up by {@code locator}. */
	public static <K> TextureKey of(@NotNull final Locator<K> locator, @NotNull final K key) {
		return of(ImageRequest.ofKey(locator, key));
	}

	@Override
	public boolean equals(final Object o) {
		// Equal exactly when the requests are equal, so keys built by different of methods for the
		// same request are the same texture id.
		return o instanceof TextureKey && request.equals(((TextureKey) o).request);
	}

	@Override
	public int hashCode() {
		return request.hashCode();
	}

	@Override
	public String toString() {
		return "texture of " + request;
	}
}
