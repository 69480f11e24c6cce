/*
 * Times one section begun by SampleTimer.beginWith: the start is read at construction, and closing
 * writes the elapsed nanoseconds into the owner's reserved slot.
 */
package unnamed;

final class SampleScope implements TimingScope {
	
	final SampleTimer owner;
	final int index;
	final long startNanos;
	
	SampleScope(SampleTimer owner, int index) {
		
		this.owner = owner;
		this.index = index;
		
		startNanos = System.nanoTime();
		
	}
	
	@Override
	public void close() {
		final long end = System.nanoTime();
		
		owner.durations[index] = end - startNanos;
	}
	
}
