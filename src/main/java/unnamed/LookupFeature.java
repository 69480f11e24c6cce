/*
 * Resolves text for a numeric label by fetching the RenderPass registered under that number in the
 * AppSettings singleton and creating a ModeFilter from it for this feature's source.
 */
package unnamed;

import annotations.Exported;
import app.render.AppSettings;
import app.render.ModeFilter;
import app.render.RenderPass;

public class LookupFeature extends BaseLookup {


    public LookupFeature(Context2 capabilities) {
        super(capabilities);
    }

    public LookupFeature(Context2 capabilities, ImplicitFunction implicitFunction) {
        this(capabilities);

        // source is the inherited field, set after the one-argument constructor so findEntry
        // builds entries for it.
        this.source = implicitFunction;
    }

    @Exported
    public String lookupText(String label) {
        // A non-numeric label makes Integer.parseInt throw NumberFormatException; the original
        // label string, not the id, is later passed to getAttribute.
        int id = Integer.parseInt(label);

        ModeFilter value = this.findEntry(id);

        if (value == null) {

            return "";
        }

        return value.getAttribute(label);
    }

    public ModeFilter findEntry(int id) {
        RenderPass mid = AppSettings.getInstance().get(id);

        if (mid == null) {
            return null;
        }

        return mid.create(this.source);
    }

}
