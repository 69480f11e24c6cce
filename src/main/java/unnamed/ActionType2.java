package unnamed;

/** What a shared file notification card tells of, as {@link ActionPanelFactory} builds the card. */
public enum ActionType2 {
	CREATION, MODIFICATION, DELETION, REFUSAL_IS_SENT, FINALIZE_VALIDATION, FINALIZE_REFUSAL, VALIDATION, REFUSAL,
	ASK_FOR_VALIDATION, SHARE_WITH_VALIDATION, SHARE
}
