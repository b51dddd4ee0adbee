/*
 * Builds a Bootstrap modal once, in its constructor, with a labelled textarea for one user option,
 * and hands the finished tag out through getDiv. Every id comes from the option's preferences
 * name. The textarea's id and form name are the name itself, the modal's id is the name plus
 * Modal, and the alert area's id is the name plus ModalAlerts. Save calls a page script function
 * named after the name plus Save. For example, the preferences name abc gives the modal id
 * abcModal and the click handler abcSave();, so a matching script function must exist on the page.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.ContainerTag;

/**
 * Modal dialog with a free text area for entering the values of a user option.
 */
public class FreeTextMultiSelectModal
{
    public final static String SAVE = "Save";
    public static String MODAL = "Modal";
    private UserOption userOption;

    private ContainerTag div;

    public FreeTextMultiSelectModal(UserOption userOption)
    {
        this.userOption = userOption;
        String prefName = userOption.getUserPref().getPreferencesName();
        div = TagCreator.div(
                TagCreator.div(
                  TagCreator.div(
                          TagCreator.div(
                                  TagCreator.h5(userOption.getLabelMsg())
                                          .withClass("modal-title"
                                          )).
                                  withClass(BSModal.bsModalHeader()),
                       TagCreator.div(
                           TagCreator.div(
                                   TagCreator.label(userOption.getTooltipMsg()).attr(Html.FOR,prefName),
                                   TagCreator.textarea().withType(Html.TEXT).withId(prefName).withName(prefName)
                                           .attr(BSStyle.BS_DESCRIBEDBY,prefName+"label").withClasses(BSForm.BS_FORM_CONTROL).attr(Html.ROWS,"10").attr(Html.COLS,"80")
                           ).withClasses(BSMargin.margin(3)),
                           TagCreator.div().withId(prefName+MODAL+"Alerts")
                       ).withClasses(BSModal.bsModalBody()),
                       addBSDialogCancelSave(prefName+SAVE+"();")
                      ).withClass(BSModal.bsModalContent())
                   )
                   .withClasses(BSModal.bsModalDialog(),BSModal.bsModalLarge(),BSModal. bsModalDialogCentered())
                 )
               .withClass(BSModal.bsModal())
           .withId(userOption.getUserPref().getPreferencesName()+MODAL);

    }

    /**
     * Add Cancel Save Modal buttons
     * @param onClickFunction function to be called back on save
     * @return footer div containing the buttons
     */
    public ContainerTag addBSDialogCancelSave(String onClickFunction)
    {
        // Both buttons close the modal through the Bootstrap dismiss data attribute. Only Save
        // also runs onClickFunction, so Cancel closes the modal without calling any script.
        return TagCreator.div(
                TagCreator.button(TextLabel.CANCELBUTTON.getMsg()).attr(BSData.bsDataDismiss(),BSModal.bsModal()).withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary()),
                TagCreator.button(TextLabel.SAVEBUTTON.getMsg()).attr(BSData.bsDataDismiss(),BSModal.bsModal()).attr(Html.ONCLICK,onClickFunction).withClasses(BSButton.bsButton(),BSButton.bsButtonPrimary())
        ).withClass(BSModal.bsModalFooter());
    }

    /**
     * Returns the tag built by the constructor, the same instance on every call.
     */
    ContainerTag getDiv()
    {
        return div;
    }
}
