package unnamed;

/** Something the program shows as an entry of its notification list: every {@link Reporter3} is one. */
public interface MenuItem2 {
}
