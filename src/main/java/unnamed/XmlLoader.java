package unnamed;

/** What reads a saved view file and hands its elements to the panels that restore themselves from it. */
public interface XmlLoader {
}
