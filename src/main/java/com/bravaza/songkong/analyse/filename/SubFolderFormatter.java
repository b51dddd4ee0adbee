package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.util.Platform;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Modify folder or filename so may be used as part of subfolder or filename
 * i.e remove dodgy characters on some platforms and convert to Ascii if necessary
 */
public class SubFolderFormatter
{

    //This mask is used only within SongKong to reference Folder field
    public static final String FOLDER_SEPARATOR_MASK="folderseparator";

    //Characters not allowed in Windows file names
    private static final Pattern windowsPattern = Pattern.compile("\\*|\\p{Cc}|>|<|\\?|\"|\\||:");

    //Different for different platforms but generally dont allow control chars
    private final static List<Pattern> patterns = new ArrayList<Pattern>();
    /**
     * Every list is indexed by Platform.getPlatform() and has four entries. Entries 0 and 1 treat
     * backslash as the separator, and entries 2 and 3 treat '/' as the separator.
     */
    private final static List<Pattern> patterns2;
    private final static List<Pattern> patterns3;
    private final static List<Pattern> patterns4;
    private final static List<Pattern> patterns5;
    private final static List<Pattern> patterns6;
    private final static List<Pattern> patterns7;
    private final static List<Pattern> patterns8;

    static
    {
        // Entries 0 and 1 strip '/' and '?', while entries 2 and 3 strip backslash and keep '?'.
        // Both strip colons and control characters.
        patterns.add(Pattern.compile("/|\\*|\\p{Cc}|>|<|\\?|\"|\\||:"));
        patterns.add(Pattern.compile("/|\\*|\\p{Cc}|>|<|\\?|\"|\\||:"));
        patterns.add(Pattern.compile("\\\\|\\p{Cc}|\\*|>|<|\"|\\||:"));
        patterns.add(Pattern.compile("\\\\|\\p{Cc}|\\*|>|<|\"|\\||:"));

        // Remove spaces before a separator
        patterns2 = new ArrayList<Pattern>();
        patterns2.add(Pattern.compile("( +)(\\\\)"));
        patterns2.add(Pattern.compile("( +)(\\\\)"));
        patterns2.add(Pattern.compile("( +)(/)"));
        patterns2.add(Pattern.compile("( +)(/)"));

        // Remove spaces after a separator
        patterns3 = new ArrayList<Pattern>();
        patterns3.add(Pattern.compile("(\\\\)( +)"));
        patterns3.add(Pattern.compile("(\\\\)( +)"));
        patterns3.add(Pattern.compile("(/)( +)"));
        patterns3.add(Pattern.compile("(/)( +)"));

        //Dont allow multiple separators
        patterns4 = new ArrayList<Pattern>();
        patterns4.add(Pattern.compile("(\\\\)+"));
        patterns4.add(Pattern.compile("(\\\\)+"));
        patterns4.add(Pattern.compile("(/)+"));
        patterns4.add(Pattern.compile("(/)+"));


        //Never allow a path to end with a separator
        patterns5 = new ArrayList<Pattern>();
        patterns5.add(Pattern.compile("(\\\\)+$"));
        patterns5.add(Pattern.compile("(\\\\)+$"));
        patterns5.add(Pattern.compile("(/)+$"));
        patterns5.add(Pattern.compile("(/)+$"));

        //Replace any dots or spaces immediately before a slash
        patterns6 = new ArrayList<Pattern>();
        patterns6.add(Pattern.compile("([\\. ]+)(\\\\)"));
        patterns6.add(Pattern.compile("([\\. ]+)(\\\\)"));
        patterns6.add(Pattern.compile("([\\. ]+)(/)"));
        patterns6.add(Pattern.compile("([\\. ]+)(/)"));

        //Never allow filename to end with dot or space
        patterns7 = new ArrayList<Pattern>();
        // This applies to the whole string only: "Album..." becomes "Album".
        patterns7.add(Pattern.compile("([\\. ]+)+$"));
        patterns7.add(Pattern.compile("([\\. ]+)+$"));
        patterns7.add(Pattern.compile("([\\. ]+)+$"));
        patterns7.add(Pattern.compile("([\\. ]+)+$"));

        //Never allow a folder or filename to start with dot or space
        patterns8 = new ArrayList<Pattern>();
        // This only matches after a separator, so "a/.x" becomes "a/x". A leading dot at the very
        // start of the string is kept.
        patterns8.add(Pattern.compile("(\\\\)([\\. ]+)"));
        patterns8.add(Pattern.compile("(\\\\)([\\. ]+)"));
        patterns8.add(Pattern.compile("(/)([\\. ]+)"));
        patterns8.add(Pattern.compile("(/)([\\. ]+)"));
    };


    private static SubFolderFormatter df;

    /**
     * The instance carries no data, since all patterns are static. Creation is not synchronized.
     */
    public static SubFolderFormatter getInstanceOf()
    {
        if(df==null)
        {
            df = new SubFolderFormatter();
        }
        return df;
    }

    /**
     * Remove invalid chars for current platform
     *
     * @param s
     * @return
     */
    public static String removeInvalidChars(String s)
    {
        // Order matters here. Spaces around separators go before repeated separators collapse: "a
        // / / b" becomes "a// b", then "a//b", then "a/b".
        Matcher m = patterns.get(Platform.getPlatform()).matcher(s);
        String newStr = m.replaceAll("");

        m = patterns2.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("$2");

        m = patterns3.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("$1");

        m = patterns4.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("$1");

        m = patterns5.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("");

        m = patterns6.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("$2");

        m = patterns7.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("");

        m = patterns8.get(Platform.getPlatform()).matcher(newStr);
        newStr = m.replaceAll("$1");

        //Keep only the first colon
        if( (Platform.getPlatform()== Platform.OS_WINDOWS) || (Platform.getPlatform()== Platform.OS_WINDOWS_VISTA))
        {
            String[] parts = newStr.split(":",2);
            if(parts.length==2)
            {
                newStr=parts[0]+":"+parts[1].replaceAll(":","");
            }
        }


        return newStr.trim();
    }

    /**
     * Replace specific non-Ascii chars with most similar ascii
     *
     * @param s
     * @return
     */
    private static String convertNonAscii(String s)
    {
        // This only runs when the option is set and the text cannot be encoded as ASCII. ASCII
        // text is returned unchanged.
        if(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII.getBooleanValue())
        {
            CharsetEncoder encoder = Charset.forName("ASCII").newEncoder();
            boolean isAscii = encoder.canEncode(s);
            if(!isAscii)
            {
                final String normalizedString = TextNormalizer.simplifyToAscii(s);
                return normalizedString;
            }
            else
            {
                return s;
            }
        }
        return s;
    }


    /**
     * Replace chars invalid on Windows if not on Windows and user option is selected
     *
     * @param s
     * @return
     */
    private static String replaceInvalidForWindows(String s)
    {

        // Characters are replaced with '-' rather than removed. Slashes are not in this pattern,
        // so separators survive.
        if(Platform.isWindows() || !(Boolean)UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES.getUserPref().getValue())
        {
            return s;
        }
        Matcher m = windowsPattern.matcher(s);
        return m.replaceAll("-");
    }

    /**
     * Correct a string so may be used either as part of a filename or subfolder
     * @param s
     * @return
     */
    public String correctValue(String s)
    {
        // ASCII conversion runs first so any characters it produces still pass through removal and
        // the Windows check.
        return replaceInvalidForWindows(removeInvalidChars(convertNonAscii(s)));
    }

    public static void main( String[] args ) throws Exception
    {
        new SubFolderFormatter();
        // This prints the sample with '?' turned into '-' and its slashes kept.
        String fixedPath = windowsPattern.matcher("/fred/how are you, lets fly?/hideoylly").replaceAll("-");
        System.out.println(fixedPath);
    }
}
