package unnamed;

/** A single pick selection: the picked level, its index or value, and the layer it was picked on. */
public class Selection {
	public PickLevel type = PickLevel.NONE;
	public int index = -1;
	public PickLayer layer = PickLayer.NONE;
	public Object value = null;
	
	public Selection(PickLevel type, Object value, PickLayer layer) {
		this.type = type;
		this.layer = layer;
		switch(type) {
			case VERTEX:
			case EDGE:
			case FACE:
				this.index = (Integer) value;
				break;
			case DETAIL:
				this.value = value;
				break;
		}
	}
	
	public Selection() {
	}
	
	@Override
	public String toString() {
		String type_s = this.type.toString();
		int index = this.index;
		String value_s = this.value != null ? (" "+ this.value.toString()) : ("");
		String layer_s = this.layer.toString();
		
		return type_s + strings[1] + index + value_s + strings[0] + layer_s;
	}
	
	//true if type, index, layer and value (by reference) all equal those of "selection"
	public boolean equalTo(Selection selection) {
		if (this.type == selection.type && this.index == selection.index && this.layer == selection.layer && this.value == selection.value) {
			return true;
		}
		return false;
	}

	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] table = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = 2;
		int offset = -1;
		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 55;
						break;
					case 1:
						key = 57;
						break;
					case 2:
						key = 125;
						break;
					case 3:
						key = 65;
						break;
					case 4:
						key = 69;
						break;
					case 5:
						key = 70;
						break;
					default:
						key = 98;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (57 ^ key));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += segmentLength) >= packedLength) {
				break;
			}
			segmentLength = packed.charAt(offset);
		}
		strings = table;
	}
}
