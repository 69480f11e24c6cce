package unnamed;

public class SelectionCellRenderer {
}
