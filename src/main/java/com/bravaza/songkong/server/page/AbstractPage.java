/*
 * Builds the HTML pieces that server-rendered settings pages share, using j2html tag builders and
 * Bootstrap classes, while each concrete page puts them together in createPage and getHeaderText.
 * Most form builders take a UserOption and name everything from its option key: the control's name
 * and id, the label's for attribute and id (key plus LABEL), and the help text's id (key plus
 * HELP). Client script and posted form data can therefore find each part by a predictable name.
 * The small attribute helpers change the tag they are given and return that same tag, and the
 * larger builders rely on this, often ignoring the return value. Help visibility, the footer's
 * first link and the preview option are decided at render time from the GeneralPreferences
 * singleton, global configuration and license state.
 */
package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSInputGroup;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.tags.EmptyTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static j2html.TagCreator.*;

/**
 * Abstract page contains various tags
 */
public abstract class AbstractPage
{
    /**
     * String constants used as form control names, ids and id suffixes. Submit buttons are named
     * with them, and a form posts only the clicked submit button's name, so the server can tell
     * which button sent the form by checking for its name. HELP and HELP_BUTTON hold the same
     * text.
     */
    public static final String RETURN                   = "return";
    protected static final String JSTREE                   = "jstree";
    public static final String LABEL                    = "label";
    public static final String FORM                     = "form";
    public static final String EXAMPLE                  = "example";
    public static final String HELP                     = "help";
    public static final String FOLDER                   = "folder";
    public static final String DATA_VALUE               = "data-value";
    public static final String LIST                    = "list";
    public static final String CANCEL_BUTTON              = "cancel";
    public static final String OK_BUTTON                = "ok";
    public static final String RESET_BUTTON             = "reset";
    public static final String RESTORE_DEFAULTS_BUTTON  = "restoreDefaultsBtn";
    public static final String ADVANCED_BUTTON           = "advanced";
    public static final String HELP_BUTTON              = "help";
    public static final String INFO_BUTTON              = "info";
    public static final String COPYROW_BUTTON           = "copyrow";
    public static final String SEARCH_BUTTON            = "search";
    public static final String SELECT_ALL_BUTTON        = "select_all";
    public static final String SAVE_BUTTON              = "save";
    public static final String PROCESS_FORM             = "process";
    public static final String BUY_BUTTON               = "buy";
    public static final String EMPTY_LOG                = "empty_log";
    public static final String DELETE_REPORTS           = "delete_reports";
    public static final String EMPTY_DB                 = "empty_db";
    public static final String EMPTY_CACHE              = "empty_cache";
    public static final String CREATE_SUPPORT_FILES     = "create_support_files";
    public static final String UP_BUTTON                = "up";
    public static final String DOWN_BUTTON              = "down";
    public static final String START_BUTTON             = "start";
    public static final String CONFIGURE_BUTTON         = "configure";
    public static final String EDIT_BUTTON              = "edit";
    public static final String ADD_BUTTON               = "add";
    public static final String DELETE_BUTTON            = "delete";
    public static final String RENAME_BUTTON            = "rename";
    public static final String CLONE_BUTTON             = "clone";
    public static final String SHUTDOWN_NOW             = "shutdown_now";
    public static final String SHUTDOWN_GRACEFUL        = "shutdown_graceful";
    public static final int    NUMBER_SIZE_WIDTH        = 5;
    public static final String PREVIOUS_BUTTON          = "previous";
    protected static final String TWO_COLS              = "2";

    /**
     * HELPFIELD is the name makeHelp puts on every help element, CONTROL is added to option keys
     * to form wrapper ids, and MESSAGES is the id of the alert container built by createAlerts.
     */
    public static final String ADVANCEDOPTION          = "advancedoption";
    public static final String HELPFIELD               = "helpfield";
    public static final String CONTROL                 = "control";
    public static final String MESSAGES                = "messages";

    /**
     * Fixed ids used by selectFolderModal. Because they are not derived from any argument, a
     * second copy of that modal on one page would repeat the same ids.
     */
    public static final String FOLDER_MODAL_ID          = "folderModal";
    public static final String FOLDER_TREE              = "folderTree";
    public static final String SELECTED_FOLDER_PATH     = "selectedFolderPath";
    public static final String FOLDER_SELECT_BUTTON     = "folderSelectButton";
    /**
     * Custom data attribute names. Text fields and combos below store a preference's default value
     * in DATA_FACTORY_VALUE, and checkboxes store their default checked state in
     * DATA_FACTORY_CHECKED, next to the current value, so the page carries both.
     */
    public static final String DATA_FACTORY_VALUE       = "data-factory-value";
    public static final String DATA_LOADED_VALUE        = "data-loaded-value";
    public static final String DATA_FACTORY_CHECKED     = "data-factory-checked";
    public static final String DATA_ORDER_LIST          = "data-order-list";
    public static final String CREATE_FOLDER_BUTTON    = "createFolderButton";
    public static final String NEW_FOLDER_NAME         = "newFolderName";

    /**
     * Adds error/success/warning/info message box to form or page
     * @param error
     * @param success
     * @param warning
     * @param info
     * @return
     */
    protected Tag createAlerts(String error,String success,String warning,String info)
    {
        // The container is always created with id MESSAGES. The method therefore never returns
        // null, and the div is simply empty when every message is null or empty.
        ContainerTag alerts = div().withId(MESSAGES);
        // At most one alert is rendered. The checks run in the order error, success, warning,
        // info, and the first non-empty one wins, so passing both an error and a success shows
        // only the error. nullToEmpty lets null mean no message. Each message goes through
        // rawHtml, so markup inside it is rendered as HTML rather than escaped.
        if(Strings.nullToEmpty(error).length()>0)
        {
            alerts.with(div(rawHtml(error)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertDanger()));
        }
        else if(Strings.nullToEmpty(success).length()>0)
        {
            alerts.with(div(rawHtml(success)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertSuccess()));
        }
        else if(Strings.nullToEmpty(warning).length()>0)
        {
            alerts.with(div(rawHtml(warning)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertWarning()));
        }
        else if(Strings.nullToEmpty(info).length()>0)
        {
            alerts.with(div(rawHtml(info)).withClasses(BSAlert.bsAlert(),BSAlert.bsAlertInfo()));
        }
        return alerts;
    }

    /**
     * Add disabled input field with name and value set to specified value
     * <p/>
     * We don't give id field because field will end up in inputs and is only required if name is required
     *
     * @param value
     * @return Tag
     */
    public Tag addDisabledText(String value)
    {
        // The displayed text is used as both the name and the value, and no id is set. Under HTML
        // rules a disabled input is not submitted with its form, so this field adds nothing to
        // posted data.
        return addDisabled(input(), true).withType(Html.TEXT).withName(value).withValue(value);
    }

    /**
     * Add READONLY attribute if required
     *
     * @param but
     * @return Tag
     */
    protected Tag addReadOnly(Tag but)
    {
        // Always adds the attribute and hands back the same tag instance it was given.
        return addReadOnly(but, true);
    }

    /**
     * Add READONLY attribute if true
     *
     * @param tag
     * @param readOnly
     * @return
     */
    protected Tag addReadOnly(Tag tag, boolean readOnly)
    {
        // Both branches return the same instance. The attribute is added only when readOnly is
        // true, with the attribute name reused as its value, as HTML boolean attributes allow.
        if (readOnly)
        {
            tag.attr(Html.READONLY, Html.READONLY);
            return (tag);
        } else
        {
            return (tag);
        }
    }

    /**
     * Add disabled attribute if required
     * @param tag
     * @return
     */
    protected Tag addDisabled(Tag tag)
    {
        // Unconditional form of addDisabled, used where a control must always be disabled, for
        // example the field and wrapper of a disabled input.
        return addDisabled(tag, true);
    }

    /**
     * Add disabled attribute if true
     *
     * @param tag
     * @param disabled
     * @return Tag
     */
    protected Tag addDisabled(Tag tag, boolean disabled)
    {
        // Changes the given tag in place and returns it, which is why callers such as addBSCombo
        // can ignore the result. Passing false leaves the tag as it is and does not remove a
        // disabled attribute that is already there.
        if (disabled)
        {
            tag.attr(Html.DISABLED, Html.DISABLED);
        }
        return (tag);
    }

    /**
     * Add SELECTED attribute if required
     *
     * @param tag
     * @param selected
     * @return Tag
     */
    protected Tag addSelected(Tag tag, boolean selected)
    {
        // Same in-place pattern as addDisabled. Nothing is added when selected is false, and an
        // existing selected attribute is not removed.
        if (selected)
        {
            tag.attr(Html.SELECTED, Html.SELECTED);
        }
        return (tag);
    }

    /**
     * Add CHECKED attribute if required
     *
     * @param tag
     * @param checked
     * @return Tag
     */
    protected Tag addChecked(Tag tag, boolean checked)
    {
        // Same in-place pattern. The checked attribute sets the initial state the browser shows.
        // False adds nothing rather than clearing an earlier checked attribute.
        if (checked)
        {
            tag.attr(Html.CHECKED, Html.CHECKED);
        }
        return (tag);
    }

    /**
     * Add name and id
     *
     * @param tag
     * @param name
     * @return Tag
     */
    public Tag addNameId(Tag tag, String name)
    {
        // Name and id get the same value. The label for attributes and help ids built below rely
        // on this convention.
        return tag.withName(name).withId(name);
    }

    /**
     * Add a list of options to a combo
     *
     * @param values
     * @param value
     * @return DomContent
     */
    public DomContent addComboEach(List<NameKey> values, final String value)
    {
        // Each NameKey becomes an option whose text and value are both its name. An option is
        // marked selected when its name equals value exactly. For names A and B with value "B",
        // the result is option A, then option B selected. A null value, or one not in the list,
        // selects nothing, so a single-row select shows its first option.
        return each(values, x -> iffElse(x.getName().equals(value), option(x.getName()).attr(Html.SELECTED, Html.SELECTED).withValue(String.valueOf(x.getName())), option(x.getName()).withValue(String.valueOf(x.getName()))));
    }

    /**
     * Add a list of options to a combo
     *
     * @param values
     * @param selectedOption
     * @return DomContent
     */
    public DomContent addComboEach(UserOption values, final int selectedOption)
    {
        // These options show getName but carry the numeric id as their value, so the form posts
        // the id rather than the text. Selection compares ids: options with ids 0, 1 and 2 and
        // selectedOption 1 mark the option whose id is 1.
        return each(values.getOptions(), x -> iffElse(x.getId() == selectedOption, option(x.getName()).attr(Html.SELECTED, Html.SELECTED).withValue(String.valueOf(x.getId())), option(x.getName()).withValue(String.valueOf(x.getId()))));
    }

    /**
     * Add checkbox as per Boostrap
     * <p/>
     *
     * @param name Name and Id
     * @param labelText
     * @return Tag
     */
    public ContainerTag addBSInlineCheckBox(String name, String labelText, boolean isChecked, boolean defaultChecked, boolean isEnabled)
    {
        // Builds an inline checkbox from plain values rather than from a UserOption. When it is
        // not enabled, the label gets the disabled attribute and the secondary text class, and the
        // input is disabled further down. This label is given no for attribute.
        Tag label        = label(labelText);
        if(!isEnabled)
        {
            label.attr(Html.DISABLED,Html.DISABLED);
            label.withClasses(BSForm.BS_FORM_CHECK_LABEL,BSText.BS_TEXT_BODY_SECONDARY);
        }
        else
        {
            label.withClass(BSForm.BS_FORM_CHECK_LABEL);
        }

        // isChecked sets the current state. defaultChecked is only recorded as
        // DATA_FACTORY_CHECKED, so the two can differ on the page.
        Tag checkbox    = addChecked(input(), isChecked);
        checkbox        = addNameId(checkbox,name)
                              .withType(Html.CHECKBOX)
                              .withClass(BSForm.BS_FORM_CHECK_INPUT)
                              .attr(DATA_FACTORY_CHECKED,defaultChecked);
        if(!isEnabled)
        {
            checkbox.attr(Html.DISABLED,Html.DISABLED);
        }
        return div(checkbox,label).withClasses(BSForm.BS_FORM_CHECK,BSForm.BS_FORM_CHECK_INLINE);
    }

    /**
     * Renders with all four messages null, which createAlerts treats the same as empty strings.
     */
    public String createPage()
    {
        return createPage(null, null, null, null);
    }

    /**
     * Each concrete page renders its complete HTML here. The four messages are the same inputs
     * that createAlerts accepts.
     */
    public abstract String createPage(String error, String success, String warning, String info);

    public abstract String getHeaderText();

    /**
     * Passes all the values of the select boxes to the controller.
     */
    protected String constructGetSelectValuesFunctionCall(String selectName, String preferenceName)
    {
        // The two names are placed unquoted, so the browser evaluates them as JavaScript
        // expressions, not string literals. For example, ("fields", "pref") gives
        // "getSelectValues(fields, pref);".
        final String getSelectValuesFn = "getSelectValues("+selectName+", "+preferenceName+");";
        return getSelectValuesFn;
    }

    /**
     * Create link to TOP
     *
     * @param text:input text
     * @param link:link
     * @return
     */
    private static ContainerTag createHrefTop(String text, String link)
    {
        // Footer-styled outline link whose target is Html.TOP, so following it replaces the
        // top-level page rather than a frame. The TextLabel overload below differs only in reading
        // its text from getMsg.
        return
                a(text)
                .withHref(link)
                .withTarget(Html.TOP)
                .withClasses(
                        BSButton.bsButton(),
                        BSButton.BS_BUTTON_OUTLINE_LINK,
                        CssStyle.FOOTERLINK_CLASS
                );
    }

    /**
     * Create link to TOP with Text
     *
     * @param text:textlabel
     * @param link:link
     * @return
     */
    private static ContainerTag createHrefTop(TextLabel text, String link)
    {
        return
                a(text.getMsg())
                .withHref(link)
                .withTarget(Html.TOP)
                .withClasses(
                        BSButton.bsButton(),
                        BSButton.BS_BUTTON_OUTLINE_LINK,
                        CssStyle.FOOTERLINK_CLASS
                );
    }

    /**
     * Create link to specified URL with an image from specified imageUrl
     *
     * @param text
     * @param link
     * @param imageUrl
     * @return
     */
    private static ContainerTag createHrefWithImage(String text, String link, String imageUrl)
    {
        // The link's only content is a 32 by 32 image loaded from imageUrl. The link uses
        // Html.BLANK as its target and the same footer link classes as createHrefTop.
        return
                a(
                        img().withSrc(imageUrl)
                                .attr(Html.HEIGHT, "32")
                                .attr(Html.WIDTH, "32")
                )
                .withHref(link)
                .withTarget(Html.BLANK)
                .withClasses(
                        BSButton.bsButton(),
                        BSButton.BS_BUTTON_OUTLINE_LINK,
                        CssStyle.FOOTERLINK_CLASS
                );
    }

    /**
     *
     * @return the footer to be used for the standard constants.HTML templates
     */
    public static ContainerTag getStandardFooter()
    {
        // Static and rebuilt on every call. The first navigation link is chosen by iffElse from
        // two configuration flags and a license-type check. Java evaluates both arguments before
        // the call, so both candidate links are built and one is kept. The version text from
        // License is shown in the secondary text colour.
        return footer(img().withSrc("style/subheading.png").withClass(CssStyle.FOOTER_CLASS),
                             div(
                                     span(License.getVersionForTitle()).withClasses(BSText.BS_TEXT_BODY_SECONDARY),
                                     nav(iffElse(SongKong.songKong.config.isN1New() || SongKong.songKong.config.isN1Old() || LicenseType.isMelco(),
                                            createHrefWithImage("SongKong", "https://www.vendor.example/songkongformelco", "https://www.vendor.example/images/songkong.png"),
                                            createHrefWithImage("SongKong", "https://www.vendor.example/songkong", "https://www.vendor.example/images/songkong.png")
                                            ),
                                             createHrefWithImage("Facebook", "https://www.facebook.com/examplepage", "https://www.vendor.example/images/facebook.png"),
                                             createHrefWithImage("YouTube", "https://youtube.com/examplechannel", "https://www.vendor.example/images/youtube.png")
                                     )
                             ).withClasses(
                                     BSText.BS_TEXT_CENTER,
                                     CssStyle.FOOTERCONTENT_CLASS
                             )
                     );
    }

    /**
     * Create button that will open the url provided in a new tab
     * @param text
     * @param url
     * @return
     */
    public static Tag addOpenInNewTabButton(String text, String url)
    {
        // The url is placed inside a single-quoted window.open call in the onclick handler. The
        // button is given type Html.BUTTON, secondary styling and a start margin of 2.
        Tag newTabHtml = button(text).attr(Html.ONCLICK,String.format("window.open('%s','_blank');", url)).withType(Html.BUTTON).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSMargin.margin("s",2));
        return(newTabHtml);
    }

    /**
     * Add display value and tooltip to row in table containing a button that submits the form
     *
     * @param buttonName
     * @param displayValue
     * @param tooltip
     * @return
     */
    public static Tag addLabelWithFormButton(String buttonName, TextLabel displayValue, TextLabel tooltip)
    {
        // One table row. The label cell carries the tooltip as its title, so it shows on hover.
        // The second cell holds a secondary submit button named buttonName, whose caption is
        // always the OK text, whatever displayValue says.
        return tr(
                td(label(displayValue.getMsg())).withTitle(tooltip.getMsg()),
                td(addSubmitButton(buttonName, TextLabel.OKBUTTON, false))
        );
    }

    /**
     * Add Submit button with specified text and if isPrimary. Name and value will be same field.
     *
     * @param text
     * @return
     */
    public static Tag addSubmitButton(String name, TextLabel text, boolean isPrimary)
    {
        // Resolves the TextLabel to its message and delegates, so the caption is whatever getMsg
        // returns when the page is built.
        return addSubmitButton(name, text.getMsg(), isPrimary);
    }

    /**
     * Add Submit button with specified text and if isPrimary. Name and value will be same field.
     *
     * @param text
     * @return
     */
    public static Tag addSubmitButton(String name, String text, boolean isPrimary)
    {
        // The name identifies which button posted the form. The value is the visible caption, so
        // the posted value is that caption text, and only the name is fixed. isPrimary changes
        // only the Bootstrap colour class; both variants get the same margin.
        Tag okBtn = input().withType(Html.SUBMIT).withName(name).withValue(text);
        if (isPrimary)
        {
            okBtn.withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary(), BSStyle.BS_MARGIN_ALL_ONE);
        } else
        {
            okBtn.withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE);
        }
        return okBtn;
    }

    /**
     * The next four wrappers fix the name and caption of common primary submit buttons, so every
     * page posts the same parameter names for them.
     */
    public static Tag addOKSubmitButton()
    {
        return addSubmitButton(OK_BUTTON, TextLabel.OKBUTTON, true);
    }

    public static Tag addStartSubmitButton()
    {
        return addSubmitButton(START_BUTTON, TextLabel.STARTBUTTON, true);
    }

    public static Tag addPreviousSubmitButton()
    {
        // formnovalidate makes the browser skip constraint checks, such as required fields, when
        // going back. This button is primary, unlike Cancel.
        return addSubmitButton(PREVIOUS_BUTTON, TextLabel.PREVIOUSBUTTON, true).attr(Html.FORMNOVALIDATE);
    }

    public static Tag addNextSubmitButton()
    {
        // Next posts under START_BUTTON, so the server receives it exactly as it would receive the
        // Start button; only the caption differs.
        return addSubmitButton(START_BUTTON, TextLabel.NEXTBUTTON, true);
    }

    public static Tag addSaveSubmitButton()
    {
        return addSubmitButton(SAVE_BUTTON, TextLabel.SAVEBUTTON, true);
    }

    /**
     * Cancel button without validation checks
     *
     * @return
     */
    public static Tag addCancelSubmitButton()
    {
        // Built like a secondary addSubmitButton but with formnovalidate. Empty required fields
        // therefore do not stop the form from being posted when the user cancels.
        Tag cancelBtn   = input().withType(Html.SUBMIT)
                                 .withName(CANCEL_BUTTON)
                                 .withValue(TextLabel.CANCELBUTTON.getMsg())
                                 .attr(Html.FORMNOVALIDATE, Html.FORMNOVALIDATE);
        cancelBtn.withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary(), BSStyle.BS_MARGIN_ALL_ONE);
        return cancelBtn;
    }

    public static ContainerTag getMain(DomContent... dc)
    {
        // Wraps all page content in a main element that uses the full-width fluid Bootstrap
        // container.
        return main(dc).withClass(BSGrid.BS_CONTAINER_FLUID);
    }

    /**
     * Container for all content
     * @param dc
     * @return
     */
    public static ContainerTag getBody(DomContent... dc)
    {
        // Outermost container for a page. It applies a fixed inline top padding of 75px and the
        // remote style class to whatever content is passed in.
        return body(dc).withStyle("padding-top:75px;").withClasses(CssStyle.REMOTE_CLASS);
    }

    /**
     * Add a disabled select box with with values from userOption and selected value given by value
     *
     * @param userOption
     * @param selectField
     * @return Tag
     */
    protected Tag addBSMultiRowCombo(UserOption userOption, Tag selectField, boolean enabled)
    {
        // Changes selectField in place. It is disabled when not enabled, named and given an id
        // from the option key, and its size is set to the option count so every option shows at
        // once; 4 options give size 4. Callers ignore the return value and rely on these changes.
        return addNameId(addDisabled(selectField, !enabled), userOption.getOption()).attr(Html.SIZE, userOption.getOptions().size());
    }

    /**
     * Add a disabled select box with with values from userOption and selected value given by value
     * <p/>
     * This displays just a single row so values will not be displayed all at the same time
     *
     * @param userOption
     * @param selectField
     * @return Tag
     */
    protected Tag addBSSingleRowCombo(UserOption userOption, Tag selectField, boolean enabled)
    {
        // Same as the multi-row form but sets no size, so the browser draws a single-row dropdown.
        return addNameId(addDisabled(selectField, !enabled), userOption.getOption());
    }

    /**
     * Does a div containing selected folder
     *
     * @param paths
     * @return
     */
    protected Tag getBSSelectedPath(List<Path> paths)
    {
        // Joins the paths with "; " and then cuts the last two characters. For /a and /b this
        // gives "/a; /b; " and then "/a; /b". The list must not be empty: with no paths the length
        // is 0, and setLength(-2) throws.
        StringBuilder sb = new StringBuilder();
        for (Path safe : paths)
        {
            sb.append(safe.toString() + "; ");
        }
        sb.setLength(sb.length() - 2);

        // The bold label is the SELECTED_FOLDER message with its last character removed and ": "
        // added. The joined paths follow in italics after passing through
        // MacSambaSlashBug.convertFilenameForDisplay.
        return div(label(b(TextLabel.SELECTED_FOLDER.getMsg().substring(0, TextLabel.SELECTED_FOLDER.getMsg().length() - 1) + ": "), i(MacSambaSlashBug.convertFilenameForDisplay(sb.toString()))));
    }

    /**
     * Does a div containing selected folder
     *
     * @param path
     * @return
     */
    protected Tag getBSSelectedPath(Path path)
    {
        // Wraps a single path in a one-element list so it shares the joining and label logic
        // above.
        List<Path> paths = new ArrayList<>();
        paths.add(path);
        return (getBSSelectedPath(paths));
    }

    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     * with no inline tag
     *
     * @param userOption
     * @param value
     * @param css
     * @return
     */
    public ContainerTag addBSInputField(UserOption userOption, String value, String css)
    {
        // The shorter overloads fill in defaults for the full builder: enabled, not indented,
        // label shown, help shown, not required, not hidden, bottom margin kept, no onkeyup and no
        // attached button.
        return addBSInputField(userOption,value,css,true,false,true,true,false);
    }

    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     *
     * @param userOption
     * @param value
     * @param css
     * @return
     */
    public ContainerTag addBSInputField(UserOption userOption, String value, String css,boolean enabled)
    {
        // Like the three-argument form, but the caller chooses whether the field is enabled.
        return addBSInputField(userOption,value,css,enabled,false,true,true,false);
    }


    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     *
     * @param userOption
     * @param value
     * @param css
     * @return
     */
    public ContainerTag addBSInputField(UserOption userOption, String value, String css,boolean enabled,boolean indented,boolean showLabel)
    {
        // Adds choices for indentation and label display. Help stays shown and the field is not
        // required.
        return addBSInputField(userOption,value,css,enabled,indented,showLabel,true,false);
    }

    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     *
     * @param userOption
     * @param value
     * @param css
     * @return
     */
    public ContainerTag addBSInputField(UserOption userOption, String value, String css,boolean enabled,boolean indented,boolean showLabel,boolean showHelp,boolean required)
    {
        // Keeps the field visible with its bottom margin, and attaches no key handler or button.
        return addBSInputField(userOption,value,css,enabled,indented,showLabel,showHelp,required,false,true);
    }

    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     *
     * @param userOption
     * @param value
     * @param css
     * @return
     */
    public ContainerTag addBSInputField(UserOption userOption, String value, String css,boolean enabled,boolean indented,boolean showLabel,boolean showHelp,boolean required,boolean hidden,boolean bottom)
    {
        // Passes null for onkeyup and buttonMaybe, which the full builder treats as no handler and
        // no input group.
        return addBSInputField(userOption,value,css,enabled,indented,showLabel,showHelp,required,hidden,bottom, null, null);
    }

    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     *
     * @param userOption
     * @param value
     * @param css
     * @return
     */
    public ContainerTag addBSInputField(UserOption userOption, String value, String css,boolean enabled,boolean indented,boolean showLabel,boolean showHelp,boolean required,boolean hidden,boolean bottom, String onkeyup, ContainerTag buttonMaybe)
    {
        // id and name are the option key. The describedby attribute points to key plus "label",
        // which is the id of the label element built below, not the help element.
        Tag field = input()
                .withType(Html.TEXT)
                .withId(userOption.getOption())
                .withName(userOption.getOption())
                .withValue(value)
                .attr(BSStyle.BS_DESCRIBEDBY, userOption.getOption() + "label")
                .withClasses(BSForm.BS_FORM_CONTROL);

        // DATA_FACTORY_VALUE is written only when the option has a user preference and that
        // preference has a default; otherwise the attribute is left out.
        if(userOption.getUserPref()!=null)
        {
            if(userOption.getUserPref().getDefaultValue()!=null)
            {
                field.attr(DATA_FACTORY_VALUE,userOption.getUserPref().getDefaultValue());
            }
        }

        // isNullOrEmpty treats null and "" alike, so an empty handler adds no onkeyup attribute.
        if (!Strings.isNullOrEmpty(onkeyup))
        {
            field.attr(Html.ONKEYUP, onkeyup);
        }

        if(hidden)
        {
            // A hidden field gets "Hidden" added to both its id and name, so option x posts as
            // xHidden. The label's for attribute still points at the plain key.
            field.withId(userOption.getOption()+"Hidden").withName(userOption.getOption()+"Hidden").attr(Html.HIDDEN,Html.HIDDEN);
        }
        if(required)
        {
            // Adds required as a value-less boolean attribute, so the browser blocks submission
            // while the field is empty, unless the submitting button has formnovalidate.
            field.attr(Html.REQUIRED);
        }

        final Tag labelElement = label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL);
        
        // The help element stays null unless showHelp is set and a tooltip exists. iff then leaves
        // it out of the wrapper.
        Tag htmlHelp = null;
        if(showHelp && userOption.getTooltipMsg()!=null)
        {
            htmlHelp = makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP);
            htmlHelp.withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY);
        }

        // With a button, the field and button share an input-group div and css is not applied.
        // Without one, the field is wrapped in a div carrying css. Both wrappers get margin 3, a
        // zero bottom margin when bottom is false, a left margin when indented, and the id key
        // plus CONTROL.
        if (buttonMaybe != null)
        {
            final ContainerTag div = div(iff(showLabel, labelElement),
                    div(field, buttonMaybe).withClasses(BSInputGroup.BS_INPUT_GROUP),
                    iff(htmlHelp != null, htmlHelp))
                    .withClasses(BSMargin.margin(3), iff(!bottom, BSMargin.marginBottom(0)), iff(indented, BSStyle.BS_MARGIN_LEFT_FOUR))
                    .withId(userOption.getOption() + CONTROL);

            // Applied after the wrapper is built. This still takes effect because the field and
            // label are the same objects held as the wrapper's children. The field and wrapper are
            // disabled and the label is greyed.
            if (!enabled)
            {
                addDisabled(field);
                addDisabled(div, true);
                labelElement.withClass(BSText.BS_TEXT_BODY_SECONDARY);
            }

            return div;
        } else
        {
            final ContainerTag div = div(iff(showLabel, labelElement),
                    div(field).withClasses(css),
                    iff(htmlHelp != null, htmlHelp))
                    .withClasses(BSMargin.margin(3), iff(!bottom, BSMargin.marginBottom(0)), iff(indented, BSStyle.BS_MARGIN_LEFT_FOUR))
                    .withId(userOption.getOption() + CONTROL);

            // Same disabling as the input-group branch, applied to the plain field, its wrapper
            // and its label.
            if (!enabled)
            {
                addDisabled(field);
                addDisabled(div, true);
                labelElement.withClass(BSText.BS_TEXT_BODY_SECONDARY);
            }

            return div;
        }
    }

    public ContainerTag addBSTextAreaField(UserOption userOption)
    {
        // The label for attribute, textarea id, name and describedby all use the preference name,
        // not the option key, while the help id still uses the option key. getUserPref must
        // therefore be non-null. The textarea holds getTextValue and is sized at 5 rows by 80
        // columns.
        return div(label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getUserPref().getPreferencesName()).withId(userOption.getUserPref().getPreferencesName() + LABEL),
                textarea(userOption.getTextValue())
                    .withType(Html.TEXT)
                    .withId(userOption.getUserPref().getPreferencesName())
                    .withName(userOption.getUserPref().getPreferencesName())
                    .attr(BSStyle.BS_DESCRIBEDBY, userOption.getUserPref().getPreferencesName() + LABEL)
                    .withClasses(BSForm.BS_FORM_CONTROL)
                    .attr(Html.ROWS,5)
                    .attr(Html.COLS,"80"),
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)))
                .withClasses(BSMargin.margin(3));
    }

    /**
     * Add a text field populated with value, preference options and displayed using size css to be same width as the others
     *
     * @param userOption
     * @param value
     * @return
     */
    public ContainerTag addBSInputTextToggleWithTree(UserOption userOption, String value, boolean enabled, boolean indented, boolean showLabel, String jsTreeId)
    {
        // id and name are the option key. Indentation is applied as a left-and-right margin class
        // on the field itself, not on the wrapper.
        Tag field = input()
                .withType(Html.TEXT)
                .withName(userOption.getOption())
                .withId(userOption.getOption())
                .withValue(value);
        if (indented)
        {
            field.withClasses(BSForm.BS_FORM_CONTROL,  BSStyle.BS_MARGIN_LEFTRIGHT_FIVE);
        } else
        {
            field.withClasses(BSForm.BS_FORM_CONTROL);
        }
        // An empty span whose only identity is jsTreeId, placed last in the wrapper. When the
        // field is not enabled, the span gets the disabled attribute.
        final ContainerTag tree = span().withId(jsTreeId).withClass(CssStyle.INDENTED_TEXT_FIELD3);
        if(!enabled)
        {
            tree.attr(Html.DISABLED,Html.DISABLED);
        }

        // The order is label, field, help, tree. This label has no for attribute. When not enabled
        // only the wrapper and the span are marked disabled; the text input itself is not given
        // the disabled attribute.
        ContainerTag div = div(iff(showLabel, label(userOption.getLabelMsg())),
                field,
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)
                ),tree
        ).withClasses(BSMargin.margin(3),CssStyle.VERY_LARGE_INPUT_FIELD_CLASS).withId(userOption.getOption()+CONTROL);
        if(!enabled)
        {
            addDisabled(div, true);
        }
        return div;
    }

    /**
     * Add a disabled select box with label and combobox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCombo(UserOption userOption,boolean showAllElements)
    {
        // Always enabled and has no onchange handler.
        return addBSCombo(userOption,showAllElements,true,null);
    }

    /**
     * Add a disabled select box with label and combobox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCombo(UserOption userOption,boolean showAllElements, boolean enabled)
    {
        // Same as above, but the caller chooses whether the combo is enabled.
        return addBSCombo(userOption,showAllElements,enabled,null);
    }

    /**
     * Add a select box with label and combobox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCombo(UserOption userOption,boolean showAllElements, boolean enabled, String function)
    {
        //Value may be held as an Integer or as a String
        int selectedValue;
        int defaultValue;
        // The current value and the default are read in the same branch, so both must use the same
        // representation. A String is parsed, so "2" gives 2, and a non-numeric string throws
        // NumberFormatException before the try block.
        if(userOption.getUserPref().getValue() instanceof Integer)
        {
            selectedValue = (int)userOption.getUserPref().getValue();
            defaultValue = (int)userOption.getUserPref().getDefaultValue();
        }
        else
        {
            selectedValue = Integer.valueOf((String) userOption.getUserPref().getValue());
            defaultValue = Integer.valueOf((String) userOption.getUserPref().getDefaultValue());

        }
        Tag selectField = null;
        try
        {
            // The select is built from the option list with selectedValue marked. It records the
            // default as DATA_FACTORY_VALUE and points describedby at the help id. An exception
            // while building is printed, and selectField stays null.
            selectField = select(addComboEach(userOption, selectedValue)).attr(BSStyle.BS_DESCRIBEDBY, userOption.getOption() + HELP).attr(DATA_FACTORY_VALUE,defaultValue).withClass(BSForm.BS_FORM_SELECT);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The inline-block wrapper keeps the select only as wide as its content rather than
        // stretching across the row.
        final ContainerTag selectDiv = div(selectField);
        selectDiv.withClass(BSStyle.BS_DISPLAY_INLINE_BLOCK);
        if(function!=null)
        {
            selectField.attr(Html.ONCHANGE, function);
        }

        // Called for its side effects on selectField (name, id, disabled state and, for show-all,
        // size). Those changes appear in selectDiv because it holds the same tag.
        if(showAllElements)
        {
            addBSMultiRowCombo(userOption, selectField, enabled);
        }
        else
        {
            addBSSingleRowCombo(userOption, selectField, enabled);
        }
        // The display-block class puts the label on its own line above the select. The secondary
        // text class greys it when the combo is disabled.
        final Tag labelElement = label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL);

        if(!enabled)
        {
            labelElement.withClasses(BSStyle.BS_DISPLAY_BLOCK, BSText.BS_TEXT_BODY_SECONDARY);
        }
        else
        {
            labelElement.withClass(BSStyle.BS_DISPLAY_BLOCK);
        }
        // Label and select sit in an inner div, and the optional help text follows beneath them,
        // inside a wrapper with margin 3.
        final ContainerTag div = div(
                div(labelElement,
                selectDiv),
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)))
                .withClasses(BSMargin.margin(3));

        return div;
    }

    /**
     * Add a disabled select box with label and combobox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCombo(UserOption userOption,boolean showAllElements, int selectedValue, boolean enabled, String function)
    {
        // Same layout as the previous overload, but the caller supplies the selected id. No
        // DATA_FACTORY_VALUE is written, and getUserPref is not read here.
        Tag selectField = select(addComboEach(userOption, selectedValue)).attr(BSStyle.BS_DESCRIBEDBY, userOption.getOption() + HELP).withClass(BSForm.BS_FORM_SELECT);
        final ContainerTag selectDiv = div(selectField);
        selectDiv.withClass(BSStyle.BS_DISPLAY_INLINE_BLOCK);
        if(function!=null)
        {
            selectField.attr(Html.ONCHANGE, function);
        }

        if(showAllElements)
        {
            addBSMultiRowCombo(userOption, selectField, enabled);
        }
        else
        {
            addBSSingleRowCombo(userOption, selectField, enabled);
        }

        final Tag labelElement = label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL);

        if(!enabled)
        {
            labelElement.withClasses(BSStyle.BS_DISPLAY_BLOCK, BSText.BS_TEXT_BODY_SECONDARY);
        }
        else
        {
            labelElement.withClass(BSStyle.BS_DISPLAY_BLOCK);
        }
        final ContainerTag div = div(
                div(labelElement,
                        selectDiv),
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)))
                .withClasses(BSMargin.margin(3));

        return div;
    }

    /**
     * Add a disabled select box with label and combobox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSComboHorizontal(UserOption userOption,int selectedValue, boolean showAllElements,boolean enabled, String function)
    {
        // On the Bootstrap 12-column grid the select spans 12 columns on extra-small screens, 3 on
        // small and 2 on medium. The label below spans 12, 6 and 5, so the two sit side by side
        // from small screens up.
        Tag selectField = select(addComboEach(userOption, selectedValue)).attr(BSStyle.BS_DESCRIBEDBY, userOption.getOption() + HELP).withClass(BSForm.BS_FORM_SELECT);
        final ContainerTag selectDiv = div(selectField);
        selectDiv.withClasses("col-xs-12", "col-sm-3", "col-md-2");
        if(function!=null)
        {
            selectField.attr(Html.ONCHANGE, function);
        }

        if(showAllElements)
        {
            addBSMultiRowCombo(userOption, selectField, enabled);
        }
        else
        {
            addBSSingleRowCombo(userOption, selectField, enabled);
        }

        // makeFormInlineDiv supplies the row container. This horizontal variant adds no help text
        // and does not grey the label when disabled.
        ContainerTag div = BSForm.makeFormInlineDiv();
        div.with(label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL)
                        .withClasses(BSForm.BS_COL_FORM_LABEL, "col-xs-12", "col-sm-6", "col-md-5"),
                selectDiv);
        return div;
    }

    /**
     * Combobox where you can also type in non-standard values to the combobox, and these get added to combo.
     * @param userOption
     * @param selectList
     * @param selectedValue
     * @return
     */
    public ContainerTag addBSComboWithModifiableList(UserOption userOption, List<NameKey> selectList, String selectedValue, boolean showAllElements,boolean enabled, String function)
    {
        // The options come from selectList and are matched to selectedValue by name, so the posted
        // value is the chosen name rather than a numeric id.
        final Tag selectField = select(addComboEach(selectList, selectedValue)).attr(BSStyle.BS_DESCRIBEDBY, userOption.getOption() + HELP).withClass(BSForm.BS_FORM_SELECT);

        final ContainerTag selectDiv = div(selectField);
        selectDiv.withClass(BSStyle.BS_DISPLAY_INLINE_BLOCK);
        if(showAllElements)
        {
            addBSMultiRowCombo(userOption, selectField, enabled);
        }
        else
        {
            addBSSingleRowCombo(userOption, selectField, enabled);
        }

        final Tag labelElement = label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL);

        if(!enabled)
        {
            labelElement.withClasses(BSText.BS_TEXT_BODY_SECONDARY,BSStyle.BS_DISPLAY_BLOCK);
        }
        else
        {
            labelElement.withClasses(BSStyle.BS_DISPLAY_BLOCK);
        }
        final ContainerTag div = div(div(labelElement,
                selectDiv),
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)))
                .withClasses(BSMargin.margin(3));

        // Added after the wrapper is built. It still reaches the rendered select because
        // selectField is the same object held by selectDiv.
        if (function != null)
        {
            selectField.attr(Html.ONCHANGE, function);
        }

        return div;
    }

    /**
     * Add multi select
     *
     * @param userOption
     * @return Tag
     */
    protected ContainerTag addBSMultiSelect(String selectListName, UserOption userOption, List<SongFieldName> selectedFields, boolean enabled,boolean onlyOptionalFields,boolean inRole,boolean inField)
    {
        // Only one field set is used. onlyOptionalFields wins first, then inRole, then inField,
        // and otherwise the full set. The set is copied into a list so it can be sorted.
        final List<SongFieldName> allFields = new ArrayList<>();
        if(onlyOptionalFields)
        {
            for (SongFieldName s : SongFieldName.getOptionalSet())
            {
                allFields.add(s);
            }
        }
        else
        {
            if(inRole)
            {
                for (SongFieldName s : SongFieldName.getInvolvedPeopleSet())
                {
                    allFields.add(s);
                }
            }
            else if(inField)
            {
                for (SongFieldName s : SongFieldName.getFieldAsMultiValueSet())
                {
                    allFields.add(s);
                }
            }
            else
            {
                for (SongFieldName s : SongFieldName.getFullSet())
                {
                    allFields.add(s);
                }
            }
        }
        // Sorting with SongFieldNameComparator fixes the option order whatever order the set
        // returns.
        Collections.sort(allFields, new SongFieldName.SongFieldNameComparator());
        final ContainerTag select = select().withId(selectListName).withName(selectListName);
        addDisabled(select, !enabled);
        // Each option shows getName but carries the enum constant's name() as its value. It is
        // pre-selected when selectedFields contains it. The multiple and onchange attributes are
        // set on the select itself on each pass with the same values. The onchange call passes
        // selectListName and the option key unquoted.
        for (SongFieldName next : allFields)
        {
            select.with(addSelected(option(next.getName()).withValue(next.name()), selectedFields.contains(next)))
                    .attr(Html.MULTIPLE, Html.MULTIPLE)
                    .attr(Html.ONCHANGE, constructGetSelectValuesFunctionCall(selectListName, userOption.getOption()))
                    .withClasses(BSStyle.BS_MARGIN_LEFT_ONE);
        }
        return select;
    }

    /**
     * Add a disabled multi-select box containing list of selected fields plus a multi-select tag
     *
     * @param selectName
     * @param userOption
     * @return Tag
     */
    protected ContainerTag addBSSelectReadOnlyField(String selectName, UserOption userOption, List<SongFieldName> initialValues, boolean enabled)
    {
        return addBSSelectReadOnlyField(selectName, userOption, initialValues, enabled, false, false,false);
    }

    /**
     * Add a disabled multi-select box containing list of selected fields plus a multi-select tag
     *
     * @param selectName
     * @param userOption
     * @return Tag
     */
    protected ContainerTag addBSSelectReadOnlyField(String selectName, UserOption userOption, List<SongFieldName> initialValues, boolean enabled, boolean onlyOptional, boolean inRole,boolean inField)
    {
        // Each initial value becomes a secondary badge, in list order, inside a div whose id and
        // name are the option key.
        final ContainerTag div = div("")
                .withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO)
                .withId(userOption.getOption())
                .withName(userOption.getOption());
        if(enabled)
        {
            for (SongFieldName name : initialValues)
            {
                div.with(span(name.getName())
                        .withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeSecondary(), BSMargin.marginLeftRight(1)));
            }
        }
        else
        {
            for (SongFieldName name : initialValues)
            {
                div.with(span(name.getName())
                        .withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeSecondary(), BSMargin.marginLeftRight(1)));
            }
        }
        // The label's for attribute names the option key, which here is the badge div's id, not
        // the multi-select, whose id is selectName.
        final Tag labelElement = label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL);
        if(!enabled)
        {
            labelElement.withClass(BSText.BS_TEXT_BODY_SECONDARY);
        }
        // Layout order is label, multi-select, badges of the current values, then optional help.
        return div(labelElement,
                div(addBSMultiSelect(selectName, userOption, initialValues, enabled, onlyOptional, inRole, inField)),
                div,
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY))).withClasses(BSMargin.margin(3));
    }

    /**
     * Add a checkbox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption)
    {
        // The shorter checkbox overloads fill in defaults: enabled, not indented, no onchange, the
        // option's own label, help shown and the vertical margin kept.
        return addBSCheckbox(userOption, true, false,null,null);
    }

    /**
     * Add a checkbox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption, boolean enabled)
    {
        // Like the one-argument form, but the caller chooses whether the checkbox is enabled.
        return addBSCheckbox(userOption, enabled, false,null,null);
    }

    /**
     * Add a checkbox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption, boolean enabled, boolean indented)
    {
        // Adds indentation control. There is still no handler or label override.
        return addBSCheckbox(userOption, enabled, indented,null,null);
    }

    /**
     * Add a checkbox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption, boolean enabled, boolean indented, String function)
    {
        // Adds an onchange handler. The label text still comes from the option.
        return addBSCheckbox(userOption, enabled, indented,function,null);
    }

    /**
     * Add a checkbox
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption, boolean enabled, boolean indented, String function, String overrideLabel)
    {
        // Adds a label override. Help stays shown.
        return addBSCheckbox(userOption, enabled, indented,function,overrideLabel, true);
    }

    /**
     * Add check box
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption, boolean enabled, boolean indented, String function, String overrideLabel, boolean showHelp)
    {
        // Keeps the vertical margin. Only the last flag is still defaulted.
        return addBSCheckbox(userOption, enabled, indented, function, overrideLabel, showHelp,false);
    }

    /**
     * Add check box
     *
     * @param userOption
     * @return Tag
     */
    public ContainerTag addBSCheckbox(UserOption userOption, boolean enabled, boolean indented, String function, String overrideLabel, boolean showHelp,boolean excludeVerticalMargin)
    {
        // overrideLabel, when given, replaces only the visible text. The for attribute and id
        // still come from the option key.
        final Tag label;
        if(overrideLabel!=null)
        {
            label = label(overrideLabel);
        }
        else
        {
            label = label(userOption.getLabelMsg());
        }

        label.attr(Html.FOR, userOption.getOption())
                .withId(userOption.getOption() + LABEL)
                .withClass(BSForm.BS_FORM_CHECK_LABEL);

        // A Boolean is used as it is. A String is checked only if it equals "true", ignoring case.
        // Any other type, or null, leaves the box unchecked.
        boolean isChecked = false;
        if((userOption.getUserPref().getValue()) instanceof Boolean)
        {
            isChecked = (boolean)userOption.getUserPref().getValue();
        }
        else if((userOption.getUserPref().getValue()) instanceof String)
        {
            isChecked = Boolean.valueOf((String)userOption.getUserPref().getValue());
        }

        // Built from the inside out: checked state, then disabled, then name and id, type and
        // class. The preference default is stored as DATA_FACTORY_CHECKED as it is, whether it is
        // a Boolean or a String.
        Tag checkbox =
                addNameId(
                        addDisabled(
                                addChecked(input(), isChecked),
                                !enabled
                        ),
                        userOption.getOption()
                )
                .withType(Html.CHECKBOX)
                .withClass(BSForm.BS_FORM_CHECK_INPUT)
                .attr(DATA_FACTORY_CHECKED,userOption.getUserPref().getDefaultValue());

        // onchange fires when the box is toggled. The handler string is inserted as it is.
        if(function!=null)
        {
            checkbox.attr(Html.ONCHANGE,function);
        }

        // The wrapper id is the option key plus FORM, so option x gives "xform". Help shows only
        // when showHelp is set and a tooltip exists. excludeVerticalMargin adds a zero bottom
        // margin, and indented adds a left margin.
        final ContainerTag div = div(checkbox, label,
                iff(showHelp &&userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSText.BS_TEXT_BODY_SECONDARY)
                ))
                .withClasses(BSMargin.margin(3),
                        BSForm.BS_FORM_CHECK,
                        iff(excludeVerticalMargin,BSMargin.margin("b", 0)),
                        iff(indented,BSStyle.BS_MARGIN_LEFT_TWO)
                ).withId(userOption.getOption()+FORM);
        // The wrapper is disabled together with the input, so the greyed state covers the whole
        // row.
        addDisabled(div, !enabled);
        return div;
    }

    /**
     * Wrap the help in a span tag so we can show or not show based on preferences
     * and reuse method Ajax to toggle
     *
     * @param div
     * @return
     */
    protected Tag makeHelp(Tag div)
    {
        // The name HELPFIELD lets script find every help element by name. The initial display
        // style is fixed at render time from GeneralPreferences.isShowHelp, so changing that
        // preference affects pages rendered afterwards.
        div.withName(HELPFIELD);
        if(GeneralPreferences.getInstance().isShowHelp())
        {
            div.withStyle("display:block");
        }
        else
        {
            div.withStyle("display:none");
        }
        return div;
    }

    /**
     * Wrap the help in a span tag so we can show or not show based on preferences
     * and reuse method Ajax to toggle
     *
     * @param div
     * @return
     */
    protected ContainerTag makeHelp(ContainerTag div)
    {
        // ContainerTag overload with the same behaviour. It returns the narrower type so callers
        // can keep using container methods such as with.
        div.withName(HELPFIELD);
        if(GeneralPreferences.getInstance().isShowHelp())
        {
            div.withStyle("display:block");
        }
        else
        {
            div.withStyle("display:none");
        }
        return div;
    }

    /**
     * Add a large modal dialog that includes a single input field
     *
     * @param dialogId
     * @return
     */
    public ContainerTag addBSSingleInputFieldDialog(String dialogId,TextLabel heading,ContainerTag singleInputField,ContainerTag cancelSave)
    {
        // Standard Bootstrap modal nesting: modal, then a large scrollable dialog, then content.
        // The content holds a header with an h5 title, a body with the field and an empty div with
        // id dialogId plus "Alerts", and then cancelSave as the footer. The outer div's id is
        // dialogId.
        final ContainerTag div = div(
                div(
                        div(
                                div(h5(heading.getMsg()).withClass("modal-title")).withClass(BSModal.bsModalHeader()),
                                div(
                                        singleInputField,
                                        div().withId(dialogId+"Alerts")
                                ).withClasses(BSModal.bsModalBody()),
                                cancelSave
                        ).withClass(BSModal.bsModalContent())
                ).withClasses(BSModal.bsModalDialog(), BSModal.bsModalLarge(),BSModal.bsModalDialogScrollable())
        ).withClasses(BSModal.bsModal()).withId(dialogId);
        return div;
    }

    /**
     *
     * @param clickFn   Pass a call back method to this function to perform an action when the save button is pressed
     * @return
     */
    public ContainerTag addBSDialogCancelSave(String clickFn)
    {
        // Cancel carries the Bootstrap dismiss data attribute, set to the modal class, so it
        // closes the dialog without running any code. Save runs clickFn in its onclick handler.
        return div(
                button(TextLabel.CANCELBUTTON.getMsg()).attr(BSData.bsDataDismiss(),BSModal.bsModal())
                        .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary()),
                button(TextLabel.SAVEBUTTON.getMsg())
                        .attr(Html.ONCLICK,clickFn)
                        .withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary())
        ).withClass(BSModal.bsModalFooter());
    }

    /**
     * Modal footer containing only a cancel button
     *
     * @return
     */
    public ContainerTag addBSDialogCancel()
    {
        // Footer with only the dismiss button. It is meant for dialogs that show information but
        // save nothing.
        return div(
                button(TextLabel.CANCELBUTTON.getMsg()).attr(BSData.bsDataDismiss(),BSModal.bsModal())
                        .withClasses(BSButton.bsButton(),BSButton.bsButtonSecondary())
        ).withClass(BSModal.bsModalFooter());
    }

    /**
     * Add single input field
     *
     * @param label
     * @param inputName
     * @return
     */
    public ContainerTag addBSDialogInputField(TextLabel label, String inputName)
    {
        // The field is required, so browser validation demands a value. Its id, name and
        // describedby derive from inputName, matching the label's for attribute and id.
        return div(
                    label(label.getMsg()).attr(Html.FOR,inputName).withId(inputName + LABEL),
                    input()
                        .withType(Html.TEXT)
                        .withId(inputName)
                        .withName(inputName)
                        .attr(BSStyle.BS_DESCRIBEDBY, inputName + LABEL)
                        .withClasses(CssStyle.LARGE_INPUT_FIELD_CLASS,BSForm.BS_FORM_CONTROL)
                        .attr(Html.REQUIRED)
                ).withClasses(BSMargin.margin(3));
    }


    /**
     * Add a disabled multi-select box containing list of selected fields plus a multi-select tag
     *
     * @param selectName
     * @param userOption
     * @return Tag
     */
    protected ContainerTag addBSSelectReadOnlyFieldForArtistArtwork(String selectName, UserOption userOption, List<ArtistArtworkField> initialValues, boolean enabled)
    {
        // Same badge div as addBSSelectReadOnlyField, with id and name set to the option key, but
        // it lists ArtistArtworkField values.
        final ContainerTag div = div("")
            .withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO)
            .withId(userOption.getOption())
            .withName(userOption.getOption());
        if(enabled)
        {
            for (ArtistArtworkField name : initialValues)
            {
                div.with(span(name.getName())
                        .withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeSecondary(), BSMargin.marginLeftRight(1)));
            }
        }
        else
        {
            for (ArtistArtworkField name : initialValues)
            {
                div.with(span(name.getName())
                        .withClasses(BSBadge.bsBadge(), BSBadge.bsBadgeSecondary(), BSMargin.marginLeftRight(1)));
            }
        }
        final Tag labelElement = label(userOption.getLabelMsg()).attr(Html.FOR, userOption.getOption()).withId(userOption.getOption() + LABEL);
        if(!enabled)
        {
            labelElement.withClass(BSText.BS_TEXT_BODY_SECONDARY);
        }
        // Unlike the SongFieldName version, the badges come before the multi-select here.
        return div(labelElement,
            div,
            addBSMultiSelectForArtistArtwork(selectName, userOption, initialValues, enabled),
            iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                    .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY))).withClasses(BSMargin.margin(3));
    }

    /**
     * Add multi select
     *
     * @param userOption
     * @return Tag
     */
    private ContainerTag addBSMultiSelectForArtistArtwork(String selectListName, UserOption userOption, List<ArtistArtworkField> selectedFields, boolean enabled)
    {
        // Every ArtistArtworkField constant is offered, in declaration order. Unlike
        // addBSMultiSelect, there is no filtering and no sorting.
        final List<ArtistArtworkField> allFields = new ArrayList<>();
        for (ArtistArtworkField s : ArtistArtworkField.values())
        {
            allFields.add(s);
        }
        final ContainerTag select = select().withId(selectListName).withName(selectListName);
        for (ArtistArtworkField next : allFields)
        {
            // Option text is getName and the value is name(). Options found in selectedFields are
            // pre-selected. The select gets bottom and left margin classes.
            select.with(addSelected(option(next.getName()).withValue(next.name()), selectedFields.contains(next)))
                    .attr(Html.MULTIPLE, Html.MULTIPLE)
                    .attr(Html.ONCHANGE, constructGetSelectValuesFunctionCall(selectListName, userOption.getOption()))
                    .withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO, BSStyle.BS_MARGIN_LEFT_ONE);
        }
        // The disabled attribute is applied after all options are added, to the select itself.
        addDisabled(select, !enabled);
        return select;
    }

    /**
     * Add a checkbox with Preview option
     * <p>
     *
     * @return
     */
    protected ContainerTag addBSPreviewOption(UserOption userOption, boolean featureIsPremium)
    {
        // The label is tied to the checkbox through the option key, as in addBSCheckbox.
        Tag label = label(userOption.getLabelMsg())
                .attr(Html.FOR, userOption.getOption())
                .withId(userOption.getOption() + LABEL)
                .withClass(BSForm.BS_FORM_CHECK_LABEL);

        // The checkbox gets its form-check class only when it is placed in the wrapper at the end.
        Tag checkbox = addNameId(input(), userOption.getOption())
                .withType(Html.CHECKBOX);

        // Custom rules when to use checkbox
        if(featureIsPremium)
        {
            // For a premium feature, isMakePreviewModeOptional decides. If it is true, the user's
            // stored value is shown. Otherwise the box is forced checked and disabled. The stored
            // value is cast straight to boolean, so it must be a Boolean. Under HTML rules a
            // disabled checkbox is not posted with the form.
            if(isMakePreviewModeOptional())
            {
                //May not do anything
                addChecked(checkbox,(boolean)userOption.getUserPref().getValue());
            }
            else
            {
                //Will do
                addDisabled(checkbox);
                addChecked(checkbox,true);
            }

        }
        else if((LicenseType.isStandard() || LicenseType.isPremiumOrProOrMelco()) && !LicenseType.isLicenseReverted())
        {
            // For other features, the user's choice is honoured under a standard or premium-group
            // license that has not been reverted.
            addChecked(checkbox,(boolean)userOption.getUserPref().getValue());
        }
        else
        {
            //Will do
            addDisabled(checkbox);
            // Any other license state forces preview on, and the user cannot change it.
            addChecked(checkbox,true);
        }

        // Unlike addBSCheckbox, this wrapper has no id and no disabled attribute, and there is no
        // change handler.
        return div(
                checkbox.withClass(BSForm.BS_FORM_CHECK_INPUT),
                label,
                iff(userOption.getTooltipMsg()!=null,makeHelp(small(userOption.getTooltipMsg())).withId(userOption.getOption() + HELP)
                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY))
                )
                .withClasses(
                        BSMargin.margin(3),
                        BSForm.BS_FORM_CHECK);

    }

    /**
     * Should the option to preview files be optional
     *
     * @return
     */
    protected boolean isMakePreviewModeOptional()
    {
        // True only for a premium-group license that has not been reverted. It is protected, so a
        // subclass can override it to change when premium features let the user turn preview off.
        return(LicenseType.isPremiumOrProOrMelco() && !LicenseType.isLicenseReverted());
    }

    /**
     * Use when need a button by link
     * @param userOption
     * @param enabled
     * @param function
     * @param overrideLabel
     * @return
     */
    public ContainerTag addBSCheckboxAndButton(UserOption userOption, boolean enabled, String function, String overrideLabel, ContainerTag buttonTag)
    {
        // An override replaces only the visible text. The label also gets an end margin of 2 to
        // separate it from the button that follows.
        final Tag label;
        if(overrideLabel!=null)
        {
            label = label(overrideLabel);
        }
        else
        {
            label = label(userOption.getLabelMsg());
        }

        label.attr(Html.FOR, userOption.getOption())
                .withId(userOption.getOption() + LABEL)
                .withClasses(BSForm.BS_FORM_CHECK_LABEL,BSMargin.margin("e",2));

        // The stored value is cast straight to boolean, so it must be a Boolean. addBSCheckbox, by
        // contrast, also accepts a String.
        Tag checkbox =
                addNameId(
                        addDisabled(
                                addChecked(input(), (boolean)userOption.getUserPref().getValue()),
                                !enabled
                        ),
                        userOption.getOption()
                )
                        .withType(Html.CHECKBOX)
                        .withClass(BSForm.BS_FORM_CHECK_INPUT);

        // The function runs on click rather than on change, unlike the handler in addBSCheckbox.
        if(function!=null)
        {
            checkbox.attr(Html.ONCLICK,function);
        }

        // Checkbox, label and the caller's button sit inline in one span, which is disabled
        // together with the checkbox.
        final ContainerTag span = span(checkbox, label,buttonTag).withClasses(BSForm.BS_FORM_CHECK_INLINE);
        addDisabled(span, !enabled);
        return span;
    }

    /**
     *  Add preferences as File with edit button and short description as help, button will manage edit will need its own id and name tag
     *
     * @param id
     * @param title
     * @param description
     * @return
     */
    protected ContainerTag addPropertiesAsFile(String id, String title, String description)
    {
        // The edit button opens the modal whose id is id plus FreeTextMultiSelectModal.MODAL. That
        // modal must exist on the page under that id. The description is inserted as raw HTML.
        final ContainerTag button = BSButton.makeModalButton(id + "Button", TextLabel.MENU_EDIT.getMsg(), "#"+id+ FreeTextMultiSelectModal.MODAL, true);
        final ContainerTag label = label(title).withId(id + "Label");
        // Label and help take 9 of 12 columns on extra-small screens and 10 on small ones. The
        // button column is auto-width.
        final ContainerTag labelAndHelp = div(label,makeHelp(small(rawHtml(description)).withId(id + HELP)).withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)).withClasses(BSGrid.colXSmall(9), BSGrid.colSmall(10));
        final ContainerTag spanWithId = div(
                BSGrid.row(
                        labelAndHelp,
                        span(button).withClasses(BSGrid.colAutoXSmall())
                )).withClass(BSMargin.margin("b",3));
        return spanWithId;
    }

    protected ContainerTag addPropertiesAsViewFile(String id, String title, String description)
    {
        // Same modal wiring with the view-details caption. The label takes 6, 5, 3 and 2 columns
        // as screens widen, the button fills the rest of the row, and the help sits below the row
        // at full width.
        final ContainerTag button = BSButton.makeModalButton(id + "Button", TextLabel.VIEW_DETAILS_BUTTON.getMsg(), "#"+id+ FreeTextMultiSelectModal.MODAL, true);
        final ContainerTag label = label(title)
                .withId(id + "Label")
                .withClasses(BSGrid.colXSmall(6), BSGrid.colSmall(5), BSGrid.colMedium(3), BSGrid.colLarge(2));
        final ContainerTag spanWithId = div(
                BSGrid.row(
                        label,
                        span(button).withClasses(BSGrid.colXSmall())
                ),
                makeHelp(small(rawHtml(description)).withId(id + HELP)).withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)
        ).withClass(BSMargin.margin(3));
        return spanWithId;
    }

    /**
     * Modal dialog for selecting a folder, with option to create a new subfolder
     *
     * @return
     */
    public ContainerTag selectFolderModal()
    {
        // Header: a read-only SELECTED_FOLDER_PATH input, then a NEW_FOLDER_NAME input with
        // autocomplete off beside the create button. Body: an empty FOLDER_TREE div. Footer: a
        // dismiss button and FOLDER_SELECT_BUTTON. The create and select buttons are plain buttons
        // with only ids, so they do nothing unless script is attached to them by those ids.
        return div(
                div(
                        div(
                                div(
                                        div(
                                                span(TextLabel.SELECTED_FOLDER.getMsg())
                                                        .withClass(BSInputGroup.BS_INPUT_GROUP_TEXT),
                                                input()
                                                    .withType(Html.TEXT)
                                                    .withId(SELECTED_FOLDER_PATH)
                                                    .withClass(BSForm.BS_FORM_CONTROL)
                                                    .attr(Html.READONLY, Html.READONLY)
                                        ).withClass(BSInputGroup.bsInputGroup()),
                                        div(
                                                div(TextLabel.CREATESUBFOLDERBUTTON.getMsg())
                                                        .withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY, BSMargin.marginBottom(1)),
                                                div(
                                                        input()
                                                            .withType(Html.TEXT)
                                                            .withId(NEW_FOLDER_NAME)
                                                            .withPlaceholder(InfoMessage.MSG_FOLDER_NAME.getMsg())
                                                            .withClass(BSForm.BS_FORM_CONTROL)
                                                            .attr("autocomplete", "off"),
                                                        button(TextLabel.CREATEBUTTON.getMsg())
                                                                .withType(Html.BUTTON)
                                                                .withId(CREATE_FOLDER_BUTTON)
                                                                .withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary())

                                                ).withClass(BSInputGroup.bsInputGroup())

                                        ).withClass(BSMargin.marginTop(2))


                                ).withClasses(BSModal.bsModalHeader(), "flex-column", "align-items-stretch"),
                                div(
                                        div().withId(FOLDER_TREE)
                                ).withClasses(BSModal.bsModalBody()),
                                div(
                                        button(TextLabel.CANCELBUTTON.getMsg()).attr(BSData.bsDataDismiss(), BSModal.bsModal())
                                                .withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary()),
                                        button(TextLabel.SAVEBUTTON.getMsg())
                                                .withType(Html.BUTTON)
                                                .withId(FOLDER_SELECT_BUTTON)
                                                .withClasses(BSButton.bsButton(), BSButton.bsButtonPrimary())
                                ).withClass(BSModal.bsModalFooter())
                        ).withClass(BSModal.bsModalContent())
                ).withClasses(BSModal.bsModalDialog(),BSModal.bsModalLarge(),BSModal.bsModalDialogCentered(), BSModal.bsModalDialogScrollable())
        ).withClass(BSModal.bsModal())
            .withId(FOLDER_MODAL_ID);
    }

}
