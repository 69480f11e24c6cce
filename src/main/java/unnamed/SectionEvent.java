package unnamed;

/**
 * What a {@link Section} tells the visitors of its owner: that it was applied (its file changed) or that it got its
 * resources attached. The section is the source; the detail says more where the section has it.
 */
public class SectionEvent {
	private final Section source;
	/**
	 * Null when the section has no more to say, so users of the event must allow for it.
	 */
	private final Object detail;

	public SectionEvent(Section source, Object detail) {
		this.source = source;
		this.detail = detail;
	}

	public Section getSource() {
		return source;
	}

	public Object getDetail() {
		return detail;
	}
}
