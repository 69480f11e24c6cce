// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

import java.util.ArrayList;
import java.util.List;

// progress of a reader operation, reported to registered observers
public class Base_ProgressStatus implements AutoCloseable
{
    public abstract static class Observer
    {
        public abstract void ChangedValue(Base_ProgressStatus status);

        public abstract void Completed(Base_ProgressStatus status);
    }

    private final List<Observer> observers = new ArrayList<>();
    private float value;

    public void Register(Observer observer)
    {
        observers.add(observer);
    }

    public float Value()
    {
        return value;
    }

    public void SetValue(float value)
    {
        this.value = value;
        for(Observer observer : observers)
            observer.ChangedValue(this);
    }

    public void Complete()
    {
        for(Observer observer : observers)
            observer.Completed(this);
    }

    @Override
    public void close()
    {
        observers.clear();
    }
}
