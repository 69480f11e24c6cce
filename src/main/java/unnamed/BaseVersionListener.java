/*
 * Gives VersionListener an empty onVersion, so a subclass overrides it only when it needs to
 * react.
 */
package unnamed;

public abstract class BaseVersionListener implements VersionListener {

    @Override
    public void onVersion(Version version) {}
}
