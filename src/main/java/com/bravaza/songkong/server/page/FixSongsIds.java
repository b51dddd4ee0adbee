/*
 * String constants used as ids on fix songs pages, such as the preferred countries select, along
 * with short suffixes like Span and Hidden.
 */
package com.bravaza.songkong.server.page;

public class FixSongsIds
{
    public final static String PREFERRED_COUNTRIES_SELECT = "preferred_countries_select";
    public final static String CHECK_LIST = "CheckList";
    public final static String SPAN = "Span";
    public final static String MODAL_SPAN = "ModalSpan";
    public final static String BUTTON = "Button";
    public final static String LABEL = "Label";
    public final static String HIDDEN = "Hidden";
}
