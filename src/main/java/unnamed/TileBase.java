package unnamed;

import java.nio.file.Path;
import java.util.List;

import geom.DoublePoint3;

/** Base of the image tiles a render job produces: it reads the job's points, place and output. */
public abstract class TileBase {
	/**
	 * May be null. The tile's layers then come only from setSceneItems, and getSource gives null.
	 */
	protected final RenderJob job;

	/** The campaign whose points the tile is cut from (set by initPlane). */
	protected Campaign campaign;

	/** The point layers of the tile: the job's, or those handed on to a tile made without a job. */
	private List<SettingsBase> sceneItems;

	/** Whether the output folder clearTarget is emptied before the tiles are written. */
	public boolean clearFirst;
	public Path clearTarget;

	/** Whether the tile images get the overlay drawn over them (handed on from tile to tile). */
	public boolean overlay;

	protected TileBase(RenderJob job) {
		this.job = job;
		this.sceneItems = job != null ? job.items : null;
	}

	/** Places the tile in the given campaign around the given centre. */
	protected void initPlane(DoublePoint3 center, Campaign campaign) {
		this.campaign = campaign;
	}

	public void setSceneItems(List<SettingsBase> items) {
		this.sceneItems = items;
	}

	public RenderJob getJob() {
		return job;
	}

	/** The point layers the tile is made from. */
	public List<SettingsBase> getSceneItems() {
		return sceneItems;
	}

	/** The place the tile is centred on. */
	public DoublePoint3 getSource() {
		return job != null ? job.grid : null;
	}
}
