package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One change of the session's data (begun by Session.beginChange()): the campaign it is made in and the documents
 * it made; its group passes a change on to those documents when the change is done.
 */
public class Change {

	private final Campaign campaign;
	/**
	 * Kept in the order added; getDocuments returns this live list.
	 */
	private final List<Document3> documents = new ArrayList<>();
	/**
	 * The group holds no state: fireChange reads the documents of the change it is passed.
	 */
	private final Group group = new Group();

	public Change(Campaign campaign) {
		this.campaign = campaign;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	/** Adds a document the change made (an importer adds the documents it read). */
	public void add(Document3 document) {
		documents.add(document);
	}

	public List<Document3> getDocuments() {
		return documents;
	}

	/** The documents of the change as one group. */
	public Group getGroup() {
		return group;
	}

	/** The documents a change made, as one group: a change of the group is a change of each document. */
	public static final class Group {

		/** Marks each document of the change changed in the given kind (deep: their child documents too). */
		public void fireChange(ChangeKind kind, Change change, boolean deep) {
			for (Document3 document : change.getDocuments()) {
				document.fireChange(kind, deep);
			}
		}
	}
}
