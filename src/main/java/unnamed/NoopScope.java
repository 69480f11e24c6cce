/*
 * Scope whose close does nothing, returned by a disabled timer's beginWith.
 */
package unnamed;

final class NoopScope implements TimingScope {
	
	@Override
	public void close() {}
	
}
