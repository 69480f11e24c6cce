/*
 * Checks whether a locator code can be resolved. The constructor looks the code up once through
 * CheckLookup and caches whether a candidate came back. isExcluded drops the item when the lookup
 * succeeded.
 */
package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

public class LocatorNotFoundCheck implements Item {
	private Category state;
	private int index;
	private String code;
	private String name;
	private int level;
	private boolean found;
	private boolean enabled;

	public Category getGroup() {
		return this.state;
	}

	/**
	 * Runs the four-argument constructor first, then overwrites the enabled default of true with
	 * the given flag.
	 */
	public LocatorNotFoundCheck(String name, int level, String code, Context3 context, boolean enabled) {
		this(name, level, code, context);
		this.enabled = enabled;
	}

	public LocatorNotFoundCheck(String name, int level, String code, Context3 context) {
		this.state = Category.LOCATORCHECK_NOT_FOUND;
		this.index = -1;
		this.code = "";
		this.enabled = true;

		this.name = name;
		this.level = level;
		Candidate readbackCandidate = null;
		// The lookup runs only for a non-empty code. A null or empty code leaves found false, so
		// the item is not excluded.
		if (Strings.isNotEmpty(code)) {
			this.code = code;
			readbackCandidate = CheckLookup.find(code, context);
		}
		this.found = (readbackCandidate != null);
		return;
	}

	public boolean isExcluded() {
		return this.found;
	}

	public Map<String, EventListener> getProperties() {
		return new HashMap<>();
	}

	public int getIndex() {
		return this.level;
	}

	public String getGroupKey() {
		return this.name;
	}
}
