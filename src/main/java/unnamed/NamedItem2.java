/*
 * Action handler that also exposes a name and a title.
 */
package unnamed;

public interface NamedItem2 extends ActionHandler {

	public String getName();
	public String getTitle();

}
