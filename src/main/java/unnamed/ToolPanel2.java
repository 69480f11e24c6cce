package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

/**
 * A {@link ToolPanel2} creates the tool buttons of the tool panel, grouped into
 * three {@link SplitButton}s.
 */
public class ToolPanel2 extends BasePanel2
{
	private static final long serialVersionUID = 1L;

	private SplitButton firstPanel;

	private SplitButton secondPanel;

	private SplitButton thirdPanel;

	/**
	 * Instantiates a {@link ToolPanel2}.
	 * This panel creates each button in the tool panel and registers a callback
	 * that updates the enabled state of the buttons.
	 * @param imageContext the application context
	 * @param p passed on to {@link BasePanel2}
	 */
	public ToolPanel2(final AppContext5 imageContext, final int p)
	{
		super(imageContext, p);
		initialize();
		this.getContext().getListeners().addListener(
				() -> updateEnabledState()
				);
	}

	/**
	 * Adds each button to the panel.
	 */
	@Override
	public final boolean initialize()
	{
		final String type = BasePanel2.getVariant();
		final int edge = this.getButtonSize();
		final int height = edge + 8;
		final Dimension buttonDim = new Dimension(
				height + 16,
				height);
		// Each tool registers itself in the list it is given
		final ArrayList navTools = new ArrayList<>();
		new ZoomInTool(edge, navTools);
		new ZoomOutTool(edge, navTools);
		new PanTool(edge, navTools);
		new SelectTool(edge, navTools);
		new EraseTool(edge, navTools);
		new TextTool2(edge, navTools);
		firstPanel = new SplitButton(navTools, buttonDim);
		add(firstPanel);

		final ArrayList drawTools = new ArrayList<>();
		new LineTool(edge, drawTools);
		new RectTool(edge, drawTools);
		new OvalTool(edge, drawTools);
		new PenTool(edge, drawTools);
		secondPanel = new SplitButton(drawTools, buttonDim);
		add(secondPanel);

		final ArrayList effectTools = new ArrayList<>();
		new FillTool(edge, effectTools);
		new EyedropTool(edge, effectTools);
		new BrushTool(edge, effectTools);
		new StampTool(edge, effectTools);
		thirdPanel = new SplitButton(effectTools, buttonDim);
		add(thirdPanel);

		if (type == null) {
			Flags4.setToggled(!Flags4.isToggled());
		}
		return true;
	}

	private void updateEnabledState()
	{
		final boolean disabled = this.getContext().isBusy();
		firstPanel.setEnabled(!disabled);
		secondPanel.setEnabled(!disabled);
		thirdPanel.setEnabled(!disabled);
		if (disabled) {
			Session.getInstance().setSuspended(true);
		}
	}
}
