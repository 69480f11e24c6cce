package unnamed;

// A view the main window's session loads documents into or tells about its changes (e.g. a sequence editor):
// the session keeps the targets registered with it.
public interface Target
{
}
