package unnamed;

import app.resource.Locator;
import app.resource.ImageSource;

/**
 * The source of one image of a located image: the candidate that provides it and the request that names which of
 * its images (the key its locator takes).
 */
public class ProviderLoader extends ImageSource<ImageRequest> {

	private final Candidate candidate;

	public ProviderLoader(final Locator<ImageRequest> locator, final Candidate candidate, final ImageRequest request) {
		super(locator, request);
		this.candidate = candidate;
	}

	public Candidate getCandidate() {
		return candidate;
	}

	/**
	 * The request is the key handed to the superclass, so this always equals getKey().
	 */
	public ImageRequest getRequest() {
		return getKey();
	}
}
