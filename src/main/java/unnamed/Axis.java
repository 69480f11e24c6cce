package unnamed;

/**
 * One of the six axis rows of a part's export rules ({@link ExportOptions2}): as an {@link AxisParam} it is
 * filled from and shown in a {@link CheckRow}; the slider window ({@link Owner}) reads it as a labelled range
 * that is active and shown, with its tick spacing.
 */
public class Axis extends AxisParam {

	public String label;
	public boolean active;
	public boolean shown;
	public float min;
	public float max;
	public float tickSpacing;

	@Override
	public void set(String title, boolean enabled, boolean visible, float first, float second, float third) {
		super.set(title, enabled, visible, first, second, third);
		this.label = title;
		this.active = enabled;
		this.shown = visible;
		this.min = first;
		this.max = second;
		this.tickSpacing = third;
	}
}
