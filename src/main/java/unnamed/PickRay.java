package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.Matrix4;

/** A picking ray: where it starts and where it points, in the frame of what is picked. */
public class PickRay {

	public final DoublePoint3 origin;
	public final DoubleVector3 direction;

	public PickRay(DoublePoint3 origin, DoubleVector3 direction) {
		this.origin = origin;
		this.direction = direction;
	}

	/** @return the ray in the model frame of the campaign (a world ray taken through the campaign's inverse transform) */
	public PickRay toLocal(Campaign campaign) {
		// Copies the origin and direction, so transforming the local ray leaves this ray
		// unchanged.
		PickRay local = new PickRay(new DoublePoint3(origin.x, origin.y, origin.z),
				new DoubleVector3(direction.x, direction.y, direction.z));
		if (campaign != null) {
			// Without a campaign, the copy stays in the world frame.
			local.transform(campaign.getMatrix(true));
		}
		return local;
	}

	/** Takes the ray through the matrix, in place (the direction without the translation). */
	public void transform(Matrix4 matrix) {
		// A null matrix leaves the ray unchanged.
		if (matrix == null) {
			return;
		}
		matrix.transform(origin);
		matrix.transform(direction);
	}
}
