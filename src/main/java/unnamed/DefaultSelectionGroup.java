/*
 * A selection group whose menu entries come from the current application context's menu provider,
 * or an empty list when there is no context or no provider.
 */
package unnamed;

import f.NotNull;

import java.util.Collection;
import java.util.List;

class DefaultSelectionGroup extends SelectionGroup implements ActionHandler {
	public DefaultSelectionGroup(List<Archive> model) {
		super(model);
	}

	@Override
	public Collection<MenuEntry> getItems(@NotNull MenuContext model) {
        AppContext3 context = AppContext3.current();
        MenuProvider menu = context != null ? context.getMenuProvider() : null;
        if(menu !=null){
            return menu.buildExtraMenu(model );

        }
        return List.of();
	}

}
