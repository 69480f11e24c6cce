package unnamed;

public class StateCellRenderer {
}
