package unnamed;

/** Exports an item group of the schedule for the application context that asks. */
public interface ExportHandler {

	void export(AppContext2 context, ItemGroup2 group);
}
