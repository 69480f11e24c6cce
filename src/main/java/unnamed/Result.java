/*
 * Holds either a Settings3 or a QualityScore, chosen by constructor; the getter for the other one
 * returns null.
 */
package unnamed;

public class Result
{
	private Settings3 settings = null;

	private QualityScore score = null;

	public Result(Settings3 settings)
	{
		this.settings = settings;
	}

	public Result(QualityScore score)
	{
		this.score = score;
	}

	public Settings3 getSettings()
	{
		return settings;
	}

	public QualityScore getScore()
	{
		return score;
	}

} // class Result
