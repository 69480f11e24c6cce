package unnamed;

/** A data source shown in its own tab: the tab's title and tooltip. */
public interface TitledSource {
    /**
     * The tab's title; getDescription gives the tooltip over it.
     */
    String getTitle();

    String getDescription();
}
