package unnamed;

public interface ServiceBinding {
}
