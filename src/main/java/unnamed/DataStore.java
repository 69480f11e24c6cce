package unnamed;

/** A store of the program's data; {@link Database} is the one kept in SQL tables. No caller asks more of it. */
public interface DataStore {
}
