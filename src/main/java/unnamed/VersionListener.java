/*
 * Declares one callback that receives a Version object.
 */
package unnamed;

import java.util.EventListener;

public interface VersionListener extends EventListener {

    void onVersion(Version version);
}
