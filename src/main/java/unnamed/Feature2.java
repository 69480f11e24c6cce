package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * The features a licence can switch on. Each is off until the licence (or a start option) turns it on;
 * a licence names a feature by its feature name without spaces, as a custom feature of the licence.
 */
public enum Feature2 {
    /**
     * The constant names are the licence names (see getFeatureName), so renaming a constant
     * changes what a licence must say.
     */
    ALL_FORMATS_IO,
    AllowModuleIntegration,
    AnnotationLibrary,
    AutoDetection,
    BrowseFor_MySurveyXMLFile,
    CADDEVIATION,
    COLLISION,
    CUSTOM_RULES,
    CloudSegmentation,
    DAC_VIEWER,
    DEMOL_EDIT,
    DEMOL_VIEW,
    DebugMode,
    ENHANCED_SCREENSHOT,
    EPCMode,
    EVAL,
    EXPORT_EDF_DIPDE,
    Export,
    ExportFormat_COLLADA,
    ExportFormat_CSV,
    ExportFormat_FBX,
    ExportFormat_OBJ,
    ExportFormat_PARASOLID,
    ExportFormat_PDMS_RF,
    ExportFormat_RVM,
    ExportFormat_STEP,
    ExportFormat_STL,
    ExportFormat_VRML,
    GroupOrganization,
    IMPORT_DATAL,
    Import,
    ImportAutoload,
    ImportBoxList,
    ImportFormat_COLLADA,
    ImportFormat_DXF,
    ImportFormat_E57,
    ImportFormat_FBX,
    ImportFormat_OBJ,
    ImportFormat_PARASOLID,
    ImportFormat_RVM,
    ImportFormat_SOLIDWORKS,
    ImportFormat_STEP,
    ImportFormat_STL,
    ImportFormat_VRML,
    ImportPanoramicImages,
    ImportPointList,
    LICENCE_AGREEMENT,
    MSCREATOR,
    MSCREATOR_SCAN,
    MY4D_EXTENDED,
    MY4D_SIMPLE,
    MY4D_STATIC,
    Model3DLibrary,
    OCL,
    OCR,
    ObjectConstruction,
    ObjectCreation,
    PLANNING,
    PLATINE_DETECTION,
    POCFeatures,
    POINT_CLOUD,
    PROP_MAN,
    Piping,
    ProjectCreation,
    ProjectCrypting,
    ProjectEditing,
    ProjectUnCrypting,
    ProtectedProjectReading,
    RFTAG,
    ReadFromDatabase,
    ReadUserFrontend,
    SMART_ONLY,
    SVGIconDisplay,
    SafeMode,
    SaveInDatabase,
    Sharing,
    Sharing2All,
    SitemapEditing,
    Subscribe2All,
    Subscription,
    TOUCH_SCREEN,
    TieToDomain,
    UHDMode,
    VIDEORECORDING,
    Viewport,
    VolumeObjectCreation,
    attribute_rules_assemblies,
    view3D;

    /**
     * Each constant is a single instance, so this state is program-wide; volatile makes a licence
     * change visible to all threads.
     */
    private volatile boolean enabled;

    /** Whether the licence (or an option) has switched the feature on. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Features start switched off. */
    public boolean isDefaultEnabled() {
        return false;
    }

    /** Back to the state before any licence was applied. */
    public void reset() {
        // After reset every feature is off, because isDefaultEnabled always returns false.
        enabled = isDefaultEnabled();
    }

    /** The name a licence uses for the feature (words apart; spaces are dropped when matched). */
    public String getFeatureName() {
        // For example, ExportFormat_CSV gives "ExportFormat CSV"; names without underscores stay
        // as they are.
        return name().replace('_', ' ');
    }

    public String getLabel() {
        return getFeatureName();
    }

    public String getDisplayName() {
        return getLabel();
    }

    public String getDescription() {
        String text = BundledMessage.lookupOrDefault(name());
        // A missing text gives an empty description, never null.
        return text == null ? "" : text;
    }

    /** The value written for the feature into exported headers: whether it is on. */
    public boolean getValue() {
        return enabled;
    }

    /** The message shown when the feature is used without being licensed. */
    public String getMessage() {
        return getLabel() + ": " + (enabled ? "enabled" : "not licensed");
    }

    /** On, and this machine has a screen to use it on. */
    public boolean isAvailable() {
        // A headless JVM reports every feature as unavailable, even a licensed one.
        return enabled && !GraphicsEnvironment.isHeadless();
    }

    /** Same as {@link #isAvailable()}: input devices such as touch screens need a screen. */
    public boolean isSupported() {
        return isAvailable();
    }

    /** Whether at least one of the features is on. */
    public static boolean anyEnabled(Feature2... features) {
        // Called with no features, this returns false.
        for (Feature2 feature : features) {
            if (feature.isEnabled()) {
                return true;
            }
        }
        return false;
    }
}
