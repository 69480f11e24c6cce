package unnamed;

public interface ShareOperations {
}
