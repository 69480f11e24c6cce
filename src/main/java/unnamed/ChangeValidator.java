package unnamed;

public interface ChangeValidator {
}
