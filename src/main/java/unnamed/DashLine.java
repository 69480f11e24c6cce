package unnamed;

public class DashLine
{
	public int   len;

	public DashLine()
	{
		len = 0;
	}

	public DashLine(int len)
	{
		this.len = len;
	}

	/* Erstellt Trennlinie parallel zur Inhaltsbreite. */

	public String buildSeparator()
	{
		int limit = ModelLoader.getLimit();
		StringBuilder result = new StringBuilder(len+1);
		int i = 0;

		// with a zero limit at least one dash is written
		if (limit == 0)
		{
			result.append("-");
			i++;
		}

		for (; i<len; i++)
			result.append("-");

		result.append(" ");

		return result.toString();
	} // buildSeparator

	public void reset()
	{
	} // reset

} // class DashLine
