/*
 * Implements onPairChanged as an empty method; subclasses override it to react to pair changes.
 */
package unnamed;

public abstract class PairListenerAdapter implements PairListener {
	
	@Override
	public void onPairChanged(Pair2 pair) {}
	
}
