package unnamed;

/**
 * {@link AutoCloseable} whose {@link #close()} throws no checked exception;
 * closing it ends a section timed by a {@link SampleTimer}.
 *
 */
@FunctionalInterface
public interface TimingScope extends AutoCloseable {
	
	@Override
	public void close();
	
}
