// Stand-in for the CAD SDK (cadex) settings key enum Base_Settings.Id (the program imports it by its binary name).
package cadex;

public enum Base_Settings$Id
{
    UseExceptions
}
