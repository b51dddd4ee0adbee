package com.bravaza.songkong.analyse.analyser;

import com.bravaza.mb.addrelease.MBWSAddReleaseParams;

/**
 * Helper Class for Seeding
 *
 */
public class MusicBrainzSeederOptions
{
    /**
     * Start Form
     *
     * @param sb
     */
    public static void setStart(StringBuilder sb, String baseQueryUrl)
    {
        sb.append("<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\" lang=\"en\">\n<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head>\n");
        // The onload handler submits the form as soon as the page loads, posting every hidden
        // input to baseQueryUrl.
        sb.append("<body onload=\"document.form.submit()\"><form  name=\"form\" id=\"form\" accept-charset=\"UTF-8\" action=\"" + baseQueryUrl + "\" method=\"post\">\n");
    }

    /**
     * Set Single Value,
     *
     * @param type
     * @param value
     * @param sb
     */
    public static void setOption(StringBuilder sb, MBWSAddReleaseParams type, String value)
    {
        // A null or empty value adds no input at all, so blank fields are left out of the post
        // rather than sent empty.
        if (value != null && value.length() > 0)
        {
            String param = type.getParam();
            addParamAndValueToStringBuffer(sb, param, value);
        }
    }

	/**
     * Set Single Value in Multivalued List
     *
     * @param type
     * @param value
     * @param sb
     */
    public static void setOption(StringBuilder sb, MBWSAddReleaseParams type, int count, MBWSAddReleaseParams type2, String value)
    {
        if (value != null && value.length() > 0)
        {
            //Sub Field Name e.g trackList.0.position
            String param = type.getParam() + "." + count + "." + type2.getParam();
            addParamAndValueToStringBuffer(sb, param, value);
        }
    }

	/**
     * Set Values
     *
     * @param type
     * @param count
     * @param type2
     * @param count2
     * @param type3
     * @param value
     */
    public static void setOption(StringBuilder sb, MBWSAddReleaseParams type, int count, MBWSAddReleaseParams type2,
                                 int count2, MBWSAddReleaseParams type3, String value)
    {
        if (value != null && value.length() > 0)
        {
            // Builds a two level indexed name, e.g. type "a", count 0, type2 "b", count2 1, type3
            // "c" gives "a.0.b.1.c".
            String param = type.getParam() + "." + count + "." + type2.getParam() + "." + count2 + "." + type3.getParam();
            addParamAndValueToStringBuffer(sb, param, value);
        }
    }

	/**
     * Set Multi value options for artist names  releaseGroup.0.credit.0.artist.name
     *
     * @param type
     * @param count
     * @param type2
     * @param count2
     * @param type3
     * @param value
     */
    public static void setOption(StringBuilder sb, MBWSAddReleaseParams type, int count, MBWSAddReleaseParams type2,
                                 int count2, MBWSAddReleaseParams type3, int count3, MBWSAddReleaseParams type4, String value)
    {
        if (value != null && value.length() > 0)
        {
            //MultiValued with Sub Field Name e.g trackList.0.artistCredit.0.name
            String param = type.getParam() + "." + count + "." + type2.getParam() + "." + count2 + "." + type3.getParam() + "." + count3 + "." + type4.getParam();
            addParamAndValueToStringBuffer(sb, param, value);
        }
    }

    private static void addParamAndValueToStringBuffer(StringBuilder sb, String param, String value)
    {
        // Only the value is escaped; the param name is inserted as given.
        sb.append(String.format("<input name=\"%s\" type=\"hidden\" value=\"%s\"/>\n", param, escapeAttribute(value)));
    }

    /**
     * Escapes a value so it can be placed inside a double quoted html attribute
     */
    private static String escapeAttribute(String value)
    {
        // The & has to be replaced first, otherwise the & inside &quot;, &lt; and &gt; would be
        // escaped a second time.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void setEnd(StringBuilder sb)
    {
        // Closes the form and body opened by setStart, so call setStart first, then the setOption
        // calls, then this.
        sb.append("<input type=\"submit\" value='send'></form></body>");
    }

}
