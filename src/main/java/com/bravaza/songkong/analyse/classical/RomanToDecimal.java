package com.bravaza.songkong.analyse.classical;

/**
 * Converts part numbers of classical works between roman numerals and decimal numbers.
 */
public class RomanToDecimal
{
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] NUMERALS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /**
     * Convert the upper case roman numeral the part number starts with, any suffix such as the letter of "IIIb" is
     * ignored.
     *
     * @param partNo e.g. "IV" or "IIIb"
     * @return its value, e.g. 4 or 3, or 0 if it does not start with a roman numeral
     */
    public static int romanToDecimal(String partNo)
    {
        int end = 0;
        while (end < partNo.length() && valueOf(partNo.charAt(end)) > 0)
        {
            end++;
        }
        int total = 0;
        for (int i = 0; i < end; i++)
        {
            int value = valueOf(partNo.charAt(i));
            //A smaller numeral before a larger one is subtracted, as in IV
            if (i + 1 < end && value < valueOf(partNo.charAt(i + 1)))
            {
                total -= value;
            }
            else
            {
                total += value;
            }
        }
        return total;
    }

    private static int valueOf(char c)
    {
        switch (c)
        {
            case 'I': return 1;
            case 'V': return 5;
            case 'X': return 10;
            case 'L': return 50;
            case 'C': return 100;
            case 'D': return 500;
            case 'M': return 1000;
            default: return 0;
        }
    }

    /**
     * @param number a positive decimal number, e.g. "3"
     * @return the number as a roman numeral, e.g. "III", or null if not a positive number
     */
    public static String decimalToRoman(String number)
    {
        int value;
        try
        {
            value = Integer.parseInt(number.trim());
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
        if (value <= 0)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < VALUES.length; i++)
        {
            while (value >= VALUES[i])
            {
                sb.append(NUMERALS[i]);
                value -= VALUES[i];
            }
        }
        return sb.toString();
    }
}
