package geom;

/**
 * Any 3-component tuple of the geometry package (points and vectors); its components are read as
 * doubles through {@link ClickEvent#x()}, {@link ClickEvent#y()}, {@link ClickEvent#z()}.
 */
public interface Tuple3 extends ClickEvent
{
}
