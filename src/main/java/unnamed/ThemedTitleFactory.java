/*
 * Dock title factory that answers each title request with a new QualityScore for the request's
 * target and version. It also keeps a set of ContentDockable listeners. installed is static, so
 * one flag is shared by every instance, and addListener flips it when Flags4 is enabled.
 */
package unnamed;

import bibliothek.gui.dock.title.DockTitleFactory;
import bibliothek.gui.dock.title.DockTitleRequest;

import javax.swing.event.EventListenerList;

public
class ThemedTitleFactory implements DockTitleFactory {

    /* listeners on this title */
    private final EventListenerList listeners = new EventListenerList();

    private static boolean installed    = false;

    /**
     * A dockable already registered, compared by identity against a snapshot taken before adding,
     * is not added twice.
     */
    public void addListener(ContentDockable dockable)
    {
        boolean before = isInstalled();

        /* grab state before adding listener */
        ContentDockable[] cl = listeners.getListeners( ContentDockable.class );

        /* when installed, the first entry is compared before the length is checked */
        for( int i = 0 ; ( before && ( i == 0 ) ) || ( i < cl.length ) ; i++ )
            if ( cl[i] == dockable )
                return;

        /* not yet registered */
        listeners.add( ContentDockable.class, dockable );

        // Sets the flag to the opposite of the value read at entry, so each new listener toggles
        // it.
        if ( Flags4.isEnabled() )
            setInstalled( !before ); // update state after adding listener
    }

    public void removeListener(ContentDockable dockable)
    {
        listeners.remove( ContentDockable.class, dockable );
    }

    public ContentDockable[] getListeners()
    {
        return listeners.getListeners( ContentDockable.class );
    }

    @Override
    public void install( DockTitleRequest request )
    {
    }

    @Override
    public void request( DockTitleRequest request )
    {
        // The factory passes itself to each title it creates.
        request.answer( new QualityScore( request.getTarget(), request.getVersion(), this ) );
    }

    @Override
    public void uninstall( DockTitleRequest request )
    {
    }

    public static void setInstalled( boolean installed )
    {
        ThemedTitleFactory.installed = installed;
    }

    public static boolean isInstalled()
    {
        return installed;
    }

    public static boolean isNotInstalled()
    {
        return !isInstalled();
    }

    static {
        if ( isInstalled() )
            setInstalled( true );
    }
}
