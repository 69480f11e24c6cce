/*
 * A duplicate-check result in the RF_ALREADY_EXISTS_IN_DE category, whose outcome is fixed at
 * construction by scanning a reference file. The item reports as failing (not excluded) when a
 * visited document has the transmitter's name. Its group key and index come from the original name
 * and position passed in.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

public class DuplicateCheckResult implements Item {
	private String name;
	private int position;
	private boolean failed;
	private Category type = Category.RF_ALREADY_EXISTS_IN_DE;
	@SuppressWarnings("unused")
	private int errorIndex = -1;
	@SuppressWarnings("unused")
	private String message = "";

	public DuplicateCheckResult(String originalDE, int index, final String otherDEName, String transmitterName,
			Document3 referenceFile) {
		this.name = originalDE;
		this.position = index;
		// A one-element array lets the lambda record a match, because captured locals must be
		// effectively final. Once it is set, the remaining documents are skipped.
		final boolean[] wasFound = { false };
		referenceFile.visit(document -> {
			if (wasFound[0]) {
				return;
			}
			if (document.getName().equals(transmitterName)) {
				wasFound[0] = true;
			}
		});
		failed = wasFound[0];
	}

	@Override
	public Category getGroup() {
		return type;
	}

	@Override
	public boolean isExcluded() {
		return !failed;
	}

	@Override
	public Map<String, EventListener> getProperties() {

		return new HashMap<String, EventListener>();
	}

	@Override
	public String getGroupKey() {
		return name;
	}

	@Override
	public int getIndex() {
		return position;
	}
}
