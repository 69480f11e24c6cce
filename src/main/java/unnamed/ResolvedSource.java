package unnamed;

import app.resource.ImageRequest;
import app.resource.ImagePolicy;

/** A source of an image that makes the request for it itself, rather than be wrapped in a plain one. */
public interface ResolvedSource {

	/** The request for the image of this source, converted by {@code policy}. */
	ImageRequest request(ImagePolicy policy);
}
