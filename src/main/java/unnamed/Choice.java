package unnamed;

/** One of the choices a session offers its grids (ChoiceSource.getChoices()); the grids draw their plain cells without any. */
public class Choice {
}
