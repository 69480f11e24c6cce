/*
 * Holds one process-wide integer mode behind static getters and setters, plus error texts built
 * when the class loads. Class initialization runs in textual order: mode starts at 0, the first
 * static block sees checkMode return 58 and sets mode to 2, then the second block fills the texts.
 */
package unnamed;

public class ConfigState {
    private static int mode;

    static {
        if( 0 != ConfigState.checkMode() ) {
            ConfigState.setMode( 2 );
        }
    }
    private static final String errorText;
    static final String errorTextOld;
    /** A hidden text (the snapshot format's indent and mark); left unset. */
    static String placeholder;
    static {
        char[] chars = "".toCharArray();
        int key = 57;
        int pos = 0;
        // Each char is XORed with key ^ mask, where the mask is picked by pos % 7 and so repeats
        // every seven chars; pos 8, for example, takes the case 1 mask of 34.
        while( pos < chars.length ) {
            int mask;
            switch( pos % 7 ) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 42;
                    break;
            }
            chars[pos] = (char) ( chars[pos] ^ ( key ^ mask ) );
            pos++;
        }
        errorText = new String( chars ).intern();
        errorTextOld = null;
    }


    /**
     * private constructor
     */
    private ConfigState()
    {
    }

    /**
     * sets the mode
     * @param m the new mode
     */
    public static void setMode(int m) {
        mode = m;
    }

    /**
     * @return the current mode
     */
    public static int getMode() {
        return mode;
    }

    /**
     * @return 58 if the mode is zero, otherwise 0
     */

    public static int checkMode() {
        // The nonzero result marks an unset mode, and the first static block relies on it to move
        // mode from 0 to 2.
        if(0 == getMode()) {
            return 58;
        }
        return 0;
    }

}
