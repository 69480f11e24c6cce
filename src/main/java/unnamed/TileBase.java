package unnamed;

import java.util.List;

import geom.DoublePoint3;

/** Base of the image tiles a render job produces: it reads the job's points, place and output. */
public abstract class TileBase {
	protected final RenderJob job;

	protected TileBase(RenderJob job) {
		this.job = job;
	}

	public RenderJob getJob() {
		return job;
	}

	/** The point layers the tile is made from. */
	public List<SettingsBase> getSceneItems() {
		return job.items;
	}

	/** The place the tile is centred on. */
	public DoublePoint3 getSource() {
		return job.grid;
	}
}
