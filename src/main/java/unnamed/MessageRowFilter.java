package unnamed;

public class MessageRowFilter {
}
