package unnamed;

/** No-op {@link SampleTimer} returned by {@link SampleTimer#create} when timing is disabled. */
class DisabledSampleTimer extends SampleTimer {
	
	DisabledSampleTimer(String text, int capacity) {
		super(text, capacity);
	}

	
	@Override
	public TimingScope startWith(long offset) {
		return endScope;
	}
	
	@Override
	public void stop() {}
	
	
	@Override
	public TimingScope beginWith(long offset) {
		return new NoopScope();
	}
	
}
