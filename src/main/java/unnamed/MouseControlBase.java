package unnamed;

public abstract class MouseControlBase {
}
