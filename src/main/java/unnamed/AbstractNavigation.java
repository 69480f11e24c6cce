package unnamed;

public abstract class AbstractNavigation {
}
