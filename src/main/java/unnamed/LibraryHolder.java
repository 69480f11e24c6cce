package unnamed;

public class LibraryHolder {
}
