/*
 * Abstract base that ties a transform mode to an edition (an EventSource) and to ViewOverlay tools
 * registered as listeners on that edition. Switching the edition moves those listeners, fires
 * EDITION_END on the old edition and EDITION_START on the new one. Changes reach the edition
 * through forwardChange. Each tool's per-canvas branch group is added to or removed from a canvas
 * scene. A static map looks up a shared instance by mode.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;

public abstract class Manipulator {
	public static final TransformMode[] ALL_TYPES = { TransformMode.TRANSLATE, TransformMode.ROTATE };
	public static final TransformMode[] ROTATE_ONLY = { TransformMode.ROTATE };
	public static final TransformMode[] TRANSLATE_ONLY = { TransformMode.TRANSLATE };
	public static final TransformMode[] NO_TYPES = {};

	private TransformMode type;
	private EventSource edition;
	/**
	 * Tools owned by this manipulator; each one is also a listener on the current edition.
	 */
	private final ArrayList<ViewOverlay> scenes = new ArrayList<ViewOverlay>();


	public static boolean isSupportedType(TransformMode type) {
		return type == TransformMode.TRANSLATE || type == TransformMode.ROTATE;
	}

	public TransformMode getType() {
		return type;
	}


	// tools are registered as listeners of the current edition

	protected void addTool(ViewOverlay tool) {
		// A tool already present is neither added nor registered a second time.
		if (!scenes.contains(tool)) {
			scenes.add(tool);
			if (edition != null)
				edition.addListener(tool);
		}
	}


	protected void removeTool(ViewOverlay tool) {
		scenes.remove(tool);
		if (edition != null)
			edition.removeListener(tool);
	}

	public EventSource getEdition() {
		return edition;
	}

	/** sets the edition the tools listen to
	 * @param resetChanges whether to start a new change set
	 *  */
	public void setEditionWithReset(EventSource dg, boolean resetChanges) {
		EventSource oldDg = this.edition;
		this.edition = dg;

		// The change set is reset before any event fires, so EDITION_START listeners see the new
		// one.
		if(resetChanges)
			resetChangeSet();
		// move tool listeners from the old edition to the new one
		for (ViewOverlay next : scenes) {
			if (oldDg != null)
				oldDg.removeListener(next);
			if (edition != null)
				edition.addListener(next);
		}

		if (oldDg != null)
			oldDg.fireType(EventType3.EDITION_END);
		
		// announce the new edition together with this manipulator
		Settings3 settings = new Settings3();
		// EDITION_START carries this manipulator in its change set, so listeners can tell who
		// started the edition.
		settings.put(editionKey, this);
		
		if (edition != null)
			edition.fireWithChangeSet(EventType3.EDITION_START, settings);
	}

	/** Same as {@link #setEditionWithReset} with the change set reset.*/
	public void setEdition(EventSource dg) {
		setEditionWithReset(dg, true);
	}

	private Settings3 changeSet;


	public Settings3 getChangeSet() {
		return changeSet;
	}

	public void resetChangeSet() {
		changeSet = new Settings3();
	}


	/**
	 * The edition is stored without firing EDITION_START; tools added later with addTool register
	 * on it directly.
	 */
	public Manipulator(TransformMode t, EventSource dg) {
		this.type = t;
		this.edition = dg;
		changeSet = new Settings3();
	}

	protected Component component;
	protected abstract Component createComponent();

	public Component getComponent() {
		// A null result from createComponent is not cached, so createComponent runs again on the
		// next call.
		if (component == null) {
			component = createComponent();
		}
		return component;
	}

	/**
	 * Does nothing when no edition is set.
	 */
	public void forwardChange(TransformMode type, Settings3 changeSet) {
		if (edition != null) {
			edition.notifyChange(type, changeSet);
		}
	}

	private static final String editionKey;


	static {
		// Each character is XORed with 15, itself XORed with one of seven values chosen by
		// position modulo 7.
		char[] ck = "".toCharArray();
		int i = 0;
		while (i < ck.length) {
			int j;
			switch (i % 7) {
				case 0:
					j = 22;
					break;
				case 1:
					j = 21;
					break;
				case 2:
					j = 96;
					break;
				case 3:
					j = 68;
					break;
				case 4:
					j = 10;
					break;
				case 5:
					j = 110;
					break;
				default:
					j = 104;
			}
			ck[i] = (char) (ck[i] ^ (15 ^ j));
			i++;
		}
		editionKey = new String(ck).intern();
	}

	private static final Map<TransformMode, Manipulator> registry;
	static {
		// Only TRANSLATE is registered, with a null edition, so getByType returns null for any
		// other mode.
		registry = new HashMap<TransformMode, Manipulator>();
		registry.put(TransformMode.TRANSLATE, new TranslateManipulator(null));
	}

	public static Manipulator getByType(TransformMode type) {
		return registry.get(type);
	}

	public void addToScene(CaptureSource om) {
		for (ViewOverlay next : scenes) {
			BranchGroup bg = next.getBranchGroup(om);
			// A tool that builds no group for this capture source is skipped.
			if(bg != null){
				// The indexOfChild check keeps a group from being added to the same scene twice.
				if (om.getCanvas().getSceneGroup().indexOfChild(bg) == -1) {
					BranchGroup branchGroup = om.getCanvas().getSceneGroup();
					branchGroup.addChild(bg);
				}
			}
		}
	}


	public void removeFromScene(CaptureSource om) {
		for (ViewOverlay next : scenes) {
			// getBranchGroup may create and cache a group here even when none was ever added.
			BranchGroup bg = next.getBranchGroup(om);
			if (om.getCanvas().getSceneGroup().indexOfChild(bg) != -1) {
				BranchGroup bg2 = om.getCanvas().getSceneGroup();
				bg2.removeChild(bg);
			}
		}
	}
}
