/*
 * Builds a panel of option radio buttons, five general options plus translate and rotate, each
 * created only when the touch screen feature is off and its own context conditions hold, otherwise
 * left null. Each button's action listener forwards to a ConfigRegistry toggle method, while
 * refreshButtons pulls the current selection state back from the context and ConstraintHandles
 * into the buttons. updateTransformButtons then enables translate and rotate from the current
 * archive's transform modes and shows the ModeSlider for the mode that ConstraintHandles holds.
 * The constructor calls initialize, which sets the fields that the refresh paths read later.
 */
package unnamed;

import annotations.Nullable;

import java.util.List;

import javax.swing.JRadioButton;

/**
 * Panel holding option radio buttons, including the translate and rotate
 * transformation buttons. Each button is only created when the current
 * settings allow it; otherwise its field stays <code>null</code>.
 */
public class TransformOptionsPanel extends BasePanel2 {

	private static final long serialVersionUID = 1L;

	private JRadioButton firstButton;

	private JRadioButton secondButton;

	private JRadioButton thirdButton;

	private JRadioButton fourthButton;

	@Nullable
	private JRadioButton fifthButton;

	@Nullable
	private JRadioButton translateButton;

	@Nullable
	private JRadioButton rotateButton;

	/**
	 * Sliders for the translate and rotate modes are created hidden together with their buttons
	 * and set to null together with them, so buttonsReady, which checks only the buttons, also
	 * covers the sliders.
	 */
	@Nullable
	private ModeSlider translatePanel;

	@Nullable
	private ModeSlider rotatePanel;

	/**
	 * Constructs a new {@link TransformOptionsPanel} and creates its buttons.
	 *
	 * @param imageContext
	 *            Application context
	 * @param p
	 *            passed on to {@link BasePanel2}
	 */
	TransformOptionsPanel(final AppContext5 imageContext, final int p) {
		super(imageContext, p);
		initialize();
	}

	/**
	 * Sets up all of the panel fields based on the initial state.
	 */
	@Override
	public final boolean initialize() {
		addFirstButton();
		addSecondButton();
		addThirdButton();
		addFourthButton();
		addFifthButton();
		addTranslateButton();
		addRotateButton();
		return true;
	}

	public void addFirstButton() {
		// The field is set to null rather than left alone, so that refreshButtons, which tests
		// each field for null, skips this option.
		if (Feature2.TOUCH_SCREEN.isEnabled()) {
			firstButton = null;
		} else {
			final List op = ButtonFactory
					.createOptions(new String[] { labels[0], labels[2], labels[15] });
			firstButton = ButtonFactory.createRadioButton(Message2.EMPTY, op, this.getButtonConfig(), null, null,
					new Message2(labels[14]), this.getButtonSize());
			firstButton.addActionListener((event) -> {
				ConfigRegistry.toggleFirstOption();
			});
			add(firstButton);
		}
	}

	public void addSecondButton() {
		if (Feature2.TOUCH_SCREEN.isEnabled()) {
			secondButton = null;
		} else {
			final List o = ButtonFactory
					.createOptions(new String[] { labels[5], labels[16], labels[20] });
			secondButton = ButtonFactory.createRadioButton(Message2.EMPTY, o, this.getButtonConfig(), null, null,
					new Message2(labels[7]), this.getButtonSize());
			secondButton.addActionListener((event) -> {
				ConfigRegistry.toggleSecondOption();
			});
			add(secondButton);
		}
	}

	public void addThirdButton() {
		// The button is skipped when the third option flag is off, when touch screen is on, when
		// any AppContext3 instance reports active, or when getEntries(true) is empty while the
		// context is not restricted; a non-empty list or a restricted context lets it through.
		if (!isFeatureEnabled()
				|| Feature2.TOUCH_SCREEN.isEnabled()
				|| AppContext3.anyMatch(
						AppContext3::isActive)
				|| (AppContext4.getInstance().getEntries(true)
						.isEmpty() && !AppContext3
								.getInstance().isRestricted())) {
			thirdButton = null;
		} else {
			final String[] thirdLabels = new String[] { labels[27],
					labels[29], labels[18], labels[28] };
			final List op = ButtonFactory.createOptions(thirdLabels);
			thirdButton = ButtonFactory.createRadioButton(Message2.EMPTY, op, this.getButtonConfig(), null, null,
					new Message2(labels[3]), this.getButtonSize());
			thirdButton.addActionListener((event) -> {
				ConfigRegistry.toggleThirdOption();
			});
			add(thirdButton);
		}
	}

	public void addFourthButton() {
		// This is the same gate as the third button, except that it reads the static
		// fourthOptionEnabled flag directly and tests only the singleton's isActive rather than
		// matching over all AppContext3 instances.
		if (!AppContext3.fourthOptionEnabled
				|| Feature2.TOUCH_SCREEN
						.isEnabled()
				|| AppContext3.getInstance().isActive() || (AppContext4.getInstance().getEntries(true).isEmpty()
						&& !AppContext3.getInstance().isRestricted())) {
			fourthButton = null;
		} else {
			final String[] fourthLabels = new String[] { labels[23],
					labels[8], labels[17], labels[21] };
			final List op = ButtonFactory.createOptions(fourthLabels);
			fourthButton = ButtonFactory.createRadioButton(Message2.EMPTY, op, this.getButtonConfig(), null, null,
					new Message2(labels[12]), this.getButtonSize());
			fourthButton.addActionListener((event) -> {
				ConfigRegistry.toggleFourthOption();
			});
			// The button is added to the panel even when it is hidden, so only its visibility
			// depends on isFourthOptionVisible.
			fourthButton.setVisible(AppContext4.getInstance().isFourthOptionVisible());
			add(fourthButton);
		}
	}

	public void addFifthButton() {
		if (this.getContext().isRestricted()
				|| Feature2.TOUCH_SCREEN.isEnabled()) {
			fifthButton = null;
		} else {
			final String[] fifthLabels = new String[] { labels[24],
					labels[4], labels[10] };
			final List op = ButtonFactory.createOptions(fifthLabels);
			fifthButton = ButtonFactory.createRadioButton(Message2.EMPTY, op, this.getButtonConfig(), null, null,
					new Message2(labels[22]), this.getButtonSize());
			fifthButton.addActionListener((event) -> {
				ConfigRegistry.toggleFifthOption();
			});
			final ConstraintHandles rect = ConstraintHandles
					.getInstance();
			// The initial selection mirrors ConstraintHandles, which is the same source
			// refreshButtons reads for this button.
			fifthButton.setSelected(rect.isSelected());
			add(fifthButton);
		}
	}

	/**
	 * Adds the translate button and creates its hidden slider.
	 */
	public void addTranslateButton() {
		if (this.getContext().isRestricted()
				|| Feature2.TOUCH_SCREEN.isEnabled()) {
			translateButton = null;
			translatePanel = null;
		} else {
			final String[] transLabels = new String[] { labels[19],
					labels[9], labels[1] };
			final List op = ButtonFactory.createOptions(transLabels);
			translateButton = ButtonFactory.createRadioButton(Message2.EMPTY, op, this.getButtonConfig(), null, null,
					new Message2(labels[11]), this.getButtonSize());
			translateButton.addActionListener((event) -> {
				ConfigRegistry.toggleTranslate();
			});
			// The slider is built hidden and is not added to this panel here;
			// updateTransformButtons attaches it to translateButton and shows it only when
			// translate ends up selected.
			translatePanel = new ModeSlider(this.getContext(),
					TransformMode.TRANSLATE);
			translatePanel.setVisible(false);
			add(translateButton);
		}
	}

	/**
	 * Adds the rotate button and creates its hidden slider.
	 */
	public void addRotateButton() {
		if (this.getContext().isRestricted()
				|| Feature2.TOUCH_SCREEN.isEnabled()) {
			rotateButton = null;
			rotatePanel = null;
		} else {
			final String[] rotLabels = new String[] { labels[25],
					labels[26], labels[6] };
			final List op = ButtonFactory.createOptions(rotLabels);
			rotateButton = ButtonFactory.createRadioButton(Message2.EMPTY, op, this.getButtonConfig(), null, null,
					new Message2(labels[13]), this.getButtonSize());
			rotateButton.addActionListener((event) -> {
				ConfigRegistry.toggleRotate();
			});
			rotatePanel = new ModeSlider(this.getContext(),
					TransformMode.ROTATE);
			rotatePanel.setVisible(false);
			add(rotateButton);
		}
	}

	@Nullable
	public JRadioButton getTranslateButton() {
		return translateButton;
	}

	private boolean isFeatureEnabled() {
		if (AppContext3.thirdOptionEnabled && !Feature2.TOUCH_SCREEN
				.isEnabled()) {
			return true;
		}
		return false;
	}

	public void applyOption(final boolean isHorizontal) {
		// Does nothing while the second button is disabled; refreshButtons sets that enabled state
		// from the context's isSecondOptionDisabled, so this guard follows the context.
		if (!secondButton.isEnabled()) {
			return;
		}
		this.getContext().setSecondOption(isHorizontal);
		this.refreshButtons(null);
	}

	/**
	 * Determines if any of the required fields for transform options are null.
	 *
	 * @return <code>true</code> if no fields are null.
	 */
	public boolean buttonsReady() {
		// Translate and rotate buttons are set to null under the same conditions, so either one
		// being null means the transform controls are absent and updateTransformButtons must not
		// touch them.
		if (this.translateButton == null
				|| this.rotateButton == null) {
			return false;
		}
		return true;
	}

	public void refreshButtons(final String p) {
		// Nothing is synced until the context reports ready, and this early return also skips
		// updateTransformButtons.
		if (!this.getContext().isReady()) {
			return;
		}
		ConstraintHandles french = ConstraintHandles
				.getInstance();
		boolean pl;

		if (firstButton != null) {
			pl = this.getContext().isFirstOptionSelected();
			firstButton.setSelected(pl);
		}

		if (secondButton != null) {
			// The enabled state is applied first so that the selection read next can use it: a
			// disabled second button is left unselected even if the context reports the option
			// selected.
			pl = this.getContext().isSecondOptionDisabled();
			secondButton.setEnabled(!pl);
			pl = secondButton.isEnabled() && this.getContext().isSecondOptionSelected();
			secondButton.setSelected(pl);
		}

		if (thirdButton != null) {
			pl = this.getContext().isThirdOptionSelected();
			thirdButton.setSelected(pl);
		}

		if (fourthButton != null) {
			pl = this.getContext().isFourthOptionSelected();
			fourthButton.setSelected(pl);
		}

		if (fifthButton != null) {
			pl = french.isSelected();
			fifthButton.setSelected(pl);
		}

		updateTransformButtons();
		if (p == null) {
			return;
		}
	}

	public void updateTransformButtons() {
		final String style = BasePanel2.getVariant();
		if (!this.buttonsReady()) {
			return;
		}

		// Find out if the current image context supports transformations
		// If not disable all transformation buttons and hide their panels
		ConstraintHandles rect = ConstraintHandles
				.getInstance();
		final Archive c = Session
				.getCurrentArchive();
		// Without a current archive, transforms count as unsupported and the mode list is empty,
		// which sends control into the disabling branch below.
		final boolean s = c != null ? c.supportsTransforms() : false;
		final TransformMode[] transforms = c != null
				? c.getTransformModes()
				: new TransformMode[0];
		if (c != null) {
			FeatureFlags.update();
		}

		// Any of these three conditions deselects and disables both buttons and hides both
		// sliders; with a style set the method stops there, while without one it goes on to the
		// enabling loop.
		if (!s
				|| CollectionUtil.isEmpty(transforms)
				|| Session
						.getInstance().isReadOnly()) {
			translateButton.setSelected(false);
			translateButton.setEnabled(false);
			translatePanel.setVisible(false);
			rotateButton.setSelected(false);
			rotateButton.setEnabled(false);
			rotatePanel.setVisible(false);
			if (style != null) {
				return;
			}
		}

		boolean setUpTranslate = false;
		boolean setUpRotate = false;
		// Setup transformable features (actually enable the buttons);
		// without a style the first mode is handled before any bounds check
		if (style == null || transforms.length > 0) {
			int index = 0;
			do {
				// Each listed mode enables its own button, and without a style a ROTATE entry
				// enables translate as well; for example, modes {ROTATE} with no style enable both
				// buttons.
				switch (transforms[index]) {
				case TRANSLATE:
					translateButton.setEnabled(true);
					break;
				case ROTATE:
					rotateButton.setEnabled(true);
					if (style == null) {
						translateButton.setEnabled(true);
					}
					break;
				default:
					break;
				}
				index++;
			} while (index < transforms.length);
		}
		// Update the selections of the buttons if rect is not null
		if (rect != null) {
			// Selection follows the ConstraintHandles mode, but only when the archive supports
			// transforms (s); for example, mode ROTATE with no style and s true selects both
			// buttons and later shows both sliders.
			switch (rect.mode) {
			case ROTATE:
				setUpRotate = s;
				if (style == null) {
					setUpTranslate = s;
				}
				break;
			case TRANSLATE:
				setUpTranslate = s;
				break;
			default:
				break;
			}
		}
		translateButton.setSelected(setUpTranslate);
		if (setUpTranslate) {
			// attach is called before the slider is made visible, and only for a selected button;
			// an unselected button's slider is hidden without being attached.
			translatePanel.attach(translateButton);
		}
		translatePanel.setVisible(setUpTranslate);
		rotateButton.setSelected(setUpRotate);
		if (setUpRotate) {
			rotatePanel.attach(rotateButton);
		}
		rotatePanel.setVisible(setUpRotate);
	}

	/**
	 * Label texts indexed 0 to 29 are set once by the static block below; each add method picks
	 * three or four of them for its option list and one more for the Message2 it passes to
	 * createRadioButton.
	 */
	private static final String[] labels;

	static {
		final String[] temp = new String[30];
		int tempIdx = 0;
		String obf = "";
		int obfLength = obf.length();
		char shift = (char) 9;
		int pos = -1;
		int key = 9;
		boolean secondPart = false;
		while (!obf.isEmpty()) { // the table is empty: the strings stay unset
			pos++;
			final char[] oarr = obf.substring(pos, pos + shift).toCharArray();
			int ndx = 0;
			do {
				final char c;
				switch (ndx % 7) {
				case 0:
					c = (char) 45;
					break;
				case 1:
					c = (char) 9;
					break;
				case 2:
					c = (char) 53;
					break;
				case 3:
					c = (char) 98;
					break;
				case 4:
					c = (char) 12;
					break;
				case 5:
					c = (char) 81;
					break;
				default:
					c = (char) 97;
				}
				oarr[ndx] ^= (char) (key ^ c);
				ndx++;
			} while (ndx < oarr.length);
			temp[tempIdx++] = new String(oarr).intern();
			if ((pos += shift) < obfLength) {
				shift = obf.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Continue with the second encoded part
			obf = "";
			obfLength = obf.length();
			shift = (char) 19;
			pos = -1;
			key = 74;
			secondPart = true;
		}
		labels = temp;
	}

}
