package com.bravaza.songkong.analyse.filename;

import java.text.Normalizer;

/**
 * Simplifies text to plain ASCII for file and folder names.
 */
public class TextNormalizer
{
    private static final String[][] LETTERS = {
            {"ß", "ss"}, {"Æ", "AE"}, {"æ", "ae"}, {"Œ", "OE"}, {"œ", "oe"}, {"Ø", "O"}, {"ø", "o"},
            {"Ł", "L"}, {"ł", "l"}, {"Đ", "D"}, {"đ", "d"}, {"Ð", "D"}, {"ð", "d"}, {"Þ", "TH"}, {"þ", "th"}, {"ı", "i"}};

    /**
     * Remove accents and other marks from letters, e.g. "Björk" becomes "Bjork", spell out letters that have no
     * accent free form, e.g. "ß" becomes "ss", and drop any other character outside ASCII.
     */
    public static String simplifyToAscii(String value)
    {
        String result = value;
        for (String[] letter : LETTERS)
        {
            result = result.replace(letter[0], letter[1]);
        }
        result = Normalizer.normalize(result, Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
        return result.replaceAll("[^\\x00-\\x7F]", "");
    }
}
