/*
 * Mutable box pairing an object value, null unless passed to the constructor, with a boolean flag
 * starting false; both change only through their setters.
 */
package unnamed;

public class ValueHolder
{
    private boolean flag = false;
    private Object value;

    public ValueHolder() {
        this.value = null;
    }

    public ValueHolder(Object v) {
        this.value = v;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean newFlag) {
        this.flag = newFlag;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
