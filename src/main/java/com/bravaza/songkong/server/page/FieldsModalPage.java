/*
 * Renders a Bootstrap modal for choosing which fields a text preference holds. It shows one
 * checkbox per candidate field, a badge row of the current selection, Select and Deselect buttons,
 * and Cancel and Save buttons, whose onclick handlers call page JavaScript with the preference
 * name. addModal is the entry point: it records whether the preference lists performer attributes
 * or song fields, builds the candidate and selected lists, and passes them to createPage. That
 * flag is instance state that addBadgedFieldNameList reads later, so addModal must run first for
 * the badges to use the matching parser. Element ids are derived from the preference name, so they
 * must match the ids the scripts look up.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static j2html.TagCreator.*;

public class FieldsModalPage
{
    /**
     * Set only by addModal. It decides whether the stored preference text is parsed as
     * artist-relation attributes or as song field names when the badges are rendered; on a fresh
     * instance it defaults to song fields.
     */
    private boolean isPerformerAttrs = false;

    /** checkbox list of fields
     */
    protected ContainerTag createPage(UserOption userOption, List<FieldName> allFields, List<FieldName> selectedFields)
    {
        // The container id is the preference name plus "CheckList"; for a preference named x it is
        // "xCheckList".
        ContainerTag fieldList = div().withId(userOption.getUserPref().getPreferencesName() + "CheckList");
        for(FieldName fieldName:allFields)
        {
            // The id is the enum constant name and the value is the display name. The label's for
            // attribute repeats the constant name, so clicking the label toggles this box. Every
            // click passes the preference name to fieldCheckboxChanged.
            Tag checkbox = input()
                .withClass(BSForm.BS_FORM_CHECK_INPUT)
                .withType(Html.CHECKBOX)
                .withId(fieldName.name())
                .withValue(fieldName.getName())
                .attr(Html.ONCLICK,String.format("fieldCheckboxChanged('%s');", userOption.getUserPref().getPreferencesName()));

            //Tick the checkbox if the field is already selected
            if(selectedFields.contains(fieldName))
            {
                 checkbox.attr(Html.CHECKED,Html.CHECKED);
            }

            Tag col = div(
                checkbox,
                label()
                    .withClass(BSForm.BS_FORM_CHECK_LABEL)
                    .withText(fieldName.getName())
                    .attr(Html.FOR, fieldName.name())

            ).withClasses(BSForm.BS_FORM_CHECK);

            fieldList.with(col);
        }

        // The outer modal id is the preference name plus FreeTextMultiSelectModal.MODAL. The
        // tooltip is inserted as raw HTML, so any markup in it is rendered rather than escaped.
        // The badges are always requested as enabled here.
        return div(
            div(
                BSModal.getModalContent(
                    BSModal.getModalHeader(
                        h5(userOption.getLabelMsg()).withClass("modal-title")
                    ),
                    BSModal.getModalBody(
                            p(rawHtml(userOption.getTooltipMsg())).withId(userOption.getOption() + "help"),
                            wrapBadgesFieldNameList(userOption, true),
                            fieldList
                    ),
                    BSModal.getModalFooter(
                            addBSDialogCancelSave(
                                    String.format("saveList('%s');", userOption.getUserPref().getPreferencesName())
                            )
                    )
                )
        ).withClasses(BSModal.bsModalDialog(), BSModal.bsModalLarge(), BSModal.bsModalDialogCentered(), BSModal.bsModalDialogScrollable())
        ).withClass(BSModal.bsModal()).withId(userOption.getUserPref().getPreferencesName() + FreeTextMultiSelectModal.MODAL);
    }

    /**
     * Components to allow selection of multi-fieldnames
     */
    protected ContainerTag wrapBadgesFieldNameList(UserOption userOption, boolean isEnabled)
    {
        // The badges come first, so the current selection appears above the Select and Deselect
        // buttons.
        ContainerTag badges = addBadgedFieldNameList(userOption, isEnabled);

        // Both buttons use type button, so clicking them does not submit an enclosing form. Each
        // passes the preference name to its script function.
        ContainerTag div = div(
            label(InfoMessage.MSG_SELECTED_FIELDS.getMsg()),
            badges,
            div(
                button(TextLabel.SELECTBUTTON.getMsg())
                    .attr(
                        Html.ONCLICK,
                        String.format("modalFieldsSelect('%s');",userOption.getUserPref().getPreferencesName())
                    )
                    .withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSMargin.marginRight(2))
                    .withType(Html.BUTTON),

                button(TextLabel.DESELECTBUTTON.getMsg())
                    .attr(
                        Html.ONCLICK,
                        String.format("modalFieldsDeselect('%s');",userOption.getUserPref().getPreferencesName())
                    )
                    .withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary())
                    .withType(Html.BUTTON)
            )
        ).withClass(BSMargin.marginBottom(3));
        return div;
    }

    /**
     * Render the field name list as badges
     */
    protected ContainerTag addBadgedFieldNameList(UserOption userOption, boolean isEnabled)
    {
        // This branches on the flag stored by addModal, which determines how the saved preference
        // text is parsed into names.
        if(isPerformerAttrs)
        {
            // In the performer branch the text comes from getTextValue on the option.
            List<ArtistRelationAttr> fieldNameList = ArtistRelationAttr.convertUserPreferenceToList(userOption.getTextValue());
            // The badge container id is the preference name plus "ModalSpan". Selected names
            // become badges in the order the preference lists them.
            ContainerTag div = div()
                    .withId(userOption.getUserPref().getPreferencesName() + "ModalSpan")
                    .withClass(BSMargin.marginBottom(2));
            for (ArtistRelationAttr fieldName : fieldNameList)
            {
                addToList(div, fieldName.getName());
            }
            return div;
        }
        else
        {
            // In the song branch the preference is cast to TextUserPreference to read its value,
            // so a preference of any other type throws ClassCastException here.
            List<SongFieldName> fieldNameList = SongFieldName.convertUserPreferenceToList(((TextUserPreference) userOption.getUserPref()).getValue());
            ContainerTag div = div()
                    .withId(userOption.getUserPref().getPreferencesName() + "ModalSpan")
                    .withClass(BSMargin.marginBottom(2));
            for (SongFieldName fieldName : fieldNameList)
            {
                addToList(div, fieldName.getName());
            }
            return div;
        }
    }

    /**
     * Appends one warning-styled badge with a left margin, showing the given name as text.
     */
    protected void addToList(ContainerTag div,String name)
    {
        Tag span = span()
            .withText(name)
            .withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeWarning(),BSStyle.BS_MARGIN_LEFT_ONE);

        div.with(span);
    }

    /** Add Modal
     */
    public ContainerTag addModal(UserOption userOption,boolean isOptionalOnly,boolean isAddRoleInvolvedPeople, boolean isFieldAsMultiValue,boolean isPerformerAttrs)
    {
        // The flag is stored before any rendering so that the badge row built inside createPage
        // uses the same kind of list as the checkboxes.
        this.isPerformerAttrs = isPerformerAttrs;

        if(isPerformerAttrs)
        {
            // Every attribute value is offered in declaration order and is not sorted. The
            // selected values are parsed from the preference text.
            List<ArtistRelationAttr> selectedFields = ArtistRelationAttr.convertUserPreferenceToList(userOption.getTextValue());
            List<ArtistRelationAttr> fields =new ArrayList<>();
            for (ArtistRelationAttr s : ArtistRelationAttr.values())
            {
                fields.add(s);
            }
            // Generic lists are invariant in Java, so both lists are copied into List<FieldName>
            // before they go to createPage. There, membership is tested with contains, which uses
            // equals on the constants.
            List<FieldName> allFields = new ArrayList<>(fields);
            List<FieldName> selectedFieldsDemoted = new ArrayList<>(selectedFields);
            return createPage(userOption, allFields, selectedFieldsDemoted);
        }
        else
        {
            List<SongFieldName> selectedFields = SongFieldName.convertUserPreferenceToList(userOption.getTextValue());
            List<SongFieldName> fields = new ArrayList<>();

            // The flags are checked in this order and the first true one wins. If both
            // isOptionalOnly and isAddRoleInvolvedPeople are true, only the optional set is shown;
            // if all three are false, the full set is used.
            if (isOptionalOnly)
            {
                for (SongFieldName s : SongFieldName.getOptionalSet())
                {
                    fields.add(s);
                }
            }
            else if (isAddRoleInvolvedPeople)
            {
                for (SongFieldName s : SongFieldName.getInvolvedPeopleSet())
                {
                    fields.add(s);
                }
            }
            else if(isFieldAsMultiValue)
            {
                for (SongFieldName s : SongFieldName.getFieldAsMultiValueSet())
                {
                    fields.add(s);
                }
            }
            else
            {
                for (SongFieldName s : SongFieldName.getFullSet())
                {
                    fields.add(s);
                }
            }

            // Song fields are sorted for display with their comparator, unlike the attribute list
            // above.
            Collections.sort(fields, new SongFieldName.SongFieldNameComparator());
            List<FieldName> allFields = new ArrayList<>(fields);
            List<FieldName> selectedFieldsDemoted = new ArrayList<>(selectedFields);
            return createPage(userOption, allFields, selectedFieldsDemoted);
        }
    }

    /** cancel/save buttons
     */
    public ContainerTag addBSDialogCancelSave(String onClickFunction)
    {
        // Cancel only dismisses the modal. Save first runs the given script, then dismisses
        // through the same data-dismiss attribute.
        return
        div(
            button(TextLabel.CANCELBUTTON.getMsg())
                .attr(BSData.bsDataDismiss(),BSModal.bsModal())
                .withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSMargin.marginRight(2))
                .withType(Html.BUTTON),
            button(TextLabel.SAVEBUTTON.getMsg())
                .attr(Html.ONCLICK, onClickFunction)
                .attr(BSData.bsDataDismiss(), BSModal.bsModal())
                .withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary())
                .withType(Html.BUTTON)
        );
    }
}
