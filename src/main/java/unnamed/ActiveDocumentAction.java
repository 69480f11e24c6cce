package unnamed;

import java.util.List;

/**
 * The tool that works on the active document: the session starts it with that document as its target, and the
 * document is what it hands back.
 */
public class ActiveDocumentAction extends ToolbarAction {

	@Override
	protected List<ClassBinding> buildOptions() {
		return List.of(new ClassBinding(Document3.class, new LiteralMessage("Document"), "document"));
	}

	@Override
	public Message2 getIcon() {
		return new LiteralMessage("document");
	}

	@Override
	public String getLabel() {
		return "Active document";
	}

	/** The document worked on, or null while there is none. */
	@Override
	public Object fetchValue() {
		// Only the first item counts; with an empty list the action has no document and hands back
		// null.
		return items.isEmpty() ? null : items.get(0);
	}
}
