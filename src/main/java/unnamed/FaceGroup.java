package unnamed;

import java.util.List;

/** The face group of a parsed or generated {@link Mesh}; {@code faces} is the list of its faces. */
public class FaceGroup extends ArrayHelper {

	/**
	 * This is the same list object as the inherited selections, so both names see every change.
	 */
	public final List<IdSelection> faces = selections;

	public FaceGroup(String name) {
		super(name);
	}
}
