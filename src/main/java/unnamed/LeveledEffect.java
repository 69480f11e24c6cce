package unnamed;

// Job describing a "leveled" effect
public class LeveledEffect extends BaseJob {

	// values shown in the ongoing and success descriptions
	private double amount;
	private int level;

	public LeveledEffect(RenderJob renderJob) {
		super(renderJob);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public String describe(boolean verbose) {

		// the phase text is extended with the later phases only when no label is set
		String knob = AbstractParameterSet.getLabel();
		String description = new Message2(texts[8]) + "";

		// describe phase
		switch (phase) {

			case DETECT:
				description += new Message2(texts[3]);
				if (knob != null) {
					break;
				}

			case PROPAG:
				description += new Message2(texts[9]);
				if (knob != null) {
					break;
				}

			case TEXTURING:
				description += new Message2(texts[5]);
				break;

			default:
				break;
		}

		String amountString = null;

		// describe status
		switch (status) {

			case DONE_FAIL:
				description += new Message2(texts[15]) + "";
				break;

			case ONGOING:
				description += new Message2(texts[6]);
				if (amount != 0 && level != 0) {
					description += texts[13] + texts[2] + String.format(texts[7], amount) + texts[16]
							+ level + texts[11];
				}
				if (value > 0) {
					amountString = (int) value + "";
					description += texts[18] + amountString + texts[17];
				}
				break;

			case DONE_SUCCESS:
				description += new Message2(texts[12]) + texts[1] + texts[4] + String.format(texts[10], amount)
						+ texts[14] + level + texts[19];
				break;

			default:
				// other statuses have no description
				description = null;
				break;
		}

		if (verbose && annotations != null) {
			description += texts[0] + annotations;
		}

		return description;
	}

	@Override
	public int priority() {
		return 1;
	}

	public static void create(RenderJob renderJob, Phase phase, Status status, Node7 node, String desc) {

		LeveledEffect curvatureJob = new LeveledEffect(renderJob);
		curvatureJob.setPhase(phase);
		curvatureJob.setStatus(status);
		curvatureJob.setNode(node);

		if (node != null) {

			int level;
			double amount = node instanceof Ranged ? ((Ranged) node).getAmount() : ((Cylinder2) node).computeAmount(false);

			if (node instanceof Ranged) {
				level = ((Ranged) node).getLevelCount() - 1;
			}
			else {
				level = 1;
			}

			curvatureJob.setAmount(amount);
			curvatureJob.setLevel(level);
		}

		JobScheduler.notifyListeners(new Job(curvatureJob));
	}

// ***************************************************************************************************************************
// String data
private static final String[] texts;

static {

	final String[] strings = new String[20];

	int i = 0;
	String str = "";
	int strLen = str.length();
	char chunkLength = '\u0003';
	int index = -1;
	int key = 107;
	boolean lastPart = false;

	while (!str.isEmpty()) { // the table is empty: the strings stay unset

		index++;
		char[] charArray = str.substring(index, index + chunkLength).toCharArray();

		for (int j = 0; j < charArray.length; j++) {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 84;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 86;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 52;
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
		key = 114;
		lastPart = true;
	}

	texts = strings;
}
}
