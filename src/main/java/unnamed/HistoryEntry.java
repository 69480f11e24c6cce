package unnamed;

import java.util.Date;

/** An entry of a {@link HistoryPanel2}: a titled, timestamped state (its content). */
public class HistoryEntry {
	private final String title;
	/**
	 * The Date is stored and returned as given, so changing it changes the entry's timestamp.
	 */
	private final Date date;
	private final Object content;

	public HistoryEntry(String title, Date date, Object content) {
		this.title = title;
		this.date = date;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public Date getDate() {
		return date;
	}

	public Object getContent() {
		return content;
	}

	@Override
	public String toString() {
		return title;
	}
}
