/*
 * Carries one progress value and, when run, passes it to the MainWindow2's progress component.
 */
package unnamed;

class SetValueTask implements Runnable
{
    final MainWindow2 outer;

    private final int value;


    SetValueTask(MainWindow2 mainWindow2, int value)
    {
        super();
        outer = mainWindow2;
        this.value = value;
    }


    @Override
    public void run()
    {
        outer.progress.setProgressValue(value);
    }

}
