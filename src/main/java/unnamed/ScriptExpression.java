/*
 * Wraps an interval group and an interval so tree code can read fields of that interval by name.
 * evaluate hands the field name to the interval itself when it is an Evaluator, passing a static
 * key and the name split into single characters. Otherwise it delegates to Cache.a, and
 * evaluateToString turns a null result into an empty string.
 */
package unnamed;

import annotations.Exported;

public class ScriptExpression implements TreeElement
{
	private IntervalGroup parser;
	
	private Interval context;
	
	private static final String key;
	
	static
	{
		// decode the obfuscated key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 57;
					break;
				default:
					mask = 118;
					break;
			}
			// Each char is XORed with 115 ^ mask, where mask cycles with the position mod 7.
			chars[i] = (char) ( chars[i] ^ ( 115 ^ mask ) );
		}
		key = new String(chars).intern();
	}
	
	
	public IntervalGroup getParser()
	{
		return this.parser;
	}
	
	
	public Interval getContext()
	{
		return this.context;
	}
	
	
	public boolean isEnabled()
	{
		return true;
	}
	
	
	@Exported
	public Object evaluate(String fieldName)
	{
		// A null interval gives null, which evaluateToString then maps to an empty string.
		if (this.context == null)
		{
			return null;
		}
		
		if (this.context instanceof Evaluator)
		{
			// split("") yields one entry per character, so "ab" becomes the array {"a", "b"}.
			return ( (Evaluator) this.context ).a(key, fieldName.split(""));
		}
		
		return Cache.a(fieldName, this.context);
	}
	
	
	@Exported
	public Object evaluateToString(String fieldName)
	{
		Object res = this.evaluate(fieldName);
		
		return res == null ? new String("") : res.toString();
	}
	
	
	public Object lookup(String fieldName)
	{
		return null;
	}
	
	
	public String format(String key)
	{
		return null;
	}
	
	
	/**
	 * Both arguments are stored as given; evaluate copes with a null interval, getParser and
	 * getContext may return null.
	 */
	public ScriptExpression(IntervalGroup series, Interval context)
	{
		super();
		this.parser = series;
		this.context = context;
	}
	
}
