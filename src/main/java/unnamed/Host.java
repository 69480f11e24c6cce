package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A holder of drawn items ({@link RowNode}) that {@link Settings6} pairs by their pair key. */
public class Host {

  private final List<RowNode> nodes = new ArrayList<>();

  public List<RowNode> getNodes() {
    // The live list; callers add and remove nodes through it.
    return nodes;
  }
}
