package unnamed;

// Job describing a "scaled" effect
public class ScaledEffect extends BaseJob {

	/**
	 * The amount shown in the ongoing and success descriptions
	 */
	private double amount;

	public ScaledEffect(RenderJob renderJob) {
		super(renderJob);
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public String describe(boolean verbose) {

		// the detect phase text is extended only when no label is set
		String knob = AbstractParameterSet.getLabel();
		String description = new Message2(texts[3]) + "";

		// describe phase
		switch (phase) {

			case DETECT:
				description += new Message2(texts[7]);
				if (knob != null) {
					break;
				}

			case TEXTURING:
				description += new Message2(texts[12]);

			default:
				break;
		}

		String amountString = null;

		// describe status
		switch (status) {

			case DONE_FAIL:
				description += new Message2(texts[5]) + "";
				break;

			case ONGOING:
				description += new Message2(texts[10]);
				if (amount != 0) {
					description += texts[16] + texts[11] + String.format(texts[13], amount) + texts[15];
				}
				if (value > 0) {
					amountString = (int) value + "";
					description += texts[0] + amountString + texts[4];
				}
				break;

			case DONE_SUCCESS:
				description += new Message2(texts[1]) + texts[2] + texts[14] + String.format(texts[9], amount)
						+ texts[8];
				break;

			default:
				// other statuses have no description
				description = null;
				break;
		}

		// append annotations
		if (verbose && annotations != null) {
			description += texts[6] + annotations;
		}

		return description;
	}

	public static void create(RenderJob renderJob) {

		// create scaledEffect job at detect phase as fail
		ScaledEffect scaledEffect = new ScaledEffect(renderJob);
		scaledEffect.setPhase(Phase.DETECT);
		scaledEffect.setStatus(Status.DONE_FAIL);
		JobScheduler.notifyListeners(new Job(scaledEffect));
	}

	public static void createScaled(RenderJob renderJob, double amount) {

		// create scaledEffect job at detect phase as success
		ScaledEffect scaledEffect = new ScaledEffect(renderJob);
		scaledEffect.setPhase(Phase.DETECT);
		scaledEffect.setStatus(Status.DONE_SUCCESS);
		scaledEffect.setAmount(amount);
		JobScheduler.notifyListeners(new Job(scaledEffect));
	}

	@Override
	public int priority() {
		return 3;
	}

// ***************************************************************************************************************************
// String data
private static final String[] texts;

static {
	final String[] strings = new String[17];

	int i = 0;
	String str = "";
	int strLen = str.length();
	char chunkLength = '\u0003';
	int index = -1;
	int key = 5;
	boolean lastPart = false;

	while (!str.isEmpty()) { // the table is empty: the strings stay unset

		index++;
		char[] charArray = str.substring(index, index + chunkLength).toCharArray();

		for (int j = 0; j < charArray.length; j++) {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 100;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 67;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 120;
					break;
			}
			charArray[j] = (char) (charArray[j] ^ (key ^ mask));
		}

		strings[i++] = new String(charArray).intern();

		// each chunk is followed by the length of the next one
		if ((index += chunkLength) < strLen) {
			chunkLength = str.charAt(index);
			continue;
		}

		if (lastPart) {
			break;
		}

		// continue with the second block, decoded with another key
		str = "";
		strLen = str.length();
		chunkLength = '\u0003';
		index = -1;
		key = 95;
		lastPart = true;
	}

	texts = strings;
}

}
