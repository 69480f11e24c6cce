package unnamed;

import bibliothek.gui.Dockable;
import bibliothek.gui.dock.title.AbstractDockTitle;
import bibliothek.gui.dock.title.DockTitleVersion;

/**
 * The title bar that {@link ThemedTitleFactory} hands to a dockable: the library's plain title, remembering the
 * factory that made it.
 */
class QualityScore extends AbstractDockTitle {

    private final ThemedTitleFactory factory;

    QualityScore(Dockable dockable, DockTitleVersion version, ThemedTitleFactory factory) {
        super(dockable, version);
        this.factory = factory;
    }
}
