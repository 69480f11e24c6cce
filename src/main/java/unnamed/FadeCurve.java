package unnamed;

/** How the 3D view's cover fades over the elapsed fraction (0 to 1) of a {@link FadeFuture}. */
public enum FadeCurve {
	/** the cover goes from opaque to clear */
	FADE_IN,
	/** the cover goes from clear to opaque */
	FADE_OUT;

	/** @return the cover's alpha, from 0 (clear) to 1 (opaque), at the elapsed fraction t */
	public float alphaAt(float t) {
		// Times outside 0..1 hold the end alpha. For example, FADE_IN at t = 0.25 gives 0.75.
		final float clamped = Math.min(Math.max(t, 0f), 1f);
		return this == FADE_IN ? 1f - clamped : clamped;
	}
}
