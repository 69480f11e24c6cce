package unnamed;

public class FileTableMouseListener {
}
