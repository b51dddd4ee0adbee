/*
 * Builds the Bootstrap modal for editing a named script: a name input, a script textarea, pickers
 * for script fields, a list of saved JavaScript functions, an example line and an alerts
 * placeholder. As a FilenameMaskModal subclass, it overrides the builders for examples, script
 * fields, the JavaScript list and the add buttons. The buttons invoke page script functions
 * (addSimpleToScript, addFirstValueToScript, addSecondValueToScript and addFunctionToScript) with
 * the modal, list and mask ids embedded as quoted string arguments. getScripterModal assembles
 * everything, so the ids passed to it are what tie the generated elements to those client
 * functions, and saveFunction is placed unchanged as the Save button's onclick. The MusicBrainz
 * and Discogs field lists come from inherited builders.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSLabel;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import static com.bravaza.songkong.server.bootstrap.BSButton.bsButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.bsButtonPrimary;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_CONTROL;
import static com.bravaza.songkong.server.bootstrap.BSForm.BS_FORM_SELECT;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormGroup;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormRowInlineDivWithNoBottomMargin;
import static com.bravaza.songkong.server.bootstrap.BSGrid.colMedium;
import static com.bravaza.songkong.server.bootstrap.BSGrid.colXSmall;
import static com.bravaza.songkong.server.bootstrap.BSMargin.marginBottom;
import static com.bravaza.songkong.server.bootstrap.BSModal.bsModal;
import static com.bravaza.songkong.server.bootstrap.BSModal.getModalBody;
import static com.bravaza.songkong.server.bootstrap.BSModal.getModalCancelButton;
import static com.bravaza.songkong.server.bootstrap.BSModal.getModalFooter;
import static com.bravaza.songkong.server.bootstrap.BSModal.getModalHeader;
import static com.bravaza.songkong.server.bootstrap.BSStyle.BS_MARGIN_BOTTOM_TWO;
import static com.bravaza.songkong.util.Html.COLS;
import static com.bravaza.songkong.util.Html.ONCLICK;
import static com.bravaza.songkong.util.Html.ROWS;
import static j2html.TagCreator.button;
import static j2html.TagCreator.div;
import static j2html.TagCreator.h5;
import static j2html.TagCreator.input;
import static j2html.TagCreator.p;
import static j2html.TagCreator.textarea;
import static java.lang.String.format;

/**
 * Scripter modal
 */
public class ScripterModal extends FilenameMaskModal
{
    /**
     * The label and the text input share maskNameId as id and name, and aria-describedby points to
     * the id maskNameId + "label".
     */
    private ContainerTag getName(String maskNameId)
    {
        return div(
                        BSLabel.getLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C0.getMsg(), maskNameId),
                        input()
                                .withType(Html.TEXT)
                                .withId(maskNameId)
                                .withName(maskNameId)
                                .attr(BSStyle.BS_DESCRIBEDBY, maskNameId + "label")
                                .withClasses(CssStyle.LARGE_INPUT_FIELD_CLASS, BS_FORM_CONTROL)
                ).withClasses(BSMargin.margin(3));
    }

    /**
     * The script editor is a five-row, 80-column textarea whose id and name are maskId. The add
     * buttons receive this same id so they can insert text into it.
     */
    private ContainerTag getScript(String maskId)
    {
        return div(
                        BSLabel.getLabel(TextLabel.SCRIPTER_SCRIPT.getMsg(), maskId),
                        textarea()
                                .withType(Html.TEXT)
                                .withId(maskId)
                                .withName(maskId)
                                .attr(BSStyle.BS_DESCRIBEDBY, maskId + "label")
                                .withClasses( BS_FORM_CONTROL)
                                .attr(ROWS, 5)
                                .attr(COLS, "80")

                ).withClasses(BSMargin.margin(3));
    }



    /**
     * The example paragraph is rendered empty; its text has to be supplied later through its id,
     * modalId + "example".
     */
    @Override
    public ContainerTag getExamples(String modalId)
    {
            return div(BSLabel.getLabel(TextLabel.RENAME_FILENAME_EXAMPLE.getMsg(), modalId+"example")
                    ,p("").withId(modalId+"example")
                    .withClasses(Html.SMALL)
                   ).withClasses(BSMargin.margin(3));
    }

    /**
     * Two columns whose widths add to 12 at each breakpoint: 4 and 8 at extra-small, 5 and 7 at
     * medium. The left column holds the SongFieldName field list and the right column holds the
     * three add buttons acting on that list.
     */
    @Override
    public ContainerTag getScriptFields(String modalId,String scriptFieldListId,String maskId)
    {
        return makeFormRowInlineDivWithNoBottomMargin(
            makeFormGroup(format("%s %s %s", colXSmall(4), colMedium(5), marginBottom(0)), getScriptFieldVarsList(SongFieldName.class, modalId, scriptFieldListId)),
            makeFormGroup(format("%s %s %s", colXSmall(8), colMedium(7), marginBottom(0)),
                    getAddVanillButton(modalId,scriptFieldListId,maskId),
                    getAddFirstIndexedButton(modalId,scriptFieldListId,maskId),
                    getAddSecondIndexedButton(modalId,scriptFieldListId,maskId)
            )
        );
    }

    /**
     * Passes the modal, list and mask ids inside single quotes in the onclick JavaScript, so an id
     * containing a single quote would break the generated call.
     */
    private ContainerTag getUseButton(String modalId,String scriptFieldListId, String maskId)
    {
        //Use button
        return BSButton.wrapButton(BSButton.makeSmallButton(
                null,
                TextLabel.USEBUTTON.getMsg(),
                false,
                false,
                format("addFunctionToScript('%s','%s', '%s');",modalId,scriptFieldListId, maskId)));
    }

    /**
     * Create the Scripter modal
     */
    public ContainerTag getScripterModal(
                                               String title,
                                               String maskNameId,
                                               String maskId,
                                               String modalId,
                                               String scriptFieldListId,
                                               String discogsScriptFieldListId,
                                               String mbScriptFieldListId,
                                               String javascriptListId,
                                               String saveFunction)
    {
        // The order of the body arguments is the order shown in the dialog. The empty div with id
        // modalId + "Alerts" is a placeholder for alert content, and the cancel button comes
        // before Save in the footer.
        ContainerTag div = bsModal(
                modalId,
                getModalHeader(h5(title).withClass("modal-title")),
                getModalBody(
                        getName(maskNameId)
                        ,getScript(maskId)
                        ,BSLabel.getLabel(TextLabel.SCRIPTER_SCRIPT_FIELDS.getMsg(), scriptFieldListId)
                        ,getScriptFields(modalId, scriptFieldListId, maskId)
                        ,getMusicBrainzScriptFields(modalId,mbScriptFieldListId,maskId)
                        ,getDiscogsScriptFields(modalId,discogsScriptFieldListId,maskId)
                        ,getJavascriptList(modalId,javascriptListId,maskId)
                        ,getExamples(modalId)
                        ,div().withId(modalId+"Alerts")
                ),
                getModalFooter(
                        getModalCancelButton(),
                        //Save button
                        button(TextLabel.SAVEBUTTON.getMsg()).attr(ONCLICK, saveFunction)
                                .withClasses(bsButton(),bsButtonPrimary())
                        ,TabbedPage.infoButton(HelpUrls.PREFERENCES_SCRIPTER_EDIT)
                ),
                false
        );
        return div;
    }

    /**
     * Reads saved function paths by index from 0 until getJavascriptFunctions returns null; for
     * example, entries at 0 and 1 and null at 2 give two options, and null at 0 gives an empty
     * select. Each option shows the function's name and has no value attribute, so a browser uses
     * its text as the value.
     */
    private ContainerTag getJavascriptList()
    {
        ContainerTag select=TagCreator.select();
        select.withClasses(BS_MARGIN_BOTTOM_TWO, BS_FORM_SELECT);
        int count=0;
        while(true)
        {
            String path =  RenameMaskPreferences.getInstance().getJavascriptFunctions(count);
            if(path== null)
            {
                break;
            }
            JavascriptFunction javascriptFunction = new JavascriptFunction(path);
            Tag option = TagCreator.option().withText(javascriptFunction.getName());
            select.with(option);
            count++;
        }
        return select;
    }


    /**
     * Puts the function list and its Use button side by side in one row, each taking 4 columns at
     * extra-small and 5 at medium, under a label tied to javascriptListId.
     */
    @Override
    public ContainerTag getJavascriptList(String modalId,String javascriptListId,String maskId)
    {
        return makeFormGroup(
                null,
                BSLabel.getLabel(TextLabel.RENAME_FILENAME_JAVASCRIPT.getMsg(),javascriptListId),
                makeFormRowInlineDivWithNoBottomMargin(
                    makeFormGroup(format("%s %s %s", colXSmall(4), colMedium(5), marginBottom(0)), getJavascriptList().withId(javascriptListId)),
                    makeFormGroup(format("%s %s %s", colXSmall(4), colMedium(5), marginBottom(0)), getUseButton(modalId,javascriptListId,maskId))
            )
        );
    }

    /**
     * The simple-insert button has no id and passes the plain modal id to addSimpleToScript, with
     * both boolean flags false.
     */
    @Override
    protected ContainerTag getAddVanillButton(String modalId,String scriptFieldListId, String maskId)
    {
        //Add Simple Button
        return BSButton.wrapButton(BSButton.makeSmallButton(
                null,
                TextLabel.RENAME_FILENAME_SIMPLE.getMsg(),
                false,
                false,
                format("addSimpleToScript('%s','%s', '%s');",modalId,scriptFieldListId, maskId)));
    }

    /**
     * Unlike the simple button, this one has the id scriptFieldListId + "first" and its last flag
     * set to true. Its first script argument is modalId + "scriptvar_option3" rather than the bare
     * modal id.
     */
    @Override
    protected ContainerTag getAddFirstIndexedButton(String modalId,String scriptFieldListId, String maskId)
    {
        //Add first value button
        return BSButton.wrapButton(BSButton.makeSmallButton(
                scriptFieldListId+"first",
                TextLabel.RENAME_FILENAME_FIRST_VALUE.getMsg(),
                false,
                true,
                format("addFirstValueToScript('%s','%s', '%s');",modalId+"scriptvar_option3",scriptFieldListId, maskId)));
    }

    /**
     * Mirrors the first-value button with the id scriptFieldListId + "second" and modalId +
     * "scriptvar_option4" as its first argument to addSecondValueToScript.
     */
    @Override
    protected ContainerTag getAddSecondIndexedButton(String modalId,String scriptFieldListId, String maskId)
    {
        //Add second value button
        return BSButton.wrapButton(BSButton.makeSmallButton(
                scriptFieldListId+"second",
                TextLabel.RENAME_FILENAME_SECOND_VALUE.getMsg(),
                false,
                true,
                format("addSecondValueToScript('%s','%s', '%s');",modalId+"scriptvar_option4",scriptFieldListId, maskId)));
    }
}
