package unnamed;

import java.util.List;
import java.util.Map;

/**
 * A mesh made by the OBJ parser ({@link SceneParser#buildResult}) or a shape generator, with its groups as
 * {@link FaceGroup}s and, from the parser, the materials its faces name. {@link #finish()} or {@link #prepare()}
 * hands the groups on to the {@link Input} that readers see.
 */
public class Mesh extends Input {

	public List<FaceGroup> groups;
	public List<FaceGroup> faceGroups;
	/** The materials (Appearance2) of the faces by name, from the parser's material libraries. */
	@SuppressWarnings("rawtypes")
	public Map materials;

	public Mesh(Object source) {
		super(source);
	}

	@Override
	public void finish() {
		// Both lists are merged into the readers' groups, nulls skipped. A group already there is
		// not added twice, so finishing again adds no duplicates.
		for (List<FaceGroup> list : java.util.Arrays.asList(groups, faceGroups))
			if (list != null)
				for (FaceGroup group : list)
					if (!super.groups.contains(group))
						super.groups.add(group);
		super.finish();
	}

	/** Finishes a mesh read by the parser. */
	public void prepare() {
		// Just finish, under the name the parser calls.
		finish();
	}
}
