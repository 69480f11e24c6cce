package unnamed;

public class FileTableModel {
}
