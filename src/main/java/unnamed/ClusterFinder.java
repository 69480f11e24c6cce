/*
 * Splits the set cells (value 1) of a 0/1 grid into roughly straight runs of points. findClusters
 * scans the grid and, for each 8-connected group of set cells found by a breadth-first floodFill,
 * hands that group to extractClusters. extractClusters repeatedly calls extractLine, which fits
 * candidate lines through point pairs and removes each winning line's points from the group. The
 * static Random is the only state shared across calls, so results after the first candidate can
 * vary from run to run.
 */
package unnamed;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class ClusterFinder {
    private static final Random random = new Random();
    private static final int minClusterSize = 3; // Minimum points needed to form a line
    private static final double tolerance = 1.5; // Distance from line to count as a point on it
    private static final int maxIterations = 50; // How many candidate lines to try per extraction
    private static final String label;

    public ClusterFinder() {
    }

    /**
     * Rows are scanned top to bottom and columns left to right, so components come out in the
     * order of their first cell. grid must have at least one row, and every row must be at least
     * grid[0].length long, or an index exception is thrown.
     */
    public static List<List<Point>> findClusters(int[][] grid) {
        int rows = grid.length;
        int cols = grid[0].length;
        // visited is shared by every flood fill, so each set cell ends up in exactly one
        // component.
        boolean[][] visited = new boolean[rows][cols];
        List<List<Point>> finalClusters = new ArrayList();
        int y = 0;

        while(y < rows) {
            for(int x = 0; x < cols; ++x) {
                if (grid[y][x] == 1 && !visited[y][x]) {
                    List<Point> currentPoints = new ArrayList();
                    floodFill(grid, visited, x, y, currentPoints);
                    List<List<Point>> clusters = extractClusters(currentPoints);
                    finalClusters.addAll(clusters);
                }
            }

            ++y;
        }

        return finalClusters;
    }

    /**
     * Breadth-first search that appends each reached cell to points in visit order. A cell is
     * marked when it is queued rather than when it is polled, which keeps a cell reached from two
     * neighbours from being queued twice.
     */
    private static void floodFill(int[][] grid, boolean[][] visited, int x, int y, List<Point> points) {
        int rows = grid.length;
        int cols = grid[0].length;
        Queue<Point> queue = new LinkedList();
        queue.add(new Point(x, y));
        visited[y][x] = true;

        while(!queue.isEmpty()) {
            Point current = (Point)queue.poll();
            points.add(current);

            for(int dy = -1; dy <= 1; ++dy) {
                for(int dx = -1; dx <= 1; ++dx) {
                    // All eight neighbours count, diagonals included, so (4,0) and (3,1) join one
                    // component. The bounds tests come before the grid read so edge cells never
                    // index out of range.
                    if ((dx != 0 || dy != 0) && current.x + dx >= 0 && current.y + dy >= 0 && current.x + dx < cols && current.y + dy < rows && grid[current.y + dy][current.x + dx] == 1 && !visited[current.y + dy][current.x + dx]) {
                        visited[current.y + dy][current.x + dx] = true;
                        queue.add(new Point(current.x + dx, current.y + dy));
                    }
                }
            }
        }

    }

    /**
     * Because extractLine removes its inliers from points, each pass shrinks the list. The first
     * line with fewer than three points ends the loop, and any remaining points are dropped; a
     * two-point component yields no clusters.
     */
    private static List<List<Point>> extractClusters(List<Point> points) {
        List<List<Point>> clusters = new ArrayList();

        while(!points.isEmpty()) {
            List<Point> line = extractLine(points);
            if (line.size() >= 3) {
                clusters.add(line);
            } else {
                break;
            }
        }

        return clusters;
    }

    /**
     * Returns the largest inlier set found and removes those points from the caller's list. The
     * first candidate is the farthest pair, and later candidates are random pairs.
     */
    private static List<Point> extractLine(List<Point> points) {
        if (points.size() < 3) {
            return new ArrayList();
        } else {
            List<Point> bestLine = new ArrayList();
            // Counts consecutive candidates that did not beat bestLine; vertical pairs skipped
            // below do not advance it.
            int sinceLastBestFound = 0;
            int iteration = 0;

            while(iteration < 50) {
                // the farthest pair is the first candidate, random pairs the others
                Point[] pair = iteration == 0 ? findFarthestPair(points)
                        : new Point[]{points.get(random.nextInt(points.size())), points.get(random.nextInt(points.size()))};
                Point p1 = pair[0];
                Point p2 = pair[1];
                double dx;
                double dy;
                dx = (double)(p2.x - p1.x);
                dy = (double)(p2.y - p1.y);
                // Equal x gives no finite slope, so the pair is skipped, including a random pick
                // of the same point twice. Only iteration advances in that case.
                if (dx != (double)0.0F) {
                    double slope = dy / dx;
                    double yIntercept = (double)p1.y - slope * (double)p1.x;
                    List<Point> inliers = new ArrayList();
                    Iterator iterator = points.iterator();

                    while(iterator.hasNext()) {
                        Point p = (Point)iterator.next();
                        double predictedY = slope * (double)p.x + yIntercept;
                        // The distance is the vertical offset from the line, not the perpendicular
                        // one. For example, the pair (4,0),(0,4) gives slope -1 and intercept 4,
                        // so (2,2) is predicted at y=2 with offset 0.
                        double distance = Math.abs(predictedY - (double)p.y);
                        if (distance < 1.5) {
                            inliers.add(p);
                        }
                    }

                    // A tie does not replace the earlier line, so the farthest-pair line wins
                    // ties.
                    if (inliers.size() > bestLine.size()) {
                        bestLine = inliers;
                        sinceLastBestFound = 0;
                    } else {
                        ++sinceLastBestFound;
                    }

                    // stop once the best line has not improved for five tries
                    if (sinceLastBestFound >= 5) {
                        points.removeAll(bestLine);
                        return bestLine;
                    }
                }

                ++iteration;
            }

            // Reached after 50 candidates without five non-improving ones in a row. If every pair
            // was vertical, bestLine is empty and extractClusters stops there.
            points.removeAll(bestLine);
            return bestLine;
        }
    }

    /**
     * Compares every ordered pair, each point with itself included, in O(n²). The strict > keeps
     * the first maximal pair found. If all points coincide, the first point is returned twice.
     */
    private static Point[] findFarthestPair(List<Point> points) {
        Point best1 = (Point)points.get(0);
        Point best2 = (Point)points.get(0);
        double maxDistance = (double)0.0F;
        Iterator outer = points.iterator();

        while(outer.hasNext()) {
            Point p1 = (Point)outer.next();
            Iterator inner = points.iterator();

            while(inner.hasNext()) {
                Point p2 = (Point)inner.next();
                double distance = p1.distance(p2);
                if (distance > maxDistance) {
                    maxDistance = distance;
                    best1 = p1;
                    best2 = p2;
                }
            }
        }

        return new Point[]{best1, best2};
    }

    /**
     * Traced on this grid: the five diagonal cells from (4,0) to (0,4) form one component, and the
     * farthest pair gives slope -1 and intercept 4 with all five points as inliers. The lone (6,4)
     * has fewer than three points, so the count printed is 1.
     */
    public static void main(String[] args) {
        int[][] grid = new int[][]{{0, 0, 0, 0, 1, 0, 0, 0}, {0, 0, 0, 1, 0, 0, 0, 0}, {0, 0, 1, 0, 0, 0, 0, 0}, {0, 1, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 1, 0}};
        List<List<Point>> clusters = findClusters(grid);
        System.out.println(label + clusters.size());
        Iterator iterator = clusters.iterator();

        while(iterator.hasNext()) {
            List<Point> cluster = (List)iterator.next();
            System.out.println(cluster);
        }

        if (!Environment3.isDisabled()) {
            LineFinder.setToken("");
        }

    }

    static {
        // label is built when the class loads: each character is XORed with 112 XOR a key chosen
        // by its index mod 7, and the result is interned.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // a one-character string is decoded before the bounds check; an empty one is left as it is
        boolean skipCheck = length == 1;

        while (skipCheck || index < length) {
            skipCheck = false;
            int key;
            switch (index % 7) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 95;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 57;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (112 ^ key));
            index++;
        }

        label = new String(chars).intern();
    }
}
