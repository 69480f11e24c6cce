/*
 * Each forwarded update event calls a on the stored AppInfo with the owning App2; the event goes
 * unread.
 */
package unnamed;

class ForwardingListener implements AppUpdateListener
{
    final App2 __OWNER;
    
    private final AppInfo arg;
    ForwardingListener(App2 owner, AppInfo info)
    {
        this.__OWNER = owner;
        this.arg = info;
    }
    @Override
    public void forwardEvent(UpdateEvent event)
    {
        arg.a(__OWNER);
    }
}
