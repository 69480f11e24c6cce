package unnamed;

import cadex.ModelData_Model;
import cadex.ModelData_Part;

/**
 * Counts the parts of a CAD model before it is imported (so that the import can report its progress),
 * and holds whether hidden rows of the timeline are painted too.
 */
public class Source extends ModelData_Model.VoidElementVisitor {
    /**
     * Starts true and nothing here clears it. Volatile so every thread sees the current value;
     * isEnabled and isOn read the same flag.
     */
    private static volatile boolean enabled = true;

    final CadImporter importer;
    public int count;

    public Source(CadImporter importer) {
        this.importer = importer;
    }

    @Override
    public void Apply(ModelData_Part elem) {
        // Called once per part the visitor is applied to, so count is the part total once the walk
        // is done.
        count++;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isOn() {
        return enabled;
    }
}
