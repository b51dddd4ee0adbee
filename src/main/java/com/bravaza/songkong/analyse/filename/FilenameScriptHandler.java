/*
 * Static helpers that make field text usable inside a generated path by replacing separator
 * characters and joining multiple values with "; ".
 */
package com.bravaza.songkong.analyse.filename;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.UserOption;

public class FilenameScriptHandler
{
    /**
     * Null becomes empty; '/', '\' and the fraction slash U+2044 become the first character of the
     * REPLACE_SLASH_WITH option, or '-' when it is empty, and double spaces are halved, e.g. "
     * AC/DC " gives "AC-DC".
     */
    public static String convert(String value)
    {
        //Note treat null as empty
        String newValue = Strings.nullToEmpty(value).trim();
        char replaceSlashWith ='-';
        if(UserOption.REPLACE_SLASH_WITH.getTextValue().length()>0)
        {
            replaceSlashWith = UserOption.REPLACE_SLASH_WITH.getTextValue().charAt(0);
        }
        newValue = newValue.replace('/',replaceSlashWith).replace('\\',replaceSlashWith).replace((char) 0x2044, replaceSlashWith).replace("  "," ").trim();
        return newValue;
    }

    public static String concatenateValues(String[] values)
    {
        StringBuilder sb = new StringBuilder();
        for(String next:values)
        {
            String newValue = convert(next);
            sb.append(newValue+"; ");
        }
        // Drops the trailing "; "; with an empty array the length is 0 and setLength(-2) throws.
        sb.setLength(sb.length() - 2);
        return sb.toString();
    }

    public static String separateMultipleValues(String text)
    {
        return text.replace("\0","; ");
    }


}
