package app.resource;

/**
 * What resources are loaded in: the factory that caches the images and texts made from them.
 */
public interface LoadContext {

	/** The application's shared image factory. */
	LoadContext DEFAULT = ImageFactory.INSTANCE;

	/** The factory that caches what is loaded in this context. */
	ImageFactory getFactory();
}
