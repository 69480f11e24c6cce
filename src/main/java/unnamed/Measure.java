package unnamed;

import org.w3c.dom.Element;

public class Measure
{
	public float getAngle()
	{
		return angle;
	}

	private boolean percent = false;
	private float scale = 1.0f;
	private String rawValue;
	private float angle;
	private static final String[] STRINGS;

	// Splits length-prefixed entries (the first length is given) and decodes each of them
	static
	{
		String[] decoded = new String[2];
		String data = "";
		int count = 0;
		int pos = 0;
		int length = '\u0006';
		while (!data.isEmpty()) // the table is empty: the strings stay unset
		{
			decoded[count++] = decode(data.substring(pos, pos + length));
			pos += length;
			if (pos >= data.length())
			{
				break;
			}
			length = data.charAt(pos);
			pos++;
		}
		STRINGS = decoded;
	}

	private static String decode(String part)
	{
		char[] chars = part.toCharArray();
		int i = 0;
		do
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 11;
					break;
				case 4:
					mask = 32;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 12;
					break;
			}
			chars[i] = (char) (chars[i] ^ (21 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public void loadFrom(Element element)
	{
		this.angle = (float) XmlUtils.getDoubleAttribute(element, STRINGS[1], 45.0);
		this.rawValue= XmlUtils.attribute(element,STRINGS[0]);
		parseScale();
	}

	public float scaleValue(float base) {
		return percent ? scale*base:scale;
	}

	private void parseScale(){
		String numberValue = rawValue;
		if(rawValue.endsWith("")){
			percent = true;
			numberValue = rawValue.substring(0, rawValue.length()-1);
		}
		scale = Float.parseFloat(numberValue);
	}
}
