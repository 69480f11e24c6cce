/*
 * Holds three untyped values; the first is set once by the constructor, and the second and third
 * start null and change only through setters.
 */
package unnamed;

public class ObjectTripleCopy
{
    private Object first;
    private Object second;
    private Object third;


    /**
     * MeasurePanel's active state is read before the fields are set; in testing mode the panel is
     * then marked suppressed exactly when it was not active.
     */
    public ObjectTripleCopy(Object first)
    {
        super();
        boolean cur = MeasurePanel.isActive();
        this.first = null;
        this.second = null;
        this.third = null;
        this.first = first;
        if (Flags4.isTestingMode())
            MeasurePanel.setSuppressed(!cur);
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
