package unnamed;

import annotations.Nullable;

public class RuleResult 
{
	public static final String separator;
	@Nullable public PropertyKey value;
	@Nullable public String text;
	public boolean collapsed = false;
	private static final String[] strings;

	// decodes the string table
	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		if (sourceLength == 0) { strings = decoded; separator = null; } else
		outer: while (true)
		{
			pos++;
			char[] chunkChars = source.substring(pos, pos + chunkLength).toCharArray();
			int charCount = chunkChars.length;
			int index = 0;
			int limit = charCount;
			char[] buffer = chunkChars;
			int key = 29;
			int checkLimit;
			if (charCount <= 1)
			{
				checkLimit = 0;
			}
			else
			{
				checkLimit = 1;
			}
			while (true)
			{
				if (checkLimit == 0)
				{
					int mixKey = key;
					char[] target = buffer;
					int targetIndex = index;
					while (true)
					{
						char[] out = target;
						int outIndex = targetIndex;
						int outKey = mixKey;
						char original = target[targetIndex];
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 108;
								break;
							case 1:
								salt = 10;
								break;
							case 2:
								salt = 14;
								break;
							case 3:
								salt = 37;
								break;
							case 4:
								salt = 122;
								break;
							case 5:
								salt = 9;
								break;
							default:
								salt = 58;
								break;
						}
						out[outIndex] = (char) (original ^ (outKey ^ salt));
						index++;
						if (key != 0)
						{
							break;
						}
						mixKey = key;
						target = buffer;
						targetIndex = key;
					}
					checkLimit = 1;
					continue;
				}
				int limitCopy = limit;
				char[] bufferCopy = buffer;
				int keyCopy = key;
				limit = limitCopy;
				if (limitCopy <= index)
				{
					String value = new String(buffer).intern();
					int finalLimit = limit;
					decoded[count++] = value;
					if ((pos += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(pos);
						break;
					}
					strings = decoded;
					separator = RuleResult.strings[0];
					break outer;
				}
				checkLimit = 0;
			}
		}
	}
	
	@Nullable
	public String toText()
	{
		if (value == null)
			return null;
		
		return value.getName() + strings[1] + text;
	}
}
