/*
 * Builds Bootstrap modal markup with j2html by nesting divs from the inside out. Header, body and
 * footer divs go into a content div, that goes into a dialog div, and the dialog goes into the
 * outer modal div, which carries the id, role and tabindex. The two convenience bsModal overloads
 * run this chain in that order. The button helpers mark a button so Bootstrap closes the modal
 * that contains it.
 */
package com.bravaza.songkong.server.bootstrap;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

/**
 * Bootstrap Modal
 */
public class BSModal
{
    /**
     * This is the only class constant here that is public; callers put it on a title element
     * themselves, since no method here uses it.
     */
    public static final String BS_MODAL_TITLE = "modal-title";
    private static final String BS_MODAL_HEADER = "modal-header";
    private static final String BS_MODAL_BODY = "modal-body";
    private static final String BS_MODAL_FOOTER = "modal-footer";
    private static final String BS_MODAL_CONTENT = "modal-content";
    private static final String BS_MODAL_DIALOG = "modal-dialog";
    private static final String BS_MODAL = "modal";
    private static final String BS_MODAL_LG = "modal-lg";
    private static final String BS_MODAL_DIALOG_CENTERED = "modal-dialog-centered";
    private static final String BS_MODAL_DIALOG_SCROLLABLE = "modal-dialog-scrollable";

    public static String bsModal()
    {
        return BS_MODAL;
    }

    public static String bsModalContent()
    {
        return BS_MODAL_CONTENT;
    }

    public static String bsModalBody()
    {
        return BS_MODAL_BODY;
    }

    public static String bsModalHeader()
    {
        return BS_MODAL_HEADER;
    }

    public static String bsModalFooter()
    {
        return BS_MODAL_FOOTER;
    }
    public static String bsModalLarge()
    {
        return BS_MODAL_LG;
    }
    public static String bsModalDialog()
    {
        return BS_MODAL_DIALOG;
    }
    public static String bsModalDialogCentered()
    {
        return BS_MODAL_DIALOG_CENTERED;
    }
    public static String bsModalDialogScrollable()
    {
        return BS_MODAL_DIALOG_SCROLLABLE;
    }

    /**
     * Wraps the given tags in a div with the header class; with no arguments the div is empty.
     */
    public static ContainerTag getModalHeader(Tag ... headerContent)
    {
        return TagCreator.div(headerContent).withClass(bsModalHeader());
    }

    public static ContainerTag getModalBody(Tag ... bodyContent)
    {
        return TagCreator.div(bodyContent).withClass(bsModalBody());
    }

    public static ContainerTag getModalFooter(Tag ... footerContent)
    {
        return TagCreator.div(footerContent).withClass(bsModalFooter());
    }

    /**
     * Children keep the order header, body, footer, which is the order they render in.
     */
    public static ContainerTag getModalContent(ContainerTag header, ContainerTag body, ContainerTag footer)
    {
        return TagCreator.div(header,body,footer).withClasses(BSModal.bsModalContent());
    }

    public static ContainerTag getModalContent(ContainerTag header, ContainerTag body)
    {
        return TagCreator.div(header,body).withClasses(BSModal.bsModalContent());
    }

    /**
     * Always adds modal-lg, so every modal built through the bsModal overloads here is the large
     * size.
     */
    public static ContainerTag getModalDialog(ContainerTag modalContent)
    {
        return TagCreator.div(modalContent).withClasses(BSModal.bsModalDialog(),BSModal.bsModalLarge());
    }

    /**
     * Create a modal
     * @param modalId
     * @param modalDialog
     * @param isStatic
     * @return
     */
    public static ContainerTag bsModal(String modalId, ContainerTag modalDialog, boolean isStatic)
    {
        // A tabindex of -1 lets script focus the modal without putting it in the Tab order; the id
        // is how other markup refers to this modal.
        ContainerTag modal = TagCreator.div(modalDialog).withClasses(BSModal.bsModal()).attr(Html.ROLE,"dialog").attr("tabindex","-1").withId(modalId);
        if(isStatic)
        {
            // Static mode gives the attribute named by BSData the value "static" and sets
            // data-bs-keyboard to "false", which in Bootstrap stops Escape from closing the modal.
            modal.attr(BSData.bsDataBackdrop(),"static").attr("data-bs-keyboard","false");
        }
        return modal;
    }

    /**
     * Create a modal
     * @param modalId
     * @param header
     * @param body
     * @return
     */
    public static ContainerTag bsModal(String modalId, ContainerTag header, ContainerTag body)
    {
        // Has no footer and always passes true, so this overload always builds a static modal; use
        // the five-argument one to choose.
        ContainerTag content = BSModal.getModalContent(header,body);
        ContainerTag dialog = BSModal.getModalDialog(content);
        ContainerTag modal = bsModal(modalId, dialog,true);
        return modal;
    }


    /**
     * Create a modal
     * @param modalId
     * @param header
     * @param body
     * @param footer
     * @param isStatic
     * @return
     */
    public static ContainerTag bsModal(String modalId, ContainerTag header, ContainerTag body, ContainerTag footer,boolean isStatic)
    {
        // Same chain as above, but with a footer and a caller-chosen static flag.
        ContainerTag content = BSModal.getModalContent(header,body,footer);
        ContainerTag dialog = BSModal.getModalDialog(content);
        ContainerTag modal = bsModal(modalId, dialog,isStatic);
        return modal;
    }

    public static ContainerTag getModalCloseButton()
    {
        // The no-argument bsModal() returns "modal", the value Bootstrap needs on the dismiss
        // attribute to close the surrounding modal; the label text comes from TextLabel.
        return TagCreator.button(TextLabel.CLOSEBUTTON.getMsg()).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary()).attr(BSData.bsDataDismiss(),bsModal());
    }

    public static ContainerTag getModalCancelButton()
    {
        // Same as the close button except for the label text.
        return TagCreator.button(TextLabel.CANCELBUTTON.getMsg()).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary()).attr(BSData.bsDataDismiss(),bsModal());
    }

    public static ContainerTag getModalHeaderCloseButton()
    {
        // Has no visible text, so the aria-label gives screen readers a name for it.
        return TagCreator.button().withType(Html.BUTTON).withClasses(BSButton.BS_BUTTON_CLOSE).attr(BSData.bsDataDismiss(),bsModal()).attr("aria-label","Close");
    }




}
