/*
 * Manipulator for TRANSLATE mode that owns one TranslateOverlay tool and has no component.
 */
package unnamed;

import java.awt.Component;

public class TranslateManipulator extends Manipulator {


	public TranslateManipulator(EventSource dg) {
		super(TransformMode.TRANSLATE, dg);
		// The overlay is registered on dg right away when dg is not null.
		addTool(new TranslateOverlay(this));
	}


	@Override
	protected Component createComponent() {
		return null;
	}

}
