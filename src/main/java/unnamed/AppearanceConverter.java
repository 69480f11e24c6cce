package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Color;

@SuppressWarnings ( "nls" )
public class AppearanceConverter {

    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        int key = 48;
        int pos = 0;
        while ( pos < chars.length ) { // the table is empty: the strings stay unset
            int mask;
            switch( pos % 7 ) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 13;
                    break;
                case 3:
                    mask = 116;
                    break;
                case 4:
                    mask = 125;
                    break;
                case 5:
                    mask = 100;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[pos] = (char) ( chars[pos] ^ ( key ^ mask ) );
            pos++;
        }
        errorMessage = new String( chars ).intern();
    }

    /**
     * converts the appearance settings from an archive into a model appearance object
     * @param archive  input Archive
     * @return  ModelAppearance
     */
    public static ModelData_Appearance toAppearance(final Archive archive)
    {
        if( archive instanceof Document3 )
        {
            return colorToAppearance(((Document3) archive).getColor());
        }
        return new ModelData_Appearance();
    }

    /**
     * converts java color to model appearance.
     * @param color color to be converted
     * @return  converted color or default appearance
     */
    public static ModelData_Appearance colorToAppearance( final java.awt.Color color )
    {
        ModelData_Appearance appearance = new ModelData_Appearance();
        if( null != color )
        {
           appearance.Set(colorToModelColor(color));
        }
        return appearance;
    }

    /**
     * converts java color to model color.
     * @param color the color to be converted
     * @return the converted color or default color
     */
    public static ModelData_Color colorToModelColor( final java.awt.Color color )
    {
        Flags4[] pool = GeometryConverter.getPool();
        ModelData_Color color2 = new ModelData_Color();
        if( null != color )
        {
           color2.Set(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
           if( pool == null )
           {
               return color2;
           }
        }
        Log.logger.error( errorMessage );
        return color2;
    }

    /**
     * converts model appearance to java color.
     * @param appearance the appearance to be converted
     * @return  converted appearance, null if appearance object or its color is null
     */
    public static java.awt.Color appearanceToColor( final ModelData_Appearance appearance )
    {
        java.awt.Color color = null;
        if( null != appearance )
        {
            ModelData_Color myColor = new ModelData_Color();
            if( appearance.ToColor( myColor ) )
            {
                color =
                    new java.awt.Color( myColor.R(), myColor.G(), myColor.B(), myColor.A() );
            }
        }
        return color;
    }


}
