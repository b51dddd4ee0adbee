/*
 * Builds the shared HTML for pages where the user sets options for a task that changes songs,
 * using j2html tags styled with Bootstrap classes. Subclasses supply the header and the form
 * action, and may override the info message, JavaScript and disabled-input hooks, which return
 * null here. createTabbedPage and createNonTabbedPage put the header, a main card, the footer and
 * the scripts into one page through HtmlSnippets.createPage. The card header shows the current
 * profile, read through the task detail, and the selected paths. Helpers build reusable widgets:
 * multi-value field editors shown as badges, and media-format checkboxes driven by a bitmask
 * preference.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSGrid;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.metagrater.AllArtworkField;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.tags.Tag;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import static j2html.TagCreator.*;

/**
 * Abstract for Modifying Songs based Pages
 */
public abstract class AbstractModifySongsPage extends AbstractPage {
    public static final String ALIGNMENT_OF_TEXT_WITHIN_TABBED_PANEL_WITH_HEADER_TEXT = "padding:10px"; //Fixed padding for text within tabbed pages that have header text
    public static final String ZERO_PADDING_FOR_CARD_BODY = "padding:0"; //Reset the default padding for the card body instead we add in padding ourselves
    public static final String STYLE_COLOR_RED = "color:red";

    public static final String BUTTON_MOVE_MATCHED_FOLDER_ID = "button_move_matched_folder_id";
    public static final String BUTTON_MOVE_UNMATCHED_FOLDER_ID = "button_move_unmatched_folder_id";
    public static final String BUTTON_MINIMSERVER_ARTWORK_FOLDER_ID = "button_minimserver_artwork_folder_id";
    public static final String BUTTON_MOVE_DUPLICATES_FOLDER_ID = "button_move_duplicates_folder_id";

    /**
     * The list reference is stored as given and passed to getBSSelectedPath each time a card
     * header is built.
     */
    protected List<Path> paths; //Selected Path within GUI hierarchy
    /**
     * Supplies the current profile name, which currentProfileLabel resolves against the platform
     * preferences folder.
     */
    protected AbstractTaskDetail taskDetail;

    /**
     * Neither argument is checked, so a null taskDetail only fails later, when a page builder
     * calls currentProfileLabel.
     */
    public AbstractModifySongsPage(final List<Path> paths, final AbstractTaskDetail taskDetail)
    {
        this.paths = paths;
        this.taskDetail = taskDetail;
    }

    /**
     * Supplies no header text; the visible heading of these pages comes from getHeader inside the
     * page builders.
     */
    @Override
    public String getHeaderText(){
        return "";
    }

    /**
     * The tabbed builder wraps this in a div, while the non-tabbed builder passes it to getBody
     * directly.
     */
    protected abstract Tag getHeader();

    /**
     * Used as the action of the options form, which TabbedPage.addFormAction sets in both layouts.
     */
    public abstract String getFormAction();

    /**
     * Display this message because to use this feature needs a particular type of licence
     */
    protected ContainerTag displayUpgradeMessage(final boolean isPremiumRequired) {
        if(isPremiumRequired){
            if(LicenseType.isMelcoLite()) {
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_FULL_MELCO.getMsg(), "https://shop.example/product-melco/buy.jsp");
            }
            else if(LicenseType.isLite()) {
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_LITE_LICENSE.getMsg(), "https://shop.example/product/buy.jsp");
            }
            else if(LicenseType.isLicenseReverted()) {
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg(), "https://shop.example/product/buy_updates.jsp");
            }
            else if(LicenseType.isStandard()){
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_FULL_LICENSE.getMsg(), "https://shop.example/product/buy.jsp");
            }
        }
        else{
            if(LicenseType.isMelcoLite()) {
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_FULL_MELCO.getMsg(), "https://shop.example/product-melco/buy.jsp");
            }
            else if(LicenseType.isLite()) {
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_TASK_IN_PREVIEW_RUN_LITE_LICENSE.getMsg(), "https://shop.example/product/buy.jsp");
            }
            else if(LicenseType.isLicenseReverted()) {
                return BSAlert.getDangerAlertLink(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED.getMsg(), "https://shop.example/product/buy_updates.jsp");
            }
        }
        // Returns an empty div rather than null when no licence test matches, so callers can
        // always put the result into the page.
        return div();
    }

    public Tag currentProfileLabel()
    {
        // Builds the profile path from the preferences folder and the profile name held by the
        // task detail, then shows that profile's display name.
        Profile currentProfile = new Profile(new File(Platform.getPlatformPreferencesFolder(), taskDetail.getCurrentProfile()).toPath());
        Tag currentProfileLabel = div(label(b(TextLabel.PROFILE_CURRENT.getMsg()), i(currentProfile.getDisplayName())));
        return currentProfileLabel;
    }

    /**
     * Hook for a message shown above the card in the non-tabbed layout; null here means no
     * message.
     */
    public Tag getSingleTabbedInfoMessage()
    {
        return null;
    }

    /**
     * Create page without navigation within it
     *
     * @param optionsContent
     */
    protected ContainerTag createNonTabbedOptionPageDiv(final ContainerTag optionsContent)
    {
        // Wraps the options in a form whose action comes from getFormAction, inside a card whose
        // header shows the profile and the selected paths.
        return div(
                      getSingleTabbedInfoMessage()
                    , BSCard.getCard(BSCard.getCardHeader(div(currentProfileLabel(), getBSSelectedPath(paths))),
                          BSCard.getCardBody(div(
                                TabbedPage.addFormAction(form(optionsContent), getFormAction())))
                    )
        );
    }

    /**
     * Create page without navigation within it
     *
     * @param page
     */
    public String createNonTabbedPage(ContainerTag page)
    {
        // Body order here is header, main, footer, then the script and disabled-input hooks; the
        // tabbed builder places the scripts before the footer instead.
        try {
            String html = HtmlSnippets.createPage(getBody(
                getHeader()
                , getMain(page)
                , getStandardFooter()
                , getJavascript()
                , setDisabledInputValues()
            ));
            return html;
        }
        catch(Exception ex)
        {
            // Logs the class and message to the command-line logger, then rethrows so the caller
            // still sees the failure.
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            throw ex;
        }
    }

    public String createTabbedPage(final ContainerTag tabDiv, final ContainerTag formDiv, ContainerTag modals, final boolean isPremiumRequired)
    {
        try {
            // Modals are added only when non-null. The upgrade alert sits above the card in the
            // main area. Only formDiv gets the form action; tabDiv sits beside it in the card
            // body.
            String html = HtmlSnippets.createPage(getBody(
                      div(getHeader())
                    , iff(modals != null, modals)
                    , getMain(
                            displayUpgradeMessage(isPremiumRequired)
                            , BSCard.getCard(
                                        BSCard.getCardHeader(div(currentProfileLabel(), getBSSelectedPath(paths)))
                                            , BSCard.getCardBody(
                                                  div(
                                                        tabDiv
                                                      , div(TabbedPage.addFormAction(formDiv, getFormAction()))
                                                  )
                                            )
                                     )
                      )
                    , getJavascript()
                    , getStandardFooter()
                    , setDisabledInputValues()
            ));
            return html;
        }
        catch(Exception ex)
        {
            // Logs the full stack trace to the main window logger as well as a one-line message to
            // the command-line logger, then rethrows.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() + ":" + ex.getMessage());
            throw ex;
        }
    }

    /**
     * Hook for page scripts; null here adds no script.
     */
    protected Tag getJavascript() {
        return null;
    }

    /**
     * Hook that subclasses can override to add markup setting disabled inputs; null here adds
     * none.
     */
    public ContainerTag setDisabledInputValues() {
        return null;
    }

    /**
     * Parses the option's text preference with the converter that matches the option: both artwork
     * options use AllArtworkField, the relations option uses ArtistRelationAttr, and every other
     * option uses SongFieldName. The preference must be a TextUserPreference, or the cast throws
     * ClassCastException. Each parsed entry becomes a badge: warning style when enabled, light
     * style with secondary text when disabled.
     */
    private ContainerTag addBadgedFieldNameList(final UserOption userOption, final boolean enabled){
        if(userOption == UserOption.ARTIST_ARTWORK_TYPE || userOption == UserOption.FIELDS_ARTWORK_DELETE) {
            List<AllArtworkField> fieldNames = AllArtworkField.convertUserPreferenceToList(((TextUserPreference)userOption.getUserPref()).getValue());
            // The id is the preference name plus "Span", so a preference named genres gives
            // genresSpan. An empty list still returns this div with its id and no badges.
            ContainerTag tags = div().withId(userOption.getUserPref().getPreferencesName() + "Span");
            for (AllArtworkField next : fieldNames) {
                tags.with(span(next.getName()).withClasses(BSBadge.bsBadge(), iffElse(enabled, BSBadge.bsBadgeWarning(), BSBadge.bsBadgeLight()), iff(!enabled, BSText.BS_TEXT_BODY_SECONDARY), BSStyle.BS_MARGIN_LEFT_ONE));
            }
            return tags;

        }
        else if(userOption == UserOption.INCLUDE_RELATIONS_WITH_ATTR){
            List<ArtistRelationAttr> fieldNames = ArtistRelationAttr.convertUserPreferenceToList(((TextUserPreference)userOption.getUserPref()).getValue());
            ContainerTag tags = div().withId(userOption.getUserPref().getPreferencesName() + "Span");
            for (ArtistRelationAttr next : fieldNames) {
                tags.with(span(next.getName()).withClasses(BSBadge.bsBadge(), iffElse(enabled, BSBadge.bsBadgeWarning(), BSBadge.bsBadgeLight()), iff(!enabled, BSText.BS_TEXT_BODY_SECONDARY), BSStyle.BS_MARGIN_LEFT_ONE));
            }
            return tags;

        }
        else {
            List<SongFieldName> fieldNames = SongFieldName.convertUserPreferenceToList(((TextUserPreference) userOption.getUserPref()).getValue());
            ContainerTag tags = div().withId(userOption.getUserPref().getPreferencesName() + "Span");
            for (SongFieldName next : fieldNames) {
                tags.with(span(next.getName()).withClasses(BSBadge.bsBadge(), iffElse(enabled, BSBadge.bsBadgeWarning(), BSBadge.bsBadgeLight()), iff(!enabled, BSText.BS_TEXT_BODY_SECONDARY), BSStyle.BS_MARGIN_LEFT_ONE));
            }
            return tags;
        }
    }

    protected ContainerTag addMultiField(final UserOption listOption, final boolean enabled, final boolean indent) {
        // The button opens the modal whose id is the preference name plus
        // FreeTextMultiSelectModal.MODAL, and it is disabled along with the label when the option
        // is not enabled.
        ContainerTag buttonTag = BSButton.makeModalButton((listOption.getUserPref().getPreferencesName() + "Button"), TextLabel.UPDATEBUTTON.getMsg(), "#" + (listOption.getUserPref().getPreferencesName()+FreeTextMultiSelectModal.MODAL), true);
        if (!enabled) {
            buttonTag.attr(Html.DISABLED, Html.DISABLED);
        }
        ContainerTag labelTag = label(listOption.getLabelMsg()).withClasses(BSGrid.colXSmall(8), BSGrid.colSmall(6), BSGrid.colMedium(4), BSGrid.colLarge(3)).withId(listOption.getUserPref().getPreferencesName()+"Label");
        if (!enabled) {
            // Repeats the four column classes together with the secondary text class, so the
            // greyed label keeps the same grid widths.
            labelTag.withClasses(BSGrid.colXSmall(8), BSGrid.colSmall(6), BSGrid.colMedium(4), BSGrid.colLarge(3), BSText.BS_TEXT_BODY_SECONDARY);
        }

        // The row holds the label and the update button, then an input holding the preference
        // value as a string, then the badge list. The wrapper id is the preference name plus
        // Html.FORM.
        ContainerTag div = div(BSGrid.row(labelTag, span(new DomContent[]{buttonTag}).withClasses(BSGrid.colXSmall())),
                                       addBSInputField(listOption, String.valueOf(listOption.getUserPref().getValue()), CssStyle.VERY_LARGE_INPUT_FIELD_CLASS, true, indent, false, true, false, true, false, null, null),
                                       addBadgedFieldNameList(listOption, enabled)
        )
        .withId(listOption.getUserPref().getPreferencesName() + Html.FORM);

        // Both cases keep a bottom margin of 3; an indented field gets a start margin of 5 instead
        // of 3.
        if(indent) {
            div.withClasses(BSMargin.margin("b", 3), BSMargin.margin("s", 5));
        }
        else {
            div.withClasses(BSMargin.margin("b", 3), BSMargin.margin("s", 3));
        }
        return div;
    }

    /**
     * Create a list of checkboxes with name, value and checked or not
     */
    public ContainerTag createMediaType(final boolean isEnabled) {
        // The label is greyed with the secondary text class when the control is disabled.
        Tag mediaLabel = label(TextLabel.MB_MEDIA_FORMAT.getMsg()).withClass(BSForm.BS_FORM_CHECK_LABEL);
        if (!isEnabled) {
            mediaLabel.withClass(BSText.BS_TEXT_BODY_SECONDARY);
        }
        // PREFERRED_MEDIA holds a bitmask that must be an Integer, or the cast throws. It is
        // wrapped in BigInteger so testBit can read single bits. For example, a value of 5 (binary
        // 101) has bits 0 and 2 set, so any format whose bit number is 0 or 2 starts checked.
        BigInteger mediaFormat = BigInteger.valueOf(((int)UserOption.PREFERRED_MEDIA.getUserPref().getValue()));
        // The default bitmask is tested bit by bit in the same way and passed to each checkbox as
        // its default state.
        BigInteger defaultMediaFormat = BigInteger.valueOf(((int)UserOption.PREFERRED_MEDIA.getUserPref().getDefaultValue()));
        // Four checkboxes are built, one per listed format, each named by the lower-cased enum
        // name and valued by the format's value, followed by help text whose id is the option name
        // plus "help".
        ContainerTag div = div(

                div(mediaLabel),
                addBSInlineCheckBox(MediaFormat.CD.name().toLowerCase(), MediaFormat.CD.getValue(), mediaFormat.testBit(MediaFormat.CD.getBitNo()), defaultMediaFormat.testBit(MediaFormat.CD.getBitNo()), isEnabled),
                addBSInlineCheckBox(MediaFormat.VINYL.name().toLowerCase(), MediaFormat.VINYL.getValue(), mediaFormat.testBit(MediaFormat.VINYL.getBitNo()), defaultMediaFormat.testBit(MediaFormat.VINYL.getBitNo()), isEnabled),
                addBSInlineCheckBox(MediaFormat.CASSETTE.name().toLowerCase(), MediaFormat.CASSETTE.getValue(), mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()), defaultMediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()), isEnabled),
                addBSInlineCheckBox(MediaFormat.DIGITAL_MEDIA.name().toLowerCase(), MediaFormat.DIGITAL_MEDIA.getValue(), mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()), defaultMediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()), isEnabled),
                makeHelp(
                        div(
                                small(UserOption.PREFERRED_MEDIA.getTooltipMsg()).withId(UserOption.PREFERRED_MEDIA.getOption() + "help").withClasses(BSForm.BS_FORM_TEXT, BSText.BS_TEXT_BODY_SECONDARY)
                        )
                )
        ).withClasses(BSMargin.margin(3));
        return div;
    }
}
