/*
 * Splits one text line at a class-wide separator into a trimmed key and an optional trimmed value,
 * and stores a sequence number that alone decides sort order. entryFactory draws that number from
 * a shared counter, so lines mapped through one factory sort in creation order.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class ConfigEntry2 implements Comparable<ConfigEntry2>
{
	public final String key;
	public final String value;
	public final int order;
	public final boolean hasValue;

	final private static String separator;

	// decodes the separator
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		while (index < chars.length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 16;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 81;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 77;
					break;
			}
			chars[index] = (char) (chars[index] ^ (59 ^ mask));
			index++;
		}
		separator = new String(chars).intern();
	}

	ConfigEntry2(String line, int order)
	{
		String[] defaults = RuntimeConfig.getDefaults();
		String[] parts = line.split(separator);
		this.key = parts[0].trim();



		// Only the first two split parts are used; a line without the separator gets hasValue
		// false and an empty value.
		this.hasValue = parts.length > 1;
		if(hasValue)
		{
			if (defaults != null){
				this.value = parts[1].trim();
			}
			else
			{
				this.value = parts[1].trim();
			}
		}
		else
		{
			this.value = "";
		}
		this.order = order;
	}

	@Override
	public int compareTo(ConfigEntry2 o)
	{
		return Integer.compare(order, o.order);
	}

	static Function<String, ConfigEntry2> entryFactory(AtomicInteger order)
	{
		// The atomic increment keeps orders distinct across concurrent calls.
		return s -> new ConfigEntry2(s, order.incrementAndGet());
	}

}
