/*
 * Builds a checkbox that starts checked and calls toggleMissingSongsFilter() when clicked. A label
 * is tied to it by id, and both are returned in an inline form-check div for the caller to place.
 */
package com.bravaza.songkong.reports.filters;

import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import static j2html.TagCreator.*;

public class MissingSongsCheckboxFilter
{
    public static final String SHOW_MISSING_SONGS = "showMissingSongs";

    /**
     * Add the Show Missing Songs Checkbox
     */
    public static ContainerTag addFilter()
    {
        // The attr and with calls change cb in place, so their return value is not kept. The label
        // id is the checkbox id plus "label", which gives showMissingSongslabel.
        Tag cb = label(InfoMessage.MSG_SHOW_MISSING_SONGS.getMsg());
        cb.attr(Html.FOR,SHOW_MISSING_SONGS)
                .withId(SHOW_MISSING_SONGS+"label").withClass(BSForm.BS_FORM_CHECK_LABEL);

        Tag checkbox = input()
                .withType(Html.CHECKBOX).withClass(BSForm.BS_FORM_CHECK_INPUT)
                .withName(SHOW_MISSING_SONGS).withId(SHOW_MISSING_SONGS)
                .attr(Html.CHECKED, Html.CHECKED)
                .attr(Html.ONCLICK,String.format("toggleMissingSongsFilter();"));

        // The input comes before its label inside the wrapping div.
        return div(checkbox, cb)
                .withClasses(BSMargin.margin(3),BSForm.BS_FORM_CHECK, BSForm.BS_FORM_CHECK_INLINE);
    }
}
