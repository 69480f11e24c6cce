/*
 * Sets the enabled state of every Feature2 constant from a license edition and from a few static
 * flags, and separately wraps a per-instance key/value store. applyLicenseType switches every
 * feature off and turns three back on. It then maps the edition through getOrdinalMap to a case
 * that calls one enable helper; the helpers call each other, so a later step in a chain overrides
 * an earlier one. applyFeatureFlags can only switch features off, so it narrows the license set
 * when called after applyLicenseType, and a later applyLicenseType undoes it. Feature state is
 * shared process-wide through Feature2 and static fields, while putSetting and the getters touch
 * only this instance's store.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class FeatureSettings {
	/**
	 * Text for log messages, filled once by the static block; entries 0 to 2 build the warnings in
	 * applyFeatureFlag and entry 3 initialises label.
	 */
	private static final String[] strings;

	static {
		// Both loops write through the shared count, so entries from the second loop follow those
		// from the first, and four entries is the upper bound.
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 37;
		int pos = -1;
		// Each chunk after the first is preceded by one char whose value is its length. Starting
		// from pos -1 with length 37, the first pass decodes chars 0 to 36 and moves pos to 37;
		// the char there sets the next length, and decoding resumes at 38.
		while (pos + 1 < packedLength) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 115);
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			}
		}

		packed = "";
		packedLength = packed.length();
		chunkLength = 20;
		pos = -1;
		while (pos + 1 < packedLength) {
			pos++;
			decoded[count++] = decode(packed.substring(pos, pos + chunkLength), 15);
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
			}
		}

		strings = decoded;
	}

	// each character is xored with the seed and a key cycling over seven values
	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 56;
				break;
			case 1:
				mask = 89;
				break;
			case 2:
				mask = 53;
				break;
			case 3:
				mask = 110;
				break;
			case 4:
				mask = 123;
				break;
			case 5:
				mask = 95;
				break;
			default:
				mask = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Reset to true at the start of every applyLicenseType call and set false only by the
	 * DISCOVERPLUS case.
	 */
	private static boolean applying = true;
	private static String message = "";
	/**
	 * Package-private; holds the edition most recently passed to applyLicenseType.
	 */
	static LicenseEdition licenseType = LicenseEdition.UNDEFINED;
	private static boolean debugMode = false;
	/**
	 * These flags are read only by applyFeatureFlags, where a false value switches the matching
	 * feature off and a true value never switches one on.
	 */
	private static boolean planning = false;
	private static boolean my4dExtended = false;
	private static boolean my4dSimple = false;
	private static boolean my4dStatic = false;
	private static boolean platineDetection = false;
	private static boolean subscriptionLocked = false;
	private static boolean rftagEnabled = false;
	/**
	 * Initialised during class initialisation after the static block, which appears earlier in the
	 * text, so strings is already assigned.
	 */
	final static String label = strings[3];
	/**
	 * Each instance has its own store; none of the static feature logic reads it.
	 */
	private Settings3 store = new Settings3();
	// state of POCFeatures captured before the license type is applied
	private static boolean pocFeatures = false;

	public static boolean isApplying() {
		return applying;
	}

	public static String getMessage() {
		return message;
	}

	public static void setMessage(String message) {
		FeatureSettings.message = message;
	}

	public static LicenseEdition getLicenseType() {
		return licenseType;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		FeatureSettings.debugMode = debugMode;
	}

	/**
	 * Calls reset on every Feature2 constant; it does not touch licenseType or the static flags.
	 */
	public static void resetFeatures() {
		for (Feature2 f : Feature2.values()) {
			f.reset();
		}
	}

	public static boolean isPlanning() {
		return planning;
	}

	public static void setPlanning(boolean planning) {
		FeatureSettings.planning = planning;
	}

	public static boolean isMy4dExtended() {
		return my4dExtended;
	}

	public static void setMy4dExtended(boolean my4dExtended) {
		FeatureSettings.my4dExtended = my4dExtended;
	}

	public static boolean isMy4dSimple() {
		return my4dSimple;
	}

	public static void setMy4dSimple(boolean my4dSimple) {
		FeatureSettings.my4dSimple = my4dSimple;
	}

	public static boolean isMy4dStatic() {
		return my4dStatic;
	}

	public static void setMy4dStatic(boolean my4dStatic) {
		FeatureSettings.my4dStatic = my4dStatic;
	}

	public static void setPlatineDetection(boolean platineDetection) {
		FeatureSettings.platineDetection = platineDetection;
	}

	public static void setSubscriptionLocked(boolean subscriptionLocked) {
		FeatureSettings.subscriptionLocked = subscriptionLocked;
	}

	public static void setRftagEnabled(boolean rftagEnabled) {
		FeatureSettings.rftagEnabled = rftagEnabled;
	}

	public static void applyLicenseType(LicenseEdition licenseType) {
		applying = true;
		FeatureSettings.licenseType = licenseType;
		// Read before the loop below switches everything off. It is applied only by
		// enableExtended, so POCFeatures follows this value only for editions whose chain reaches
		// enableExtended.
		pocFeatures = Feature2.POCFeatures.isDefaultEnabled(); // cache the original value
		for (Feature2 f : Feature2.values()) {
			f.setEnabled(false);
		}
		// These three stay on for every edition unless a helper turns them off; enableEdfAdvanced
		// disables LICENCE_AGREEMENT and BrowseFor_MySurveyXMLFile.
		Feature2.Viewport.setEnabled(true);
		Feature2.BrowseFor_MySurveyXMLFile.setEnabled(true);
		Feature2.LICENCE_AGREEMENT.setEnabled(true);
		// The switch uses the mapped number, not the raw ordinal, so the case labels stay fixed if
		// the enum order changes. For example, EXPERT maps to 5 and runs enableExtended. An
		// edition absent from the map reads 0, matches no case and keeps only the three features
		// above.
		switch (getOrdinalMap()[FeatureSettings.licenseType.ordinal()]) {
		case 1: // UNDEFINED
			break;
		case 2: // EVAL
			enableBasicExport();
			break;
		case 3: // DISCOVERPLUS
			enableBase();
			applying = false;
			break;
		case 4: // STANDARD
			enableStandard();
			break;
		case 5: // EXPERT
			enableExtended();
			break;
		case 6: // MANAGER
			enableFull();
			break;
		case 7: // EDFSTANDARD
			enableEdfStandard();
			break;
		case 8: // EDFAVANCEE
			enableManager();
			break;
		case 9: // SWITCH
			enableEdfAdvanced();
			break;
		case 10: // DAC
			enablePlatine();
			break;
		case 11: // DACVIEWER
			enableDacViewer();
			break;
		case 12: // DISTRIB
			enableAdmin();
			break;
		case 13: // ADMIN
			enableProjectEditing();
			break;
		}
	}

	/**
	 * Feature set used alone by DISCOVERPLUS and at the root of every other chain except EVAL's,
	 * which reaches it through enableExtended.
	 */
	private static void enableBase() {
		Feature2.BrowseFor_MySurveyXMLFile.setEnabled(true);
		Feature2.ObjectCreation.setEnabled(true);
		Feature2.GroupOrganization.setEnabled(true);
		Feature2.ReadFromDatabase.setEnabled(true);
		Feature2.EPCMode.setEnabled(true);
		Feature2.VolumeObjectCreation.setEnabled(true);
		Feature2.AnnotationLibrary.setEnabled(true); // Bibliothèque d'annotations
		Feature2.TOUCH_SCREEN.setEnabled(true);
		Feature2.PROP_MAN.setEnabled(true);
		Feature2.UHDMode.setEnabled(true);
		Feature2.ImportAutoload.setEnabled(true);
		Feature2.ReadUserFrontend.setEnabled(true);
		Feature2.DEMOL_VIEW.setEnabled(true);
		Feature2.attribute_rules_assemblies.setEnabled(true);
	}

	private static void enableMinimal() {
		enableBase();
		Feature2.UHDMode.setEnabled(true);
		Feature2.ImportAutoload.setEnabled(true);
		Feature2.TOUCH_SCREEN.setEnabled(true);
	}

	/**
	 * Sharing2All and Subscribe2All are set false here, so editions that stop at this level lack
	 * them until enableExtended turns them on.
	 */
	private static void enableStandard() {
		enableBase();
		Feature2.ProtectedProjectReading.setEnabled(true);
		Feature2.SaveInDatabase.setEnabled(true);
		Feature2.view3D.setEnabled(true);
		Feature2.POINT_CLOUD.setEnabled(true);
		Feature2.Export.setEnabled(true);
		Feature2.Import.setEnabled(true);
		Feature2.Sharing.setEnabled(true);
		Feature2.Sharing2All.setEnabled(false);
		Feature2.Subscription.setEnabled(true);
		Feature2.Subscribe2All.setEnabled(false);
		Feature2.VolumeObjectCreation.setEnabled(true);
		Feature2.AnnotationLibrary.setEnabled(true); // Bibliothèque d'annotations
		Feature2.SitemapEditing.setEnabled(true);
		Feature2.VIDEORECORDING.setEnabled(true);
		Feature2.ExportFormat_CSV.setEnabled(true);
		Feature2.ENHANCED_SCREENSHOT.setEnabled(true);
	}

	/**
	 * Most helpers call this first, so its list is what nearly every paid edition shares.
	 */
	private static void enableExtended() {
		enableStandard();
		Feature2.Model3DLibrary.setEnabled(true);
		Feature2.AllowModuleIntegration.setEnabled(true);
		Feature2.ImportPanoramicImages.setEnabled(true);
		Feature2.ImportPointList.setEnabled(true);
		Feature2.ImportBoxList.setEnabled(true);
		Feature2.Sharing2All.setEnabled(true);
		Feature2.Subscribe2All.setEnabled(true);
		Feature2.OCL.setEnabled(true);
		Feature2.OCR.setEnabled(true);
		Feature2.COLLISION.setEnabled(true);
		Feature2.Piping.setEnabled(true);
		Feature2.AutoDetection.setEnabled(true);
		Feature2.ObjectConstruction.setEnabled(true);
		Feature2.CloudSegmentation.setEnabled(true);
		Feature2.MY4D_EXTENDED.setEnabled(true);
		Feature2.PLANNING.setEnabled(true);
		Feature2.ALL_FORMATS_IO.setEnabled(true);
		// Follows the value cached in applyLicenseType instead of a fixed true.
		Feature2.POCFeatures.setEnabled(pocFeatures);
	}

	private static void enableFull() {
		enableExtended();
		Feature2.DEMOL_EDIT.setEnabled(true);
		Feature2.MSCREATOR.setEnabled(true);
		Feature2.MSCREATOR_SCAN.setEnabled(true);
	}

	/**
	 * Adds only EXPORT_EDF_DIPDE; among the features it switches off, view3D and SitemapEditing
	 * were enabled by enableStandard just above.
	 */
	private static void enableEdfStandard() {
		enableStandard();
		Feature2.Model3DLibrary.setEnabled(false);
		Feature2.view3D.setEnabled(false);
		Feature2.ObjectConstruction.setEnabled(false);
		Feature2.CloudSegmentation.setEnabled(false);
		Feature2.SitemapEditing.setEnabled(false);
		Feature2.DEMOL_EDIT.setEnabled(false);
		Feature2.AllowModuleIntegration.setEnabled(false);
		Feature2.EXPORT_EDF_DIPDE.setEnabled(true);
	}

	/**
	 * IMPORT_DATAL is forced off after enableExtended runs, so it stays off even if that chain
	 * turned it on.
	 */
	private static void enableManager() {
		enableExtended();
		Feature2.DEMOL_EDIT.setEnabled(true);
		Feature2.VIDEORECORDING.setEnabled(true);
		Feature2.RFTAG.setEnabled(true);
		Feature2.IMPORT_DATAL.setEnabled(false);
		Feature2.EXPORT_EDF_DIPDE.setEnabled(true);
	}

	/**
	 * Order matters: view3D is turned back on after enableEdfStandard switched it off.
	 */
	private static void enableEdfAdvanced() {
		enableEdfStandard();
		Feature2.SafeMode.setEnabled(false);
		Feature2.view3D.setEnabled(true);
		Feature2.POINT_CLOUD.setEnabled(false);
		Feature2.LICENCE_AGREEMENT.setEnabled(false);
		Feature2.ImportAutoload.setEnabled(false);
		Feature2.BrowseFor_MySurveyXMLFile.setEnabled(false);
	}

	/**
	 * Reached through case 12. It runs four chains in turn, and each repeats enableExtended;
	 * because later calls win, the final lines override anything the chains set, such as switching
	 * SVGIconDisplay off.
	 */
	private static void enableAdmin() {
		enableFull();
		enableManager();
		enableProjectEditing();
		enablePlatine();
		Feature2.DebugMode.setEnabled(true);
		Feature2.SVGIconDisplay.setEnabled(false);
		Feature2.IMPORT_DATAL.setEnabled(false);
		Feature2.CADDEVIATION.setEnabled(true);
	}

	private static void enablePlatine() {
		enableExtended();
		Feature2.PLATINE_DETECTION.setEnabled(true);
	}

	private static void enableProjectEditing() {
		enableExtended();
		Feature2.ProjectEditing.setEnabled(true);
		Feature2.ProjectCreation.setEnabled(true);
		Feature2.ProjectCrypting.setEnabled(true);
		Feature2.ProjectUnCrypting.setEnabled(true);
		Feature2.ProtectedProjectReading.setEnabled(true);
	}

	/**
	 * Starts from the full extended set and removes Sharing2All and Export.
	 */
	private static void enableBasicExport() {
		enableExtended();
		Feature2.Sharing2All.setEnabled(false);
		Feature2.Export.setEnabled(false);
	}

	/**
	 * Sets every listed format feature to the same value. applyLicenseType does not call it and
	 * its reset switches them all off, so this must be called after each applyLicenseType for
	 * formats to be enabled.
	 */
	static void setImportExportFormats(boolean what) {
		Feature2.ImportFormat_DXF.setEnabled(what);
		Feature2.ImportFormat_FBX.setEnabled(what);
		Feature2.ExportFormat_FBX.setEnabled(what);
		Feature2.ImportFormat_OBJ.setEnabled(what);
		Feature2.ExportFormat_OBJ.setEnabled(what);
		Feature2.ImportFormat_RVM.setEnabled(what);
		Feature2.CUSTOM_RULES.setEnabled(what);
		Feature2.ExportFormat_RVM.setEnabled(what);
		Feature2.ExportFormat_PDMS_RF.setEnabled(what);
		Feature2.ImportFormat_STEP.setEnabled(what);
		Feature2.ExportFormat_STEP.setEnabled(what);
		Feature2.ImportFormat_STL.setEnabled(what);
		Feature2.ExportFormat_STL.setEnabled(what);
		Feature2.ImportFormat_VRML.setEnabled(what);
		Feature2.ExportFormat_VRML.setEnabled(what);
		Feature2.ImportFormat_COLLADA.setEnabled(what);
		Feature2.ExportFormat_COLLADA.setEnabled(what);
		Feature2.ImportFormat_PARASOLID.setEnabled(what);
		Feature2.ExportFormat_PARASOLID.setEnabled(what);
		Feature2.ImportFormat_SOLIDWORKS.setEnabled(what);
		Feature2.ImportFormat_E57.setEnabled(what);
	}

	private static void enableDacViewer() {
		enableExtended();
		Feature2.DAC_VIEWER.setEnabled(true);
	}

	/**
	 * Run it after applyLicenseType. For example, MY4D_EXTENDED is on for EXPERT, but if
	 * my4dExtended is false it is logged and switched off.
	 */
	public static void applyFeatureFlags() {
		applyFeatureFlag(Feature2.DebugMode, isDebugMode());
		applyFeatureFlag(Feature2.PLATINE_DETECTION, platineDetection);
		applyFeatureFlag(Feature2.PLANNING, planning);
		applyFeatureFlag(Feature2.MY4D_EXTENDED, my4dExtended);
		applyFeatureFlag(Feature2.MY4D_SIMPLE, my4dSimple);
		applyFeatureFlag(Feature2.MY4D_STATIC, my4dStatic);
		applyFeatureFlag(Feature2.RFTAG, rftagEnabled);
	}

	/**
	 * A false flag disables the feature, warning first if it was on. A true flag leaves it
	 * unchanged and only warns when the license left it off, so license rights cannot be widened
	 * here.
	 */
	private static void applyFeatureFlag(Feature2 feature, boolean setFlag) {
		if (!setFlag) {
			if (feature.isEnabled()) {
				Log.logger.warn(strings[1] + feature.getDisplayName() + strings[0]);
			}
			feature.setEnabled(false);
		} else if (!feature.isEnabled()) {
			Log.logger.warn(strings[2] + feature.getDisplayName());
		}
	}

	public void putSetting(String param, Object value) {
		store.put(param, value);
	}

	/**
	 * Returns null when the key is absent; otherwise returns the stored value's toString.
	 */
	public String getSettingString(String param) {
		if( !store.containsKey(param)) {
			return null;
		} else {
			return ((Object) store.get(param)).toString();
		}		
	}
	
	public Object getSetting(String param) {
		if( !store.containsKey(param)) {
			return null;
		} else {
			return (Object) store.get(param);
		}		
	}	
	
	/**
	 * True exactly when the store holds no entries.
	 */
	public boolean isEmpty() {
		if(store.size() >0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds a new set on each call, so it is a snapshot that later setEnabled calls do not
	 * change.
	 */
	public static Set<Feature2> featuresByState(boolean state) {
		Set<Feature2> set = new HashSet<Feature2>();
		for (Feature2 f : Feature2.values()) {
			if (f.isEnabled() == state)
				set.add(f);
		}
		return set;
	}

	/**
	 * Built lazily; volatile makes a finished array visible to other threads. Two threads racing
	 * here each build an identical array, and the last write wins.
	 */
	private static volatile int[] ordinalMap = null;
@SuppressWarnings("incomplete-switch")
static int[] getOrdinalMap() {
	try {
		// A NoSuchFieldError here is rethrown unchanged through passThrough.
		if ( ordinalMap != null ) {
			return ordinalMap;
		}
	} catch( NoSuchFieldError e ) {
		throw passThrough(e);
	}

	// Entries default to 0. Each assignment has its own try, so a constant that throws
	// NoSuchFieldError leaves just its slot at 0, which matches no case in applyLicenseType.
	int[] omap = new int[ LicenseEdition.values().length ];

	try {
		omap[LicenseEdition.ADMIN.ordinal()] = 13;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.DAC.ordinal()] = 10;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.DACVIEWER.ordinal()] = 11;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.DISCOVERPLUS.ordinal()] = 3;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.DISTRIB.ordinal()] = 12;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.EDFAVANCEE.ordinal()] = 8;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.EDFSTANDARD.ordinal()] = 7;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.EVAL.ordinal()] = 2;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.EXPERT.ordinal()] = 5;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.MANAGER.ordinal()] = 6;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.STANDARD.ordinal()] = 4;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.SWITCH.ordinal()] = 9;
	} catch( NoSuchFieldError e ) {}

	try {
		omap[LicenseEdition.UNDEFINED.ordinal()] = 1;
	} catch( NoSuchFieldError e ) {}

	ordinalMap = omap;

	return omap;
}


/**
 * Returns its argument so the caller can write throw passThrough(e) as one expression.
 */
private static NoSuchFieldError passThrough( NoSuchFieldError e ) {
	return e;
}
}
