package unnamed;

/** How a route is fitted to weighted points: whether weights count, the least point weight, and the path weight. */
public record FitSettings(boolean weighted, double minWeight, double pathWeight) {
}
