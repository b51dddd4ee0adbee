/*
 * Builds the modal for editing a filename rename mask. It contains a mask-name input, a multi-row
 * mask textarea, three rows that pair a sorted dropdown of script variables (song, MusicBrainz,
 * Discogs) with buttons that insert the chosen variable, a dropdown of stored JavaScript functions
 * with a Use button, an example area and an alerts div. getFilenameMaskModal assembles these in
 * that order. The caller supplies every element id and the save script. The buttons pass those ids
 * to page JavaScript so the scripts can find the right select and mask. Further ids are derived by
 * suffixing: "example" and "Alerts" on the modal id, and "first" and "second" on each script-field
 * list id.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.preferences.mask.AbstractMaskDialog;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.util.Arrays;

import static com.bravaza.songkong.server.bootstrap.BSButton.makeSmallButton;
import static com.bravaza.songkong.server.bootstrap.BSButton.wrapButton;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormGroup;
import static com.bravaza.songkong.server.bootstrap.BSForm.makeFormRowInlineDivWithNoBottomMargin;
import static com.bravaza.songkong.server.bootstrap.BSLabel.getLabel;
import static com.bravaza.songkong.server.bootstrap.BSModal.bsModal;
import static com.bravaza.songkong.server.bootstrap.BSModal.getModalBody;
import static com.bravaza.songkong.server.bootstrap.BSModal.getModalCancelButton;
import static com.bravaza.songkong.server.page.TabbedPage.infoButton;
import static j2html.TagCreator.*;

public class FilenameMaskModal
{
    /**
     * The prefix of the option ids passed by the indexed-value buttons, which append a digit (3 or
     * 4) to the modal id plus this text.
     */
    public static final String SCRIPTVAR_OPTION="scriptvar_option";
    /**
     * These match the literal suffixes that give the first- and second-value buttons their ids
     * from the script-field list id.
     */
    public static final String FIRST="first";
    public static final String SECOND="second";

    /**
     * The input's aria-describedby points at the id plus "label". The large-input class widens the
     * field.
     */
    private ContainerTag getMaskName(String maskNameId)
    {
        return makeFormGroup(
            null,
            getLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C0.getMsg(),maskNameId),
            input()
                .withType(Html.TEXT)
                .withId(maskNameId)
                .withName(maskNameId)
                .attr(BSStyle.BS_DESCRIBEDBY, maskNameId + "label")
                .withClasses(CssStyle.LARGE_INPUT_FIELD_CLASS,BSForm.BS_FORM_CONTROL)
        );
    }

    /**
     * The mask is edited in a textarea 5 rows by 80 columns, so long masks can span several
     * visible lines.
     */
    private ContainerTag getMask(String maskId)
    {
        return makeFormGroup(
            null,
            getLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C1.getMsg(),maskId),
                textarea()
                    .withType(Html.TEXT)
                    .withId(maskId)
                    .withName(maskId)
                    .attr(BSStyle.BS_DESCRIBEDBY, maskId + "label")
                    .withClasses(BSForm.BS_FORM_CONTROL)
                    .attr(Html.ROWS, "5")
                    .attr(Html.COLS, "80")
        );
    }

    /**
     * The example paragraph is rendered empty, under the id modalId plus "example", which its
     * label also references.
     */
    public ContainerTag getExamples(String modalId)
    {
        return makeFormGroup(
                null,
                getLabel(TextLabel.RENAME_FILENAME_EXAMPLE.getMsg(),modalId+"example"),
                p("").withId(modalId+"example").withClasses(Html.SMALL)
        );
    }

    /**
     * This button takes only the modal and mask ids because it inserts no field. Only the song
     * field row includes it.
     */
    protected ContainerTag getAddFolderSeparatorButton(String modalId,String maskId)
    {
        return wrapButton(
            makeSmallButton(
                    null,
                    TextLabel.RENAME_FILENAME_FOLDER.getMsg(),
                    false,
                    false,
                    String.format("addFolderSeparatorToMask('%s','%s');", modalId,maskId)
            )
        );
    }

    /**
     * Calls addSimpleToMask with the modal, the dropdown to read the selected variable from, and
     * the mask to insert into.
     */
    protected ContainerTag getAddVanillButton(String modalId,String scriptFieldListId,String maskId)
    {
        return wrapButton(
            makeSmallButton(
                null,
                TextLabel.RENAME_FILENAME_SIMPLE.getMsg(),
                false,
                false,
                String.format("addSimpleToMask('%s','%s', '%s');", modalId, scriptFieldListId, maskId)
            )
        );
    }

    /**
     * The button id is the list id plus "first", which is the id the dropdown's onchange handler
     * passes for enabling or disabling it. It is created with true as the fourth argument, where
     * the plain button uses false.
     */
    protected ContainerTag getAddFirstIndexedButton(String modalId,String scriptFieldListId,String maskId)
    {
        return wrapButton(
                makeSmallButton(
                        scriptFieldListId+"first",
                        TextLabel.RENAME_FILENAME_FIRST_VALUE.getMsg(),
                        false,
                        true,
                        String.format("addFirstValueToMask('%s','%s', '%s');",modalId+"scriptvar_option3",scriptFieldListId, maskId)
                )
        );
    }

    /**
     * This button calls the same addFirstValueToMask script as the first-value button. It differs
     * only in the option id it passes (modalId plus "scriptvar_option4" instead of
     * "scriptvar_option3") and in its own id suffix "second".
     */
    protected ContainerTag getAddSecondIndexedButton(String modalId,String scriptFieldListId,String maskId)
    {
        return wrapButton(
                makeSmallButton(
                        scriptFieldListId+"second",
                        TextLabel.RENAME_FILENAME_SECOND_VALUE.getMsg(),
                        false,
                        true,
                        String.format("addFirstValueToMask('%s','%s', '%s');",modalId+"scriptvar_option4",scriptFieldListId, maskId)
                )
        );
    }

    /**
     * The select group spans 4 of 12 columns on extra-small screens and 5 on medium, and the
     * button group spans 8 and 7, so the two fill one row at each size. This song row is the only
     * row with the folder-separator button.
     */
    public ContainerTag getScriptFields(String modalId,String scriptFieldListId,String maskId)
    {
        return makeFormRowInlineDivWithNoBottomMargin(
        makeFormGroup(
                String.format("%s %s %s",
                BSGrid.colXSmall(4), BSGrid.colMedium(5),BSMargin.marginBottom(0)),
                getScriptFieldVarsList(SongFieldName.class,modalId,scriptFieldListId)
        ),
        makeFormGroup(
                String.format("%s %s %s",
                BSGrid.colXSmall(8), BSGrid.colMedium(7),BSMargin.marginBottom(0)),
                getAddVanillButton(modalId,scriptFieldListId,maskId),
                getAddFirstIndexedButton(modalId,scriptFieldListId,maskId),
                getAddSecondIndexedButton(modalId,scriptFieldListId,maskId),
                getAddFolderSeparatorButton(modalId,maskId)
            )
        );

    }

    /**
     * This has the same layout as the song row but lists MusicBrainz field variables and has no
     * folder-separator button.
     */
    public ContainerTag getMusicBrainzScriptFields(String modalId,String scriptFieldListId,String maskId)
    {
        return makeFormRowInlineDivWithNoBottomMargin(
        makeFormGroup(
                String.format("%s %s %s",
                BSGrid.colXSmall(4), BSGrid.colMedium(5),BSMargin.marginBottom(0)),
                getScriptFieldVarsList(MusicBrainzFieldName.class,modalId,scriptFieldListId)
        ),
        makeFormGroup(
                String.format("%s %s %s",
                BSGrid.colXSmall(8), BSGrid.colMedium(7),BSMargin.marginBottom(0)),
                getAddVanillButton(modalId,scriptFieldListId,maskId),
                getAddFirstIndexedButton(modalId,scriptFieldListId,maskId),
                getAddSecondIndexedButton(modalId,scriptFieldListId,maskId)
            )
        );
    }


    /**
     * This has the same layout as the MusicBrainz row but is built from Discogs field names.
     */
    public ContainerTag getDiscogsScriptFields(String modalId,String scriptFieldListId,String maskId)
    {
        return makeFormRowInlineDivWithNoBottomMargin(
        makeFormGroup(
                String.format("%s %s %s",
                BSGrid.colXSmall(4), BSGrid.colMedium(5),BSMargin.marginBottom(0)),
                getScriptFieldVarsList(DiscogsFieldName.class, modalId,scriptFieldListId)
        ),
        makeFormGroup(
                String.format("%s %s %s",
                BSGrid.colXSmall(8), BSGrid.colMedium(7),BSMargin.marginBottom(0)),
                getAddVanillButton(modalId,scriptFieldListId,maskId),
                getAddFirstIndexedButton(modalId,scriptFieldListId,maskId),
                getAddSecondIndexedButton(modalId,scriptFieldListId,maskId)
            )
        );
    }

    /**
     * The id is set on the select here, because the no-argument builder leaves it without one.
     * Both groups span 4 and 5 columns, so this row does not fill the full width.
     */
    public ContainerTag getJavascriptList(String modalId,String javascriptListId,String maskId)
    {
        //Javascript list
        return makeFormGroup(
                null,
                getLabel(TextLabel.RENAME_FILENAME_JAVASCRIPT.getMsg(),javascriptListId),
                    makeFormRowInlineDivWithNoBottomMargin(
                        makeFormGroup(
                                String.format("%s %s %s",
                                BSGrid.colXSmall(4), BSGrid.colMedium(5),BSMargin.marginBottom(0)),
                                getJavascriptList().withId(javascriptListId)
                        ),
                        makeFormGroup(
                                String.format("%s %s %s",
                                BSGrid.colXSmall(4), BSGrid.colMedium(5),BSMargin.marginBottom(0)),
                                getUseButton(modalId, javascriptListId,maskId)
                            )
                    )
            );
    }


    /**
     * Calls addFunctionToMask with the id of the JavaScript list as the list to read from.
     */
    private ContainerTag getUseButton(String modalId,String scriptFieldListId,String maskId)
    {
        return wrapButton(
            makeSmallButton(
                    null,
                    TextLabel.USEBUTTON.getMsg(),
                    false,
                    false,
                    String.format("addFunctionToMask('%s','%s', '%s');", modalId,scriptFieldListId, maskId)
            )
        );
    }

    /**
     * The body parts appear in the order listed, with the alerts div last under the id modalId
     * plus "Alerts". In the footer, Save carries only the onclick handler given as saveFunction;
     * unlike the cancel button, it gets no dismiss attribute here. A help info button follows it.
     */
    public ContainerTag getFilenameMaskModal(String title,String maskNameId, String maskId, String modalId,String scriptFieldListId,String discogsScriptFieldListId,String mbScriptFieldListId, String javascriptListId,String saveFunction)
    {
        ContainerTag div
                = div(
            bsModal(
                modalId,
                BSModal.getModalHeader(h5(title).withClass("modal-title")),
                getModalBody(
                    getMaskName(maskNameId),
                    getMask(maskId),
                    getLabel(TextLabel.RENAME_FILENAME_MASKFIELD.getMsg(), scriptFieldListId),
                    getScriptFields(modalId, scriptFieldListId, maskId),
                    getMusicBrainzScriptFields(modalId, mbScriptFieldListId, maskId),
                    getDiscogsScriptFields(modalId, discogsScriptFieldListId, maskId),
                    getJavascriptList(modalId, javascriptListId, maskId),
                    getExamples(modalId),
                    div().withId(modalId + "Alerts")
                ),
                BSModal.getModalFooter(
                    getModalCancelButton(),
                    button(TextLabel.SAVEBUTTON.getMsg())
                        .attr(Html.ONCLICK, saveFunction)
                            .withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary()),
                        infoButton(HelpUrls.EDIT_FILENAME_MASK)
                ),
                false
            )
        );
        return div;
    }


    /** Create a dropdown select list of the javascript functions
     */
    private ContainerTag getJavascriptList()
    {
        // No id is set here; the caller adds one.
        ContainerTag select=select();
        select.withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO, BSForm.BS_FORM_CONTROL, BSForm.BS_FORM_SELECT);

        // The loop asks the preferences for the function at index 0, then 1, 2 and so on, and
        // stops at the first null. A null at index 2 therefore hides any function stored at 3 or
        // later.
        int count=0;
        while(true)
        {
            String func = RenameMaskPreferences.getInstance().getJavascriptFunctions(count);
            if (func == null)
            {
                break;
            }
            // Each stored text is parsed into a function object only to read its name. The option
            // gets text but no value attribute, so its value is that same name.
            com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction function =
                    new com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction(func);
            Tag option   = option().withText(function.getName());
            select.with(option);
            count++;
        }
        return select;
    }

    /** Create a dropdown select list for the script var
     */
    protected ContainerTag getScriptFieldVarsList(Class scripterClazz,String modalId,String scriptFieldListId)
    {
        // The onchange handler receives the modal, the list and the ids of the first- and
        // second-value buttons, so the script can enable or disable those buttons for the selected
        // variable.
        ContainerTag select=select()
                .withId(scriptFieldListId)
                .withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO, BSForm.BS_FORM_SELECT, BSForm.BS_FORM_SELECT_SMALL)
                .attr(Html.ONCHANGE, String.format("enableDisableScriptFieldButtons('%s','%s','%s','%s')",modalId,scriptFieldListId,scriptFieldListId+"first",scriptFieldListId+"second"));
        // getEnumConstants returns null for a class that is not an enum, which would fail at the
        // sort below. The cast needs each enum passed in to implement ScripterFieldName.
        ScripterFieldName[] values = (ScripterFieldName[])scripterClazz.getEnumConstants();

        //sort the fields for display
        Arrays.sort(values, new AbstractMaskDialog.ScripterFieldNameComparator());
        for(ScripterFieldName s:values)
        {
            // Fields without a script variable are left out of the dropdown. The option value
            // joins the variable and its multi-value flag with a colon, so a variable x that is
            // multi-valued gives "x:true". The text shows the display name followed by the
            // variable in parentheses.
            if(s.getScriptVar()!=null)
            {
                Tag option = option().withValue(s.getScriptVar() + ":" + s.isMultiScriptVar()).withText(s.getName() + " (" + s.getScriptVar() + ")");
                select.with(option);
            }
        }
        return select;
    }
}
