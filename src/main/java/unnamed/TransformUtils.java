package unnamed;

public final class TransformUtils {
}
