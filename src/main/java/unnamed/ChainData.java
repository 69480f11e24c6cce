package unnamed;

/**
 * The converted cloud that the chain (cylinder and route) tools work on: the cloud a campaign hands to its mesh and
 * route builders, with the entry node of its constraint chain.
 */
public class ChainData extends ConverterBase {

	public ChainData(CachedShape root) {
		// Adds no state of its own to ConverterBase.
		super(root);
	}
}
