/*
 * Holds nothing; its private constructor blocks creating instances outside it.
 */
package unnamed;

public class UtilHolder {

    private UtilHolder() {

    }
    
}
