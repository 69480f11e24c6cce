package unnamed;

/**
 * The settings of one axis of a movable part: its title, whether it is enabled and shown, and its three values
 * (as {@link TimeUtil#saveCheckRow} and {@link TimeUtil#loadCheckRow} exchange them with a {@link CheckRow}).
 */
public class AxisParam {
	String title;
	boolean enabled;
	boolean visible;
	float first;
	float second;
	float third;

	public void set(String title, boolean enabled, boolean visible, float first, float second, float third) {
		this.title = title;
		this.enabled = enabled;
		this.visible = visible;
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
