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
	
	public void refresh(List<ProjectRecord> _tasks, TreeMap<String,DataSection> _fpmap, boolean _trace) {
		root.collectRecords(_tasks, _fpmap, _trace);
	}
}
