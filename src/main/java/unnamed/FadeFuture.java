/*
 * Paints a full-size fill over one capture source, with an opacity that follows a fade curve over
 * time, and completes as a future once the duration has passed. The constructor registers it with
 * each AppContext3, schedules completion with true, and adds it as a renderer on the target. A
 * reverse fade also detaches itself when it completes. Each paint turns the elapsed fraction into
 * an alpha through the curve and fills the target's scaled width and height.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class FadeFuture extends CompletableFuture<Boolean>
		implements Renderer,
		SelectionHandler {
	private Color fillColor = new Color(0, 0, 0);
	private final CaptureSource target;
	private final FadeCurve effect;
	private long startTime;
	private int duration;
	private boolean reverse;
	/**
	 * Horizontal scale of the target's default transform, read once in the constructor, by which
	 * paint multiplies the component's width and height.
	 */
	private double scaleFactor;
	private static final String label = "".intern();

	public FadeFuture(
			CaptureSource target,
			FadeCurve effect,
			int duration,
			boolean reverse) {
		this.target = target;
		this.effect = effect;
		this.startTime = System.currentTimeMillis();
		this.duration  = duration;

		AppContext3.forEachInstance((Consumer<AppContext3>) ctx -> ctx.register(this));

		// Completes this future with true once duration milliseconds, passed here in nanoseconds,
		// have gone by.
		PickDispatcher.addTask(() -> this.complete(true),
				  TimeUnit.MILLISECONDS.toNanos(duration), 0L);

		target.getRenderers().addRenderer(this);

		this.reverse = reverse;

		// Reverse fades leave the renderer list and every context when they complete, while other
		// fades stay until detach is called.
		if (reverse) { this.thenRun(this::detach); }

		scaleFactor = target.getGraphicsConfiguration()
				.getDefaultTransform()
				.getScaleX();
	}

	@Override
	public boolean shouldPaint(CaptureSource target) {
		return target == this.target;
	}


	@Override
	public boolean accepts(Event2 event) {
		return true;
	}

	@Override
	public boolean complete(Boolean value) {
        return super.complete(value);
	}

	@Override
	public boolean cancel(boolean _enabled) {
		return super.cancel(_enabled);
	}

	public void detach() {
		this.target.getRenderers().removeRenderer(this);
		AppContext3.forEachInstance((Consumer<AppContext3>) ctx -> ctx.unregister(this));
	}

	@Override
	public boolean completeExceptionally(Throwable error) {
        Log.logger.error(CollectionUtil.format(label, effect.name(), Log.describe(error)));
		// The failure is logged with the effect's name and turned into a normal completion with
		// false, so dependents such as detach still run.
		return this.complete(false);
	}

	@Override
	public boolean paint(
			Graphics2D canvas,
			Measure2 measure,
			CaptureSource component) {
        float alphaf;
        double extent;

		// A finished reverse fade paints nothing, while a finished forward fade keeps painting
		// with a fraction above 1.
		if (this.isDone() && reverse)
			return false;
		
		alphaf = this.effect.alphaAt((float) this.elapsedFraction());
		
		extent = scaleFactor * component.getWidth();
        int p = (int)extent;

		extent = scaleFactor * component.getHeight();
        int k = (int)extent;

		// The alpha is clamped to 0..1 because AlphaComposite.getInstance rejects values outside
		// that range.
		final AlphaComposite fade = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER,
				Math.min( Math.max(alphaf, 0), 1)
		);

		// The composite and colour are restored afterwards so later painting on the shared canvas
		// is unaffected.
		final Composite saveComposite = canvas.getComposite();
		final Color saveColor = canvas.getColor();
		canvas.setComposite(fade);
		canvas.setColor(fillColor);
		canvas.fillRect(0,0,p,k);
		canvas.setComposite(saveComposite);
		canvas.setColor(saveColor);
		
		return false;
	}

	private double elapsedFraction() {
        long now = System.currentTimeMillis();
		long delta = now - startTime;
		// Example: 250 ms into a 1000 ms fade gives 0.25, and the value keeps growing past 1 after
		// the end.
		return ((double)delta) / duration;
	}

	/** Runs the fade from now on (a fade made ahead starts when what it covers is shown). */
	public void start() {
		this.startTime = System.currentTimeMillis();
		this.target.repaint();
	}

	/**
	 * Keeps the current fraction while changing the speed: with 1000 ms, 250 ms elapsed and scale
	 * 2, newDuration is 500 and newDelta 125, so startTime moves to 125 ms ago and the fraction
	 * stays 0.25.
	 */
	public void scaleDuration(float durationScale) {
        long now = System.currentTimeMillis();
		final int newDuration = (int)(duration / durationScale);
		final long newDelta = (long)(newDuration * this.elapsedFraction());
		this.startTime = now - newDelta;
		this.duration = newDuration;
	}

	private long endTime() {
		return startTime + duration;
	}
}
