package unnamed;

public class ProjectRegistry {
}
