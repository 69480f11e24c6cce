package unnamed;

public class MouseDragState {
}
