package unnamed;

import geom.FloatPoint3;
import geom.FloatVector3;

import annotations.NeverNull;

import java.util.Objects;

public record TransformPair2(@NeverNull FloatPoint3 position,
		@NeverNull FloatVector3 frame) {

	/**
	 * Compact canonical constructor with explicit null-safety contracts.
	 *
	 * @throws NullPointerException if either field is {@code null}
	 */
	public TransformPair2 {
		Objects.requireNonNull(position);
		Objects.requireNonNull(frame);
	}

}
