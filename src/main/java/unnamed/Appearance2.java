package unnamed;

public class Appearance2 {
}
