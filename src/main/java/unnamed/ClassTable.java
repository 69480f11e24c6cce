package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The classes of a campaign's points (the class id that a point's flags hold), each with the candidate that stands for
 * it: made on its first lookup, named by its id and placed in the campaign.
 */
public class ClassTable {
	private final Campaign campaign;
	private final Map<Integer, Candidate> classes = new HashMap<>();

	ClassTable(Campaign campaign) {
		this.campaign = campaign;
	}

	/** The candidate of the class id. */
	public synchronized Candidate lookup(int id) {
		// computeIfAbsent under the lock makes one candidate per id, and later lookups return that
		// same object. Its name is the id as text, e.g. "7".
		return classes.computeIfAbsent(id, key -> {
			Candidate candidate = new Candidate(key);
			candidate.setName(String.valueOf(key));
			candidate.setCampaign(campaign);
			return candidate;
		});
	}
}
