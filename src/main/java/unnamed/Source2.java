package unnamed;

/** Something that reads its next chunk of data when asked (e.g. the source of a vertex buffer). */
@FunctionalInterface
public interface Source2 {
	void read();
}
