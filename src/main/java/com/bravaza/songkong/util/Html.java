package com.bravaza.songkong.util;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import javax.swing.text.html.HTML;

/**
 * String constants and tiny builders that join markup text. Values are written exactly as passed.
 */
public class Html
{

    /**
     * Attributes that make up an element
     */
    public static String SMALL         = "small";
    public static String STYLESHEET    = "stylesheet";
    public static String ICON          = "icon";
    public static String SHORTCUT_ICON = "shortcut icon";
    public static String ALIGN         = "align";
    public static String BUTTON        = "button";
    public static String RADIO         = "radio";
    public static String CHECKBOX      = "checkbox";
    public static String CHECKED       = "checked";
    public static String DISABLED      = "disabled";
    public static String COLS          = "cols";
    public static String COLSPAN       = "colspan";
    public static String CONTROLS      = "controls";
    public static String FILE          = "file";
    public static String FOR           = "for";
    public static String FORMACTION    = "formaction";
    public static String FORMNOVALIDATE = "formnovalidate";
    public static String FORM          = "form";
    public static String HEIGHT        = "height";
    public static String HIDDEN        = "hidden";

    public static String ID         = "id";
    public static String IMAGE      = "image";
    public static String LANG       = "lang";
    public static String LEFT       = "left";
    public static String MIN        = "min";
    public static String MAX        = "max";
    public static String MULTIPLE   = "multiple";
    public static String NAME       = "name";
    public static String NUMBER     = "number";
    public static String ONCLICK    = "onclick";
    public static String ONFOCUS    = "onfocus";
    public static String ONLOAD     = "onload";
    public static String ONCHANGE   = "onchange";
    public static String ONKEYUP    = "onkeyup";
    public static String ONINVALID  = "oninvalid";
    public static String POST       = "post";
    public static String READONLY   = "readonly";
    public static String REQUIRED   = "required";
    public static String ROLE       = "role";
    public static String ROWS       = "rows";
    public static String SELECTED   = "selected";
    public static String SIZE       = "size";
    public static String SUBMIT     = "submit";
    public static String TEXT       = "text";
    public static String TITLE      = "title";
    public static String WIDTH      = "width";
    public static String XMLNS      = "xmlns";
    public static String XML_LANG   = "xml:lang";

    //Targets
    public static String BLANK = "_blank";
    public static String TOP   = "_top";

    /**
     * Nicer way of getting start tag for an attribute belonging to a start tag
     * @param key
     * @param value
     * @return
     */
    public static String startAttr(String key, String value)
    {
        // For example, ("id", "x") gives ` id="x" `, with spaces on both sides, ready to follow
        // elStartOpen.
        return " " + attr(key,value);
    }

    /**
     * Nicer way of getting tag for an attribute
     * @param key
     * @param value
     * @return
     */
    public static String attr(String key, String value)
    {
        // For example, ("id", "x") gives `id="x" `. The trailing space separates this attribute
        // from the next one.
        return key + "=" + "\"" + value + "\"" + " ";
    }

    /**
     * Nicer way of getting tag for an element
     * @param tag
     * @param text
     * @return
     */
    public static String el(HTML.Tag tag, String text)
    {
        // HTML.Tag.toString gives the lowercase element name, such as "b".
        return el(tag.toString(),text);
    }

    /**
     * Nicer way of getting tag for an element
     * @param tag
     * @param text
     * @return
     */
    private static String el(String tag, String text)
    {
        // For example, ("b", "x") gives "<b>x</b>".
        return elOpen(tag)+text+elClose(tag);
    }

    public static String elOpen(String tag)
    {
        return "<"+tag+">";
    }

    public static String elOpenN(HTML.Tag tag)
    {
        return elOpenN(tag.toString());
    }

    public static String elOpenN(String tag)
    {
        // The methods ending in N add a newline after the tag so the generated source breaks into
        // lines.
        return "<"+tag+">"+"\n";
    }

    public static String elCloseN(HTML.Tag tag)
    {
        return elClose(tag.toString())+ "\n";
    }

    public static String elClose(String tag)
    {
        return "</"+tag+">";
    }

    public static String elStartOpen(HTML.Tag tag)
    {
        return elStartOpen(tag.toString());
    }

    public static String elStartOpen(String tag)
    {
        // Leaves the tag open for attributes. Typical use is elStartOpen, then startAttr, then
        // elStartCloseN, giving `<div id="x" >` and a newline.
        return "<" +tag;
    }

    public static String elStartCloseN()
    {
        return ">" + "\n";
    }

    /**
     * Make text bold
     *
     * @param text
     * @return
     */
    public static String makeBold(String text)
    {
       return el(HTML.Tag.B,text);
    }

    /**
     * Make text italic
     *
     * @param text
     * @return
     */
    public static String makeItalic(String text)
    {
       return el(HTML.Tag.I,text);
    }

    /**
     * Make number bold
     *
     * @param val
     * @return
     */
    public static String makeBold(int val)
    {
       // For example, 5 gives "<b>5</b>".
       return el(HTML.Tag.B,String.valueOf(val));
    }

    /**
     * This is an attribute that specifies the field this input box should write
     * @return
     */
    public static String dataTargetField()
    {
        return DATA_TARGET_FIELD;
    }

    private static final String DATA_TARGET_FIELD = "data-target-field";

    /**
     * render a tag to string, use this so methods not deprecated
     * @return the resulting string
     */
    public static String rendern(Tag tag)
    {
        return tag.render();
    }

    /**
     * render a container tag to string, use this so methods not deprecated
     * @return the resulting string
     */
    public static String rendern(ContainerTag tag)
    {
        // Overload resolution picks this method by the argument's compile-time type.
        return tag.render();
    }
}
