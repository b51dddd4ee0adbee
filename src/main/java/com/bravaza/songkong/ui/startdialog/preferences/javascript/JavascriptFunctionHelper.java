package com.bravaza.songkong.ui.startdialog.preferences.javascript;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Compilable;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Checks on the text of a user defined javascript function
 */
public class JavascriptFunctionHelper
{
    private static final String FUNCTION = "function ";

    /** A named function declaration, e.g. function addHD( */
    private static final Pattern DECLARATION = Pattern.compile("\\bfunction\\s+[\\w$]+\\s*\\(");

    private JavascriptFunctionHelper()
    {
    }

    /**
     * @param function text of the function, e.g. "function addHD()\n{...}"
     * @return the prototype used as its name, e.g. "addHD()", or empty if there is none
     */
    public static String deriveNameFromFunction(String function)
    {
        int start = function.indexOf(FUNCTION);
        if (start < 0)
        {
            return "";
        }
        int end = function.indexOf(')', start);
        if (end < 0)
        {
            return "";
        }
        return function.substring(start + FUNCTION.length(), end + 1).trim();
    }

    /**
     * @return true if the text declares exactly one named function
     */
    public static boolean isOneFunction(String function)
    {
        Matcher matcher = DECLARATION.matcher(function);
        int count = 0;
        while (matcher.find())
        {
            count++;
        }
        return count == 1;
    }

    /**
     * @return true if the text compiles as javascript
     */
    public static boolean isFunctionValid(String function)
    {
        try
        {
            ((Compilable) new NashornScriptEngineFactory().getScriptEngine()).compile(function);
            return true;
        }
        catch (ScriptException se)
        {
            return false;
        }
    }
}
