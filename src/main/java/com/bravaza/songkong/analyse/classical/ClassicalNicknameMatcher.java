package com.bravaza.songkong.analyse.classical;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * When all else fails we look for exact matches of quoted text, for instance
 *
 * <p>
 * <b>Concerto for 4 Violins and "Cello" in B minor, RV 580, op. 3 no. 10: III. Allegro</b><br>
 */
public class ClassicalNicknameMatcher
{

    private static Pattern pattern1;

    static
    {
        // Captures only ASCII letters between double quotes, so quoted text with spaces, digits or
        // accents is not found.
        pattern1 = Pattern.compile("\"([A-Za-z]+)\"");
    }

    /**
     * @param title
     * @return
     */
    public static String getClassicalNickname(String title)
    {
        Matcher m = pattern1.matcher(title);
        // Only the first quoted word is returned, and null when there is none.
        if(m.find())
        {
            return m.group(1);
        }
        return null;
    }

    /**
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println(getClassicalNickname("Concerto for 4 Violins and \"Cello\" in B minor, RV 580, op. 3 no. 10: III. Allegro"));
    }
}
