package unnamed;

public interface EntryOwner {
}
