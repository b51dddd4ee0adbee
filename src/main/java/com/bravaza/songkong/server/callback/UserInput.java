/*
 * Static helpers that read form fields from a Spark request, keyed either by a UserOption's option
 * name or by a raw field name. A checkbox counts as on whenever its field is present, whatever its
 * value.
 */
package com.bravaza.songkong.server.callback;

import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;

import spark.Request;

public class UserInput
{
    public static Integer getIntValue(Request request,UserOption userOption)
    {
        // Integer.valueOf throws NumberFormatException when the field is missing or is not a whole
        // number, e.g. "12a".
        return Integer.valueOf(request.queryParams(userOption.getOption()));
    }

    public static String getTextValue(Request request, UserOption userOption)
    {
        return request.queryParams(userOption.getOption());
    }

    public static Integer getSelectedValue(Request request, UserOption userOption)
    {
        return Integer.valueOf(request.queryParams(userOption.getOption()));
    }

    public static String getMultiValueSelect(Request request, String selectFieldName)
    {
        String[] selected = request.queryParamsValues(selectFieldName);
        if(selected!=null && selected.length>0)
        {
            StringBuilder sb = new StringBuilder();
            for(String next:selected)
            {
                // Every value gets a trailing comma, e.g. {"a","b"} becomes "a,b,", and no
                // selection gives "".
                sb.append(next).append(",");
            }
            return sb.toString();
        }
        return "";
    }
    public static boolean isEnabled(Request request,UserOption userOption)
    {
        return request.queryParams(userOption.getOption())!=null;
    }

    public static void save(Request request,UserOption userOption)
    {
        // Stores whether the field is present as the preference value, so an unticked box saves
        // false.
        userOption.getUserPref().setValue(request.queryParams(userOption.getOption())!=null);
    }

    public static boolean isEnabled(Request request,String option)
    {
        return request.queryParams(option)!=null;
    }


    /**
     * Set Sticky Help if checked on start page
     * @param request
     */
    public static void setStickyHelp(Request request)
    {
        if(request.queryParams("SHOW_HELP_ENABLED")!=null)
        {
            String result = request.queryParams("SHOW_HELP_ENABLED");
            // Only the exact text "true" turns help on; any other value turns it off, and a
            // missing field leaves the setting unchanged.
            if(result.equals("true"))
            {
                GeneralPreferences.getInstance().setShowHelp(true);
            }
            else
            {
                GeneralPreferences.getInstance().setShowHelp(false);
            }
        }
    }
}
