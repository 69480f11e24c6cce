package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

public class GridLayoutHelper {
  private static final String[] TEXTS;

  // texts are kept in encoded blocks and decoded when the class is loaded
  static {
    String[] texts = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = '\u000e';
    int key = 70;
    int pos = -1;
    boolean lastBlock = false;
    while (!packed.isEmpty()) { // the table is empty: the strings stay unset
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 87;
            break;
          case 1:
            mask = 49;
            break;
          case 2:
            mask = 93;
            break;
          case 3:
            mask = 12;
            break;
          case 4:
            mask = 67;
            break;
          case 5:
            mask = 8;
            break;
          default:
            mask = 118;
            break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      texts[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // the second block uses its own key
      lastBlock = true;
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0005';
      pos = -1;
      key = 103;
    }
    TEXTS = texts;
  }

  public static void printSizes(Component component){
    System.out.println(TEXTS[0] + component.getMinimumSize());
    System.out.println(TEXTS[5] + component.getPreferredSize());
    System.out.println(TEXTS[8] + component.getMaximumSize());
  }
  /**
   * Aligns the first <code>rows</code> * <code>cols</code>
   * components of <code>parent</code> in
   * a grid. Each component is as big as the maximum
   * preferred width and height of the components.
   * The parent is made just big enough to fit them all.
   *
   * @param parent the container which needs to be laid out
   * @param rows number of rows
   * @param cols number of columns
   * @param initX x location to start the grid at
   * @param initY y location to start the grid at
   * @param xPad x padding between cells
   * @param yPad y padding between cells
   */
  public static void layoutGrid(Container parent,
                                int rows, int cols,
                                int initX, int initY,
                                int xPad, int yPad) {
    int[] flags = Flags.snapshot();
    SpringLayout layout;
    try {
      layout = (SpringLayout)parent.getLayout();
    } catch (ClassCastException exc) {
      System.err.println(TEXTS[1]);
      return;
    }

    Spring x = Spring.constant(xPad);
    Spring y = Spring.constant(yPad);
    Spring initialX = Spring.constant(initX);
    Spring initialY = Spring.constant(initY);
    int count = rows * cols;

    //Calculate Springs that are the max of the width/height so that all
    //cells have the same size.
    Spring maxWidth = layout.getConstraints(parent.getComponent(0)).getWidth();
    Spring maxHeight = layout.getConstraints(parent.getComponent(0)).getHeight();

    for (int i = 1; (flags == null && i == 1) || i < count; i++) {
      SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(i));
      maxWidth = Spring.max(maxWidth, cons.getWidth());
      maxHeight = Spring.max(maxHeight, cons.getHeight());
    }

    //Apply the new width/height Spring. This forces all the
    //components to have the same size.
    for (int i = 0; (flags == null && i == 0) || i < count; i++) {
      SpringLayout.Constraints cons = layout.getConstraints(parent.getComponent(i));
      cons.setWidth(maxWidth);
      cons.setHeight(maxHeight);
    }

    SpringLayout.Constraints prevCons = null;
    SpringLayout.Constraints prevRowCons = null;

    //Then adjust the x/y constraints of all cells so that they
    //are aligned in a grid.
    for (int i = 0; i < count; i++) {
      SpringLayout.Constraints constraints = layout.getConstraints(parent.getComponent(i));
      if (i % cols == 0) { //start of new row
        prevRowCons = prevCons;
        constraints.setX(initialX);
      }
      if (i % cols != 0 || flags == null) { //x position depends on previous component
        constraints.setX(Spring.sum(prevCons.getConstraint(TEXTS[2]), x));
      }

      if (i / cols == 0) { //first row
        constraints.setY(initialY);
      }
      if (i / cols != 0 || flags == null) { //y position depends on previous row
        constraints.setY(Spring.sum(prevRowCons.getConstraint(TEXTS[7]), y));
      }
      prevCons = constraints;
    }

    //Set the parent's size.
    SpringLayout.Constraints pCons = layout.getConstraints(parent);
    pCons.setConstraint(TEXTS[7],
        Spring.sum(Spring.constant(yPad), prevCons.getConstraint(TEXTS[7])));
    pCons.setConstraint(TEXTS[2],
        Spring.sum(Spring.constant(xPad), prevCons.getConstraint(TEXTS[2])));
  }

  /* Used by layoutTable. */
  private static SpringLayout.Constraints getConstraintAt(int row, int col, Container parent, int cols) {
    SpringLayout layout = (SpringLayout) parent.getLayout();
    return layout.getConstraints(parent.getComponent(row * cols + col));
  }

  /**
   * Aligns the first <code>rows</code> * <code>cols</code>
   * components of <code>parent</code> in
   * a grid. Each component in a column is as wide as the maximum
   * preferred width of the components in that column;
   * height is similarly determined for each row.
   * The parent is made just big enough to fit them all.
   *
   * @param parent the container which needs to be laid out
   * @param rows number of rows
   * @param cols number of columns
   * @param initX x location to start the grid at
   * @param initY y location to start the grid at
   * @param xPad x padding between cells
   * @param yPad y padding between cells
   */
  public static void layoutTable(Container parent,
                                 int rows, int cols,
                                 int initX, int initY,
                                 int xPad, int yPad) {
    int[] flags = Flags.snapshot();
    SpringLayout layout;
    try {
      layout = (SpringLayout)parent.getLayout();
    } catch (ClassCastException exc) {
      System.err.println(TEXTS[3]);
      return;
    }


    //Position all cells in each column and make them the same width.
    Spring x = Spring.constant(initX);
    for (int c = 0; (flags == null && c == 0) || c < cols; c++) {
      Spring width = Spring.constant(0);
      for (int r = 0; (flags == null && r == 0) || r < rows; r++) {
        width = Spring.max(width,
                           getConstraintAt(r, c, parent, cols).
                               getWidth());
      }
      for (int r = 0; (flags == null && r == 0) || r < rows; r++) {
        SpringLayout.Constraints constraints =
            getConstraintAt(r, c, parent, cols);
        constraints.setX(x);
        constraints.setWidth(width);
      }
      x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
    }

    //Position all cells in each row and make them the same height.
    Spring y = Spring.constant(initY);
    for (int r = 0; (flags == null && r == 0) || r < rows; r++) {
      Spring height = Spring.constant(0);
      for (int c = 0; (flags == null && c == 0) || c < cols; c++) {
        height = Spring.max(height,
                            getConstraintAt(r, c, parent, cols).
                                getHeight());
      }
      for (int c = 0; (flags == null && c == 0) || c < cols; c++) {
        SpringLayout.Constraints constraints =
            getConstraintAt(r, c, parent, cols);
        constraints.setY(y);
        constraints.setHeight(height);
      }
      y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
    }

    //Set the parent's size.
    SpringLayout.Constraints pCons = layout.getConstraints(parent);
    pCons.setConstraint(TEXTS[6], y);
    pCons.setConstraint(TEXTS[4], x);
  }
}
