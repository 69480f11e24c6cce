/*
 * Builds a Cylinder2 from the default AppContext3 and shows a NodeItemsDialog for it when run.
 */
package unnamed;

class AppLauncher2 implements Runnable
{
    @Override
    public void run()
    {

        Cylinder2 cylinder = new Cylinder2(AppContext3.createDefault(), null);
        NodeItemsDialog dlg = new NodeItemsDialog(cylinder, null);

        dlg.setVisible(true);
    }
}
