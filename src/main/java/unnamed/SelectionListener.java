package unnamed;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
	public void onSelected(IgHolder h);
	public void onDeselected(IgHolder h);
}
