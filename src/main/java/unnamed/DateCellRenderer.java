package unnamed;

public class DateCellRenderer {
}
