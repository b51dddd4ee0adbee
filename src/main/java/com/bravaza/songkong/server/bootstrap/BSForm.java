/*
 * Builds Bootstrap form pieces with j2html and holds the form class names. makeInputField and
 * makeLabel pair up through ids: the label gets the id fieldId plus label, and the input points to
 * that id through the BSStyle describedby attribute. The other methods lay fields out, either as a
 * wrapping flex row with small gaps or as a grid row with gutters whose items line up at the
 * bottom.
 */
package com.bravaza.songkong.server.bootstrap;

import com.google.common.base.Strings;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.EmptyTag;
import j2html.tags.Tag;

import static j2html.TagCreator.*;

public class BSForm {
    public static String BS_FORM_CHECK = "form-check";
    public static String BS_FORM_CHECK_INPUT = "form-check-input";
    public static String BS_FORM_CHECK_INLINE = "form-check-inline";

    public static String BS_FORM_CHECK_LABEL = "form-check-label";

    public static String BS_FORM_CONTROL = "form-control";

    public static String BS_FORM_TEXT = "form-text";

    public static String BS_COL_FORM_LABEL = "col-form-label";

    public static String BS_FORM_LABEL = "form-label";

    public static String BS_FORM_SELECT = "form-select";

    public static String BS_FORM_SELECT_SMALL = "form-select-sm";

    public static ContainerTag wrapInline(Tag... tags) {
        // A flex container that centres items on the cross axis, wraps them onto new lines and
        // spaces them with gap-2.
        return div(tags).withClasses(BSFlex.flexContainerXSmall(), BSFlex.flexAlignCenter(), BSFlex.flexWrap(), "gap-2");
    }

    public static ContainerTag addInlineWithBottomMargin(ContainerTag tag) {
        // Changes the passed tag in place and returns it, adding the same layout classes as
        // wrapInline plus a bottom margin.
        return tag.withClasses(BSFlex.flexContainerXSmall(), BSFlex.flexAlignCenter(), BSFlex.flexWrap(), "gap-2", "mb-3");
    }

    public static EmptyTag makeInputField(UserOption userOption) {
        return makeInputField(userOption.getOption());
    }

    public static EmptyTag makeInputField(String fieldId) {
        EmptyTag tag;
        // The value starts empty, and the id and name are both fieldId. For example, fieldId
        // fileFormat gets the describedby value fileFormatlabel, which matches the id makeLabel
        // gives.
        tag = input().withType(Html.TEXT)
                .withId(fieldId).withName(fieldId).withValue("").attr(BSStyle.BS_DESCRIBEDBY, fieldId + "label")
                .withClass(BS_FORM_CONTROL);
        return tag;
    }

    public static ContainerTag makeLabel(String label, String fieldId, boolean isRightMargin) {
        ContainerTag labelTag = label(label).attr(Html.FOR,fieldId).withId(fieldId + "label");
        if(isRightMargin) {
            labelTag.withClasses(BSMargin.margin("e", 2));
        }
        return labelTag;
    }

    public static ContainerTag makeFormGroup(String classes, Tag... tags) {
        return makeFormGroup(null, classes, tags);
    }

    /**
     * Every group gets BSMargin.margin(3). classes is added only when it is non-empty, and a
     * non-empty groupId becomes the id groupId plus control, so format gives formatcontrol.
     */
    public static ContainerTag makeFormGroup(String groupId, String classes,Tag... tags) {
        ContainerTag formGroup = div(tags);

        if (!Strings.isNullOrEmpty(classes)) {
            formGroup.withClasses(BSMargin.margin(3),classes);
        }
        else {
            formGroup.withClasses(BSMargin.margin(3));
        }
        if(!Strings.isNullOrEmpty(groupId)) {
            formGroup.withId(groupId+"control");
        }
        return formGroup;
    }

    public static ContainerTag makeFormRowInlineDivWithNoBottomMargin(Tag... tags) {
        ContainerTag div = div(tags);
        div.withClasses(BSGrid.BS_ROW,BSGutter.gutter(3),BSFlex.flexAlignEnd(), BSMargin.marginBottom(0));
        return div;
    }

    public static ContainerTag makeFormInlineDiv() {
        ContainerTag div = div();
        div.withClasses(BSGrid.BS_ROW,BSGutter.gutter(3),BSFlex.flexAlignEnd());
        return div;
    }
}
