package unnamed;

/** Tells the {@link SelectionListener}s of a {@link FilterPanel} the filter settings chosen (null when cleared). */
public class FilterEvent extends SettingsHolder {
    public FilterEvent(Settings3 settings) {
        super(settings);
    }
}
