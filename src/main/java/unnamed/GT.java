package unnamed;

/** A point of a streamed point cloud as the octree hands it out (picked, collected, filtered). */
public interface GT extends PointState {
}
