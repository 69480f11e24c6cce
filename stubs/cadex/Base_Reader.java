// Stand-in for the CAD SDK (cadex), a whole CAD system that no registry serves: a plain stand-in that lets the
// program's code run, with only the members the program calls.
package cadex;

// Base of the format readers. Reading needs the SDK and its licence; the stand-in has neither, so ReadFile
// refuses and nothing is transferred.
public class Base_Reader
{
    private Base_ProgressStatus status;
    private boolean read;

    public void SetProgressStatus(Base_ProgressStatus status)
    {
        this.status = status;
    }

    public boolean ReadFile(Base_UTF16String path)
    {
        read = false;
        return read;
    }

    public boolean Transfer(ModelData_Model model)
    {
        if(!read)
            return false;
        if(status != null)
            status.Complete();
        return true;
    }
}
