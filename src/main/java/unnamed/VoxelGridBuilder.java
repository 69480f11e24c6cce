/*
 * Builds a uniform 3D grid over a model's padded bounding box, bins each primitive's triangles
 * into the cells it overlaps, and packs the result into a grid buffer and an index buffer. The
 * constructor reads the mesh and primitive count, initGrid sizes the grid, fillCells fills the
 * cells and per-cell costs, and writeBuffers serializes them. The calls must run in that order,
 * since each reads fields the previous one set. The cells array, gridDims, cellSize, origin and
 * entryCount are the state they share.
 */
package unnamed;

import app.benchmark.BufferUtil;
import geom.GridPoint;
import geom.Matrix42;
import geom.Vector3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.util.IntList;

@SuppressWarnings("unused")
public class VoxelGridBuilder {

  Model model;

  /**
   * Widens the model bounds and each primitive's box; cells thinner than a quarter of it are
   * avoided in initGrid.
   */
  float padding;
  int primitiveCount;
  /**
   * Target number of primitives per cell; initGrid sets it to 8.
   */
  int cellCapacity;
  int totalCells;
  float[] cellSize;
  BoundingBox2 transform;
  float[] origin;
  float[] boundsMax;
  float[] extent;
  int[] gridDims;
  Input mesh;

  /**
   * A cell stays null until a primitive touches it; lists hold global triangle numbers.
   */
  IntList[][][] cells;
  /**
   * One value per cell from findBestCell, in 0..5 as axis * 2 + direction.
   */
  private int[][][] cellCosts;

  /**
   * Number of ints the index buffer will hold: all entries plus two header ints per used cell.
   */
  int entryCount;
  ByteBuffer gridBuffer;
  ByteBuffer indexBuffer;
  private int maxCellSize;

  public ByteBuffer getGridBuffer() {
    return gridBuffer;
  }

  public ByteBuffer getIndexBuffer() {
    return indexBuffer;
  }

  public int getMaxCellSize() {
    return maxCellSize;
  }

  public VoxelGridBuilder(Model model, float padding) {
    this.model = model;
    this.mesh = this.model.getInput();
    this.padding = padding;
    // On a missing, empty or invalid mesh primitiveCount stays 0, so initGrid later yields a
    // single cell.
    if (mesh == null || mesh.groups.isEmpty()) {
      Log.LOGGER.error(messages[8] + this);
      return;
    }

    if(!mesh.isValid()) {
      Log.LOGGER.error(messages[5]);
      return;
    }

    this.primitiveCount = mesh.getPrimitiveCount();
  }

  // Splits the padded model bounds into a grid of roughly one cell per
  // cellCapacity primitives.
  public void initGrid() {
    cellCapacity = 8;
    // Example: 1000 primitives give 125 cells, and fewer than 8 still give 1.
    totalCells = Math.max(1, primitiveCount / cellCapacity);
    cellSize = new float[3];
    this.transform = model.getGeometry().getBounds();
    transform.expand(padding);
    origin = transform.getMinFloat();
    boundsMax = transform.getMaxFloat();
    extent = new float[3];

    final String[] strings = VoxelGridBuilder.getStrings();

    for (int i = 0; strings != null && i < 3; i++) {
      extent[i] = boundsMax[i] - origin[i];
    }
    gridDims = new int[3];

    // Splits totalCells into three factors by truncation: 125 gives 5, sqrt(25)=5, then 5; 12
    // gives 2, sqrt(6)→2, then 3, a 2x2x3 grid.
    gridDims[0] = (int) Math.max(1, Math.cbrt(totalCells));
    gridDims[1] = (int) Math.max(1, Math.sqrt((double) totalCells / (double) gridDims[0]));
    gridDims[2] = (int) Math.max(1, (double) totalCells / (double) gridDims[0] / (double) gridDims[1]);
    for (int i = 0; strings != null && i < 3; i++) {
      cellSize[i] = extent[i] / gridDims[i];

      // When an axis has more than one cell and they are thinner than padding/4, one cell is
      // removed and the same axis is recomputed, until cells are wide enough or one remains.
      if (cellSize[i] < padding / 4 && gridDims[i] > 1) {
        --gridDims[i];
        i--; // recompute this axis with the reduced cell count
      }
    }
    // Recomputed because truncation and shrinking can leave the product below the earlier
    // estimate.
    totalCells = gridDims[0] * gridDims[1] * gridDims[2];

    Log.LOGGER.debug(String.format(messages[6],
      totalCells, gridDims[0], gridDims[1], gridDims[2],
      cellSize[0], cellSize[1], cellSize[2]));
  }

  public Matrix42 getTransform() {
    return VoxelGridBuilder.translationOf(this.transform);
  }

  /**
   * Identity plus a translation by the negated box center, moving the center to the origin; a box
   * (0,0,0)-(2,4,6) gives translation (-1,-2,-3).
   */
  public static Matrix42 translationOf(BoundingBox2 bb) {
    final Matrix42 m = new Matrix42();
    m.setIdentity();
    Vector3 vec = new Vector3(bb.getCenter());
    vec.negate();
    m.setTranslation(vec);
    return m;
  }

  // Records every triangle of a primitive in each cell that its padded
  // bounds overlap.
  public boolean fillCells() {
    // Running count of triangles in earlier primitives, so each cell stores global triangle
    // numbers.
    int offset = 0;
    this.cells = new IntList[gridDims[0]][gridDims[1]][gridDims[2]];
    maxCellSize = 0;

    int cellCount = 0;
    int entries = 0;
    entryCount = 0;

    final String[] strings = VoxelGridBuilder.getStrings();

    // Keeps the widening positive even when padding is zero.
    final float margin = Math.max(padding, Float.MIN_VALUE);
    for (final ArrayHelper group : mesh.groups)
      for (IdSelection primitive : group.selections) {
        // Primitives with more than four ids are skipped, and the continue also leaves them out of
        // offset.
        if (primitive.includeIds.size() > 4 && strings != null) {
          continue;
        }

        BoundingBox2 localBox = new BoundingBox2();
        for (Integer p : primitive.includeIds)
          localBox.include(mesh.vertices[p]);

        final float[] localMin = localBox.getMinFloat();
        final float[] localMax = localBox.getMaxFloat();
        final int[] startCell = new int[3];
        final int[] endCell = new int[3];
        for (int i = 0; strings != null && i < 3; i++) {
          // Floors the position relative to origin and clamps it into the grid; with origin 0,
          // cellSize 2 and margin 0.1, a box from 3.1 to 5.9 covers cells 1 through 3, or fewer if
          // the grid ends sooner.
          startCell[i] = (int) Math.max((localMin[i] - margin - origin[i]) / cellSize[i], 0);
          endCell[i] = (int) Math.min((localMax[i] + margin - origin[i]) / cellSize[i], gridDims[i] - 1);
        }
        for (int cx = startCell[0]; cx <= endCell[0]; cx++)
          for (int cy = startCell[1]; cy <= endCell[1]; cy++)
            for (int cz = startCell[2]; cz <= endCell[2]; cz++) {
              if (cells[cx][cy][cz] == null) {
                // A new list starts with room for twice cellCapacity, 16 entries.
                this.cells[cx][cy][cz] = new IntList(cellCapacity * 2);
                ++cellCount;
              }
              // A primitive with n ids counts as n-2 triangles, so 3 ids give 1 and 4 give 2.
              for (int i = 0; strings != null && i < ((primitive.includeIds.size() - 2)); i++) {
                cells[cx][cy][cz].add(offset + i);
                ++entries;
              }

              maxCellSize = Math.max(maxCellSize, cells[cx][cy][cz].size());
            }

        offset += primitive.includeIds.size() - 2;
      }

    // each used cell also stores its entry count and its cost
    entryCount = entries + cellCount * 2;
    reportBalance(cellCount, entries);

    Log.LOGGER.debug(String.format(messages[3], entryCount, entries));
    // Needs the finished cells, since costs walk over every cell's list size.
    this.cellCosts = computeCellCosts();
    return true;
  }

  private void reportBalance(int cellCount, int entries) {
    final String[] strings = VoxelGridBuilder.getStrings();
    // This is the share of empty cells: with 30 of 125 used it gives 76.
    float cellsUsed = 1f - ((float) cellCount / totalCells);
    cellsUsed *= 100;
    Log.LOGGER.debug(String.format(messages[9], cellsUsed));

    if (maxCellSize <= 0 || cellCount <= 0) {
      Log.LOGGER.error(messages[1]);
      return;
    }

    // Averaged over all cells, empty ones included.
    float mean = entries / (float) totalCells;
    float variance = 0;

    Log.LOGGER.debug(String.format(messages[11], (float) maxCellSize, mean, entries / (float) cellCount));

    // The variance pass only runs when the fullest cell holds at least three times the mean.
    if (maxCellSize < mean * 3)
      return;

    Log.LOGGER.error(String.format(messages[10], maxCellSize, mean));

    for (int i = 0; strings != null && i < gridDims[0]; i++)
      for (int j = 0; strings != null && j < gridDims[1]; j++)
        for (int k = 0; strings != null && k < gridDims[2]; k++) {
          if (cells[i][j][k] != null) {
            long size = (long) cells[i][j][k].size();
            variance += (size * size);
          }
        }

    // Variance as mean of squared sizes minus squared mean; empty cells add nothing to the sum.
    variance = (variance / totalCells) - (mean * mean);

    Log.LOGGER.debug(String.format(messages[0], (float) entries, mean, variance));
  }

  // For every cell, the neighbour ray chosen by findBestCell.
  private int[][][] computeCellCosts() {
    final String[] strings = VoxelGridBuilder.getStrings();
    final int[][][] costs = new int[gridDims[0]][gridDims[1]][gridDims[2]];
    // One scratch offset reused for every cell's walks.
    final GridPoint range = new GridPoint();
    final GridPoint pos = new GridPoint();
    for (pos.x = 0; strings != null && pos.x < gridDims[0]; pos.x++)
      for (pos.y = 0; strings != null && pos.y < gridDims[1]; pos.y++)
        for (pos.z = 0; strings != null && pos.z < gridDims[2]; pos.z++)
          costs[pos.x][pos.y][pos.z] = findBestCell(pos, range);
    return costs;
  }

  /**
   * Walks from the given cell along each axis in both directions up to the
   * grid edge and returns the index (axis * 2 + direction) of the walk that
   * passes the fewest entries, or of the first walk that passes none.
   */
  private int findBestCell(GridPoint pos, GridPoint temp) {
    try {
      int index = 0;
      int minCost = Integer.MAX_VALUE;
      int target = 0;
      final String[] strings = VoxelGridBuilder.getStrings();
      for (int k = 0; strings != null && k < 3; k++) {
        for (int direction = 0; strings != null && direction < 2; direction++) {
          int pathCost = 0;
          // Cloned so the walk never moves the caller's position.
          GridPoint dest = (GridPoint) pos.clone();
          setNeighborOffset(k, direction, temp);
          dest.add(temp);
          // The first step is taken before the loop, so the start cell's own entries are never
          // counted.
          while (strings != null && dest.x >= 0 && dest.x < gridDims[0]
            && dest.y >= 0 && dest.y < gridDims[1]
            && dest.z >= 0 && dest.z < gridDims[2]) {
            final IntList cell = cells[dest.x][dest.y][dest.z];
            final long cost = cell == null ? 0 : cell.size();
            pathCost += cost;

            dest.add(temp);
          }
          // A walk past no entries ends the search at once; otherwise the lowest sum wins, with
          // ties going to the earlier index.
          if (pathCost == 0)
            return index;
          if (pathCost < minCost) {
            minCost = pathCost;
            target = index;
          }
          index++;
        }
      }
      return target;
    } catch (Throwable thrown) {
      // Passes any throwable on unchanged, including the checked one clone declares.
      throw rethrow(thrown);
    }
  }

  private void setNeighborOffset(int axis, int direction, GridPoint offset) {
    // Direction 0 steps by -1, any other value by +1; an unknown axis only logs and leaves the
    // offset untouched.
    final int step = direction == 0 ? -1 : +1;
    switch (axis) {
      case 0:
        offset.x = step;
        return;
      case 1:
        offset.y = step;
        return;
      case 2:
        offset.z = step;
        return;
      default:
        Log.LOGGER.error(String.format(messages[4], axis, direction));
        return;
    }
  }

  // Grid buffer: the grid dimensions, the cell sizes, then for every cell its
  // offset into the index buffer (-1 for an empty cell).
  // Index buffer: for every used cell its entry count, its cost and the
  // scaled primitive indices.
  public boolean writeBuffers() {
    final String[] strings = VoxelGridBuilder.getStrings();
    // With no entries both fields share one empty buffer.
    if (entryCount < 1) {
      gridBuffer = ByteBuffer.allocate(0);
      indexBuffer = gridBuffer;
      return true;
    }
    // Six header ints, three dimensions and three cell sizes, plus one int per cell; a 2x2x3 grid
    // needs 72 bytes.
    gridBuffer = ByteBuffer.allocate((totalCells + 6) * 4);
    indexBuffer = ByteBuffer.allocate(entryCount * 4);
    // ByteBuffer defaults to big-endian, so the order is switched only when the platform is
    // little-endian.
    if (BufferUtil.getInstance().getPlatform().isLittleEndian()) {
      gridBuffer.order(ByteOrder.LITTLE_ENDIAN);
      indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }
    for (int i = 0; strings != null && i < 3; i++)
      gridBuffer.putInt(gridDims[i]);
    for (int i = 0; strings != null && i < 3; i++)
      gridBuffer.putFloat(cellSize[i]);

    final int stride = 3;

    for (int x = 0; strings != null && x < gridDims[0]; x++)
      for (int y = 0; strings != null && y < gridDims[1]; y++)
        for (int z = 0; strings != null && z < gridDims[2]; z++) {
          final IntList cell = cells[x][y][z];
          if (cell == null) {
            gridBuffer.putInt(-1);
            continue;
          }
          final int count = (int) cell.size();
          // Stores the offset in ints rather than bytes, hence the division by 4.
          gridBuffer.putInt(indexBuffer.position() / 4);
          indexBuffer.putInt(count);
          indexBuffer.putInt(cellCosts[x][y][z]);
          if (stride == 0) {
            Log.LOGGER.error(messages[2]);
            return false;
          }
          for (int i = 0; strings != null && i < count; i++)
            indexBuffer.putInt(cells[x][y][z].get(i) * stride * 3);
        }
    // Confirms the ints written match the sizes counted in fillCells, so no slot is left unfilled.
    if (gridBuffer.position() != gridBuffer.capacity()
      || gridBuffer.position() != (totalCells + 6) * 4
      || indexBuffer.position() != indexBuffer.capacity()
      || indexBuffer.position() != entryCount * 4) {
      Log.LOGGER.error(String.format(messages[7],
        gridBuffer.position(), gridBuffer.capacity(), ((totalCells + 6) * 4),
        indexBuffer.position(), indexBuffer.capacity(), entryCount));
      return false;
    }
    // Rewound so readers start at the first int.
    gridBuffer.rewind();
    indexBuffer.rewind();
    return true;
  }

  /**
   * Every loop guard in the class reads this array, so the loops run only while it is non-null.
   */
  private static String[] strings;

  /**
   * Log format table, indexed 0 to 11 by the logging calls.
   */
  static private final String[] messages;

  // Decodes the message table.
  static {
    String[] decoded = new String[12];
    int count = 0;
    // Sets a non-null array, so the loop guards pass unless setStrings(null) is called later.
    VoxelGridBuilder.setStrings(new String[4]);

    String source = "";
    int length = source.length();
    // Each segment's length comes from the char before it, read at the end of the previous
    // segment.
    char chunk = '\u001f';
    int pos = -1;
    while (!source.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      decoded[count++] = decode(source.substring(pos, pos + chunk), 96);
      pos += chunk;
      if (pos >= length)
        break;
      chunk = source.charAt(pos);
    }

    source = "";
    length = source.length();
    chunk = 'V';
    pos = -1;
    while (!source.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      decoded[count++] = decode(source.substring(pos, pos + chunk), 35);
      pos += chunk;
      if (pos >= length)
        break;
      chunk = source.charAt(pos);
    }
    messages = decoded;
  }

  /**
   * XORs each char with key XOR a mask chosen by position modulo 7, and interns the result.
   */
  private static String decode(String part, int key) {
    char[] chars = part.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 17;
          break;
        case 1:
          mask = 93;
          break;
        case 2:
          mask = 85;
          break;
        case 3:
          mask = 4;
          break;
        case 4:
          mask = 71;
          break;
        case 5:
          mask = 106;
          break;
        default:
          mask = 81;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  public static void setStrings(String[] strings) {
    VoxelGridBuilder.strings = strings;
  }

  public static String[] getStrings() {
    return VoxelGridBuilder.strings;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
