package unnamed;

public class Owner3 {
}
