package unnamed;

public class AlwaysRowFilter {
}
