/*
 * Applies three optional flags to a Node7 or a Document3; a null flag leaves that setting
 * unchanged, and forced is passed through.
 */
package unnamed;

import annotations.NotNull;

public class SettingsApplier {

    public Boolean hidden, readOnly, system;
    public boolean forced;

    public void apply(@NotNull Archive target) {
        int[] guard = SceneLoader.getGuard();

        if (target instanceof Node7) {
            Node7 node = (Node7) target;
            if (hidden != null) {
                node.setHidden(hidden, forced);
            }
            if (readOnly != null) {
                node.setReadOnly(readOnly, forced);
            }
            // A null system ends the call here, so a Node7 never reaches the Document3 branch in
            // that case.
            if (system == null) {
                return;
            }
            node.setSystem(system, forced);
            if (guard != null) {
                return;
            }
        }
        if (target instanceof Document3) {
            Document3 document = (Document3) target;
            document.applySettings(readOnly, system, hidden, null, null, forced);
        }
    }
}
