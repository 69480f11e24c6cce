package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;

/**
 * The project's data tree: its sections under one root. It hears the sections it holds change (their owner's
 * visitors), keeps the changed ones until they are written, repaints the table attached to it, and writes the tree as
 * JSON.
 */
public class ProjectData implements NodeVisitor {

	/**
	 * Null until the tree is first read; the tree tables start from it.
	 */
	private final Section root;
	private final Changes cache = new Changes();
	private TreeNodeView table;

	public ProjectData(Section root) {
		this.root = root;
		// Without an owner the data is never told of changes, so no section ever becomes pending.
		if (root.getOwner() != null) {
			root.getOwner().addVisitor(this);
		}
	}

	/** The whole tree, as the tree tables show it. */
	public SceneNode getRoot() {
		return root.collectTree(true);
	}

	/** The tree under the section of this name (the root's when none has it). */
	public SceneNode getNode(String name) {
		// The root is tested first, so its own name gives the whole tree; an unknown name falls
		// back to the root too.
		Section found = root.matchesName(name) ? root : root.findChild(name);
		return (found != null ? found : root).collectTree(true);
	}

	/** The table that shows this data: it is repainted when a section changes. */
	public void attach(TreeNodeView view) {
		table = view;
	}

	@Override
	public void apply(SectionEvent event) {
		changed(event.getSource());
	}

	@Override
	public void attach(SectionEvent event) {
		changed(event.getSource());
	}

	private void changed(Section section) {
		// Each section is pending once, however often it changes before it is written.
		if (!cache.pending.contains(section)) {
			cache.pending.add(section);
		}
		// Changes are still recorded while no table is attached.
		if (table != null) {
			table.repaint();
		}
	}

	/** The sections changed since they were last written. */
	public List<Section> getChangedSections() {
		// A copy: Changes.update may then remove these sections from the live list while the
		// caller still holds them.
		return new ArrayList<>(cache.pending);
	}

	/** The changes not yet written. */
	public Changes getCache() {
		return cache;
	}

	/** Writes the tree: each section's name, label, file name, visibility and children. */
	public void write(JsonWriter writer) {
		writer.writeObject(toJson(root).build());
	}

	private static JsonObjectBuilder toJson(Section section) {
		JsonObjectBuilder object = Json.createObjectBuilder();
		// Null fields are left out of the object rather than written as JSON null.
		if (section.getName() != null) object.add("name", section.getName());
		if (section.getLabel() != null) object.add("label", section.getLabel());
		if (section.getFileName() != null) object.add("file", section.getFileName());
		object.add("visible", section.isVisible());
		// A leaf gets no "children" key at all, not an empty array.
		if (section.hasChildren()) {
			JsonArrayBuilder children = Json.createArrayBuilder();
			for (Section child : section.getChildren()) {
				children.add(toJson(child));
			}
			object.add("children", children);
		}
		return object;
	}

	/** The sections changed and not yet written. */
	public static class Changes {
		private final List<Section> pending = new ArrayList<>();

		/** These sections are written: they are no longer pending. */
		public void update(List<Section> written) {
			// Sections that changed after the written list was taken stay pending.
			pending.removeAll(written);
		}
	}
}
