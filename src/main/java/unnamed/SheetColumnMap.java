/*
 * Records which columns of one spreadsheet sheet hold names, values and units, and maps row keys
 * to row indexes in two tables, one of trimmed names and one of normalized names. The full
 * constructor sets the columns once, and the add methods fill the tables. indexOfNormalized
 * applies the same normalization as addNormalizedIndex before its lookup, so the two must stay in
 * step.
 */
package unnamed;

import annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

public class SheetColumnMap {
	/**
	 * A value of -1 means no column is chosen; the no-argument constructor leaves all three
	 * columns at -1.
	 */
	private int nameColumn = -1;
	private int valueColumn = -1;
	private int unitColumn = -1;
	private int rowIndex;

	private String sheetName = "";
	
	private final Map<String, Integer> nameIndexes = new HashMap<String, Integer>();

	private final Map<String, Integer> normalizedIndexes = new HashMap<String, Integer>();
	
	public int getNameColumn() {
		return nameColumn;
	}

	public int getValueColumn() {
		return valueColumn;
	}
	
	public int getUnitColumn() {
		return unitColumn;
	}
	
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int value) {
		rowIndex = value;
	}
	
	public String getSheetName() {
		return sheetName;
	}
	
	public Map<String, Integer> getNameIndexes() {
		return nameIndexes;
	}

	public Map<String,Integer> getNormalizedIndexes() {
		return normalizedIndexes;
	}
	
	public XSSFSheet getSheet() {
		return sheet;
	}
	private XSSFSheet sheet;
	
	public SheetColumnMap() {
		
	}
	
	public SheetColumnMap(XSSFSheet sheet, int nameColumn, int valueColumn, int unitColumn, String sheetName) {
		this();
		this.sheet = sheet;
		this.nameColumn = nameColumn;
		this.valueColumn = valueColumn;
		this.unitColumn = unitColumn;
		this.sheetName = sheetName;
	}
	
	/**
	 * A later key that normalizes to the same text overwrites the earlier row.
	 */
	public void addNormalizedIndex(@NotNull String normalizedName, int rowIndex) {
		normalizedIndexes.put(
			TextNormalizer.normalize(normalizedName.trim(), NormalizeOption.REMOVE_BAD_FIRST_CHAR), 
			rowIndex);
	}

	/**
	 * Keeps the first row for each trimmed key; later duplicates and null keys are ignored.
	 */
	public void addNameIndex(String key, int rowIndex) {
		if(key == null)
			return;

		if(nameIndexes.containsKey(key.trim()))
			return;
		
		nameIndexes.put(key.trim(), rowIndex);
	}

	public int getNormalizedCount() {
		return normalizedIndexes.size();
	}
	
	/**
	 * Returns -1 when the normalized key is absent.
	 */
	public int indexOfNormalized(@NotNull String key) {
		key = TextNormalizer.normalize(key.trim(), NormalizeOption.REMOVE_BAD_FIRST_CHAR);
		
		if(!normalizedIndexes.containsKey(key))
			return -1;
		
		return normalizedIndexes.get(key);
	}
}
