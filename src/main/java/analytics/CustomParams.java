package analytics;

import java.util.Map;

/**
 * Formats the parameters sent in one custom dimension.
 */
public class CustomParams
{
    private CustomParams()
    {
    }

    /**
     * Each entry becomes "&key=value", in the map's iteration order. For example usr=1, pwd=0
     * gives "&usr=1&pwd=0"; an empty map gives "".
     */
    public static String getCustomParam( Map< String, String > params )
    {
        StringBuilder param = new StringBuilder();
        for ( Map.Entry< String, String > entry : params.entrySet() )
        {
            param.append( '&' ).append( entry.getKey() ).append( '=' ).append( entry.getValue() );
        }
        return param.toString();
    }
}
