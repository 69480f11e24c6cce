/*
 * Holds a grid of flags with half as many columns as rows, and converts it to and from a
 * space-separated list of cell indices, where a cell's index is col * rows + row. parse decodes
 * each index into its cell, indexList encodes the set cells back, and orWith merges another grid's
 * set cells into this one.
 */
package unnamed;

public class BitGrid {
	private boolean[][] cells= null;

	public int rowCount() {
		return cells!=null ? cells.length : 0;
	}

	public void setCell(int row, int col, boolean flag) {
		if (cells!=null) {
			cells[row][col]= flag;
		}
	}

	public boolean getCell(int row, int col) {
		return cells!=null ? cells[row][col] : false;
	}

	public String toQuotedString() {
		return "'" + indexList() + "'";
	}

	public BitGrid(int rows) {
		// the grid has half as many columns as rows
		int cols= (int) (0.5 * rows);
		boolean[][] gs= cells= new boolean[rows][cols];
		for (int r= 0; r<rows; r++) {
			for (int c= 0; c<cols; c++) {
				gs[r][c]= false;
			}
		}
	}

	public void orWith(BitGrid source) {
		boolean[][] gs= cells;
		if (gs==null) {
			return;
		}
		int rows= gs.length,
				cols= (int) (0.5 * rows);
		for (int r= 0; r<rows; r++) {
			for (int c= 0; c<cols; c++) {
				if (source.getCell(r, c)) {
					gs[r][c]= true;
				}
			}
		}
	}

	/**
	 * Parses space-separated cell indices, each encoded as col * rows + row.
	 */
	public static BitGrid parse(String script, int rows) {
		BitGrid result= new BitGrid(rows);
		if (!script.isEmpty()) {
			String[] tokens= script.split(" ");
			for (int i= 0; i<tokens.length; i++) {
				// With 4 rows, index 6 gives col 1 and row 2; an index past the last column makes
				// setCell throw.
				int y= Integer.parseInt(tokens[i].trim()),
						col= (int) ((float) y / rows),
						row= y - col * rows;
				result.setCell(row, col, true);
			}
		}
		return result;
	}

	public String indexList() {
		String delimiter= "";
		boolean[][] gs= cells;
		if (gs==null) {
			return delimiter;
		}
		int rows= gs.length, cols= gs[0].length;
		// Rows are walked first, so indices come out grouped by row rather than sorted: with 4
		// rows, cell (0,1) gives 4 before cell (1,0) gives 1.
		for (int r= 0; r<rows; r++) {
			for (int c= 0; c<cols; c++) {
				if (gs[r][c]) {
					delimiter= delimiter.equals("") ? Integer.toString(r + c * rows)
							: delimiter + " " + Integer.toString(r + c * rows);
				}
			}
		}
		return delimiter;
	}
}
