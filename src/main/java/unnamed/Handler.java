/*
 * Deprecated hook: checks arguments and executes them with a component factory.
 */
package unnamed;

@Deprecated
public interface Handler {
    @Deprecated
    Reporter3 execute(ComponentFactory parser, Object... argument);

    @Deprecated
    boolean check(Object... arguments);
}
