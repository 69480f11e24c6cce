package unnamed;

import java.util.List;
import java.util.TreeMap;

public class ModelHolder {

	private DataSection root = null;
	public void setRoot(DataSection _root) {
		root = _root;
	}
	
	public DataSection getRoot() {
		return root;
	}	

	/** @return the labels of the model: the tags of its root section (none without one) */
	public List<String> getLabels() {
		List<String> tags = root != null ? root.getTags() : null;
		return tags != null ? new java.util.ArrayList<>(tags) : new java.util.ArrayList<>();
	}

	
	public void refresh(List<ProjectRecord> _tasks, TreeMap<String,DataSection> _fpmap, boolean _trace) {
		root.collectRecords(_tasks, _fpmap, _trace);
	}
}
