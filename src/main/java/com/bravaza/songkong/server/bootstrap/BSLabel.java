package com.bravaza.songkong.server.bootstrap;

import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

public class BSLabel
{
    /**
     * Create a label for the field with the passed in Id
     *
     * @param label
     * @param fieldId
     * @return
     */
    public static ContainerTag getLabel(String label, String fieldId)
    {
        // The label id is fieldId plus "label": field "email" gives id "emaillabel", so field ids
        // must be unique.
        ContainerTag labelTag = TagCreator.label(label).attr(Html.FOR, fieldId).withId(fieldId + "label");
        return labelTag;
    }
}
