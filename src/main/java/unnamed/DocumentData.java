package unnamed;

public class DocumentData {
}
