package com.bravaza.songkong.ui.startdialog.preferences.javascript;

/**
 * A javascript function the user has defined for use in rename masks and scripts, stored in the
 * preferences as name:function where the name is the prototype, e.g. addHD()
 */
public class JavascriptFunction implements Comparable<JavascriptFunction>
{
    private String name = "";
    private String function = "";

    public JavascriptFunction()
    {
    }

    /**
     * @param preference stored value, the name up to the first colon and the function after it
     */
    public JavascriptFunction(String preference)
    {
        int separator = preference.indexOf(':');
        if (separator < 0)
        {
            function = preference;
            name = JavascriptFunctionHelper.deriveNameFromFunction(preference);
        }
        else
        {
            name = preference.substring(0, separator);
            function = preference.substring(separator + 1);
        }
    }

    /**
     * @param name     prototype of the function
     * @param function text of the function
     */
    public JavascriptFunction(String name, String function)
    {
        this.name = name;
        this.function = function;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getFunction()
    {
        return function;
    }

    public void setFunction(String function)
    {
        this.function = function;
    }

    /**
     * @return value to store in the preferences
     */
    public String toPreference()
    {
        return name + ":" + function;
    }

    /**
     * Ordered by name ignoring case
     */
    @Override
    public int compareTo(JavascriptFunction other)
    {
        int result = String.CASE_INSENSITIVE_ORDER.compare(name, other.name);
        return result != 0 ? result : name.compareTo(other.name);
    }

    @Override
    public String toString()
    {
        return name;
    }
}
