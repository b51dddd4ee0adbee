/*
 * Wraps Integer.parseInt so that a NumberFormatException returns a sentinel value instead. Null,
 * empty, non-numeric and out-of-range strings give 0 or -1.
 */
package com.bravaza.songkong.util;

public class ParseInt
{
    public static int parseIntOrZero(String numberAsString)
    {
        try
        {
            int number = Integer.parseInt(numberAsString);
            return number;
        }
        catch(NumberFormatException pe)
        {
            return 0;
        }
    }

    /**
     * An input of "-1" gives the same result as a failed parse.
     */
    public static int parseIntOrMinusOne(String numberAsString)
    {
        try
        {
            int number = Integer.parseInt(numberAsString);
            return number;
        }
        catch(NumberFormatException pe)
        {
            return -1;
        }
    }
}
