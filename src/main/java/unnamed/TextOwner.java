package unnamed;

public class TextOwner {
}
