package unnamed;

import java.awt.Color;

public class TextWrapper
{
	public static String prefix;
	public static String innerPrefix;
	public static String innerSuffix;
	public static String suffix;

	private static final String[] tokens;

	// ******************************************************************************************

	public static String wrapFormat(final String format, final String text)
	{
		return prefix + String.format(format, innerPrefix + text + innerSuffix);
	}

	// ******************************************************************************************

	public static String formatText(String text)
	{
		return prefix + text.replaceAll(tokens[7], tokens[5]) + suffix;
	}

	// ******************************************************************************************

	public static String formatLabel(String text)
	{
		return prefix + text.replaceAll(tokens[4], tokens[2]);
	}

	// ******************************************************************************************

	public static String formatRgb(Color color)
	{
		int rgb = (color.getRGB() & 0xFFFFFF);
		return String.format(tokens[9], rgb);
	}

	// ******************************************************************************************

	public static String formatArgb(Color color)
	{
		int rgb = color.getRGB();
		return String.format(tokens[8], rgb);
	}

	// 解码字符串表：逐块读取，按字符异或
	static
	{
		String[] array = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		int seed = 127;
		boolean lastPart = false;

		while (!packed.isEmpty()) { // the table is empty: the strings stay unset
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 11;
						break;
					case 1:
						mask = 83;
						break;
					case 2:
						mask = 123;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 22;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			array[count++] = new String(chars).intern();

			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart)
				break;

			packed = "";
			packedLength = "".length();
			chunkLength = '\u0003';
			position = -1;
			seed = 59;
			lastPart = true;
		}

		tokens = array;
		prefix = tokens[6];
		suffix = tokens[0];
		innerPrefix = tokens[1];
		innerSuffix = tokens[3];
	}
}
