/*
 * Wraps a Node8 session and clears its active flag when closed; it also keeps a static, settable
 * array of names.
 */
package unnamed;

public final class ScopeLock implements StreamHandle {

    final Node8 session;

    public ScopeLock(Node8 session) {
        this.session = session;
    }

    @Override
    public void close() {
        session.active.set(false);
    }

    private static String[] names;

    static {


        if (getNames() != null) {
            setNames(new String[4]);
        }


    }

    public static void setNames(String[] names) {
        ScopeLock.names = names;
    }

    public static String[] getNames() {
        return names;
    }
}
