package unnamed;

/**
 * The kinds of notification cards. Each kind makes its card through a {@link ComponentFactory}.
 */
public enum MessageType implements Handler {
	MESSAGE, MESSAGEWITHACTION, PROGRESSBAR, SUBSCRIPTIONNOTIFICATION;

	@Override
	public Reporter3 execute(ComponentFactory parser, Object... argument) {
		// The factory makes the card for this kind.
		return parser.create(this, argument);
	}

	/** @return whether the arguments can make a card of this kind: a title at least */
	@Override
	public boolean check(Object... arguments) {
		// A null or empty argument array, or a null first argument, fails the check.
		return arguments != null && arguments.length > 0 && arguments[0] != null;
	}
}
