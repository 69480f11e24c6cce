/*
 * Holds three untyped values; the first is fixed by the constructor, while the second and third
 * start null and can be replaced through setters.
 */
package unnamed;

public class ObjectTriple
{
    private Object first = null;
    private Object second;
    private Object third;


    /**
     * The validation flag is read first; when it is off, construction ends with Flags4.require on
     * whether debug mode is off.
     */
    public ObjectTriple(Object first)
    {
        super();
        boolean cur = PathChooserPanel2.isValidationEnabled();
        this.second = null;
        this.third = null;
        this.first = first;
        if (!cur)
            Flags4.require(!Flags4.isDebugMode());
    }

    public Object getFirst()
    {
        return first;
    }


    public Object getSecond()
    {
        return second;
    }


    public Object getThird()
    {
        return third;
    }


    public void setSecond(Object second)
    {
        this.second = second;
    }


    public void setThird(Object third)
    {
        this.third = third;
    }

}
