/*
 * Answers all four update callbacks the same way, calling Config.b with the owning App2; the event
 * is never read, so which callback fires makes no difference.
 */
package unnamed;

class RefreshListener implements AppUpdateListener
{
    final App2 __OWNER;
    
    RefreshListener(App2 owner)
    {
        this.__OWNER = owner;
    }
    @Override
    public void onFirstEvent(UpdateEvent event)
    {
        Config.b(__OWNER);
    }
    @Override
    public void onSecondEvent(UpdateEvent event)
    {
        Config.b(__OWNER);
    }
    @Override
    public void onThirdEvent(UpdateEvent event)
    {
        Config.b(__OWNER);
    }
    @Override
    public void onFourthEvent(UpdateEvent event)
    {
         Config.b(__OWNER);
    }
}
