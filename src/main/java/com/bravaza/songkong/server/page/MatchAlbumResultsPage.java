/*
 * Renders the page listing the candidate releases found when matching files to an album. It reads
 * them from the static list held by MatchAlbumController, so that list must be filled before
 * createPage runs. Each candidate becomes a table row with a radio button, a summary label, a
 * button that opens a shared details modal, and a button that opens the release on MusicBrainz or
 * Discogs in a new tab. The row's list position is used both as the radio value and as the release
 * index on the details button, which ties the submitted choice and the popup to the same entry.
 * With no candidates only a message and Cancel are shown, and a single weak candidate has its
 * details opened automatically on load.
 */
package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ReleaseEventHelper;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.utils.EscapeUtil;

import java.util.List;
import java.util.logging.Level;

import static j2html.TagCreator.*;

public class MatchAlbumResultsPage extends AbstractPage
{
    /**
     * Score at or above which a lone candidate is trusted enough that its details modal is not
     * opened on load; for example a single match scoring 74 auto-opens it, one scoring 75 does
     * not.
     */
    private static final int GOOD_SINGLE_MATCH_SCORE_NO_NEED_TO_SHOW_VIEW_DETAILS_THRESHOLD = 75;

    public static final String TABLE = "table";
    /**
     * BUTTON_VIEW_DETAILS_ID is also looked up by the auto-open script, and SELECTED_RELEASE is
     * the form field name under which the chosen row index is submitted.
     */
    public static final String BUTTON_VIEW_DETAILS_ID = "button_view_details_id";
    public static final String BUTTON_VIEW_RELEASE_ID = "button_view_release_id";
    public static final String SELECTED_RELEASE = "selectedRelease";
    public static final String RELEASE_PLACEHOLDER = "release_placeholder";
    public static final String DATA_RELEASEINDEX = "data-releaseindex";

    @Override
    public String getHeaderText()
    {
        return "";
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createSaveCancelHeader(TextLabel.MENU_EDIT_SONGS.getMsg());
    }

    /**
     * Substitutes the localised unknown text for null or empty release fields, so the summary
     * never shows a blank slot.
     */
    private String unknownIfEmpty(String value)
    {
        if (Strings.isNullOrEmpty(value))
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }
        return value;
    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        try
        {


            // All three alerts are built up front; the first two are used only when candidates
            // exist, and the third only when none exist and the controller has no error message.
            ContainerTag infoMsg1 = BSAlert.getInfoAlert(InfoMessage.MSG_MATCH_TO_ALBUM_POTENTIAL_MATCHES.getMsg());
            // The instruction text is a format template filled with the current button labels, so
            // it names the buttons as they appear on the page.
            ContainerTag infoMsg2 = BSAlert.getInfoAlert(String.format(InfoMessage.MSG_MATCH_TO_ALBUM_INSTRUCTIONS.getMsg(),
                    TextLabel.VIEW_DETAILS_BUTTON.getMsg(),
                    TextLabel.VIEW_RELEASE_BUTTON.getMsg(),
                    TextLabel.NEXTBUTTON.getMsg(),
                    TextLabel.CANCELBUTTON.getMsg()));
            ContainerTag infoMsg3 = BSAlert.getInfoAlert(InfoMessage.MSG_MATCH_TO_ALBUM_NO_MATCHES.getMsg());


            ContainerTag results = BSTable.getTable(false);

            // Each pass reads the controller list again, and i is both the list index and the
            // value posted back, so the list must keep the same order until the form is submitted.
            for (int i = 0; i < MatchAlbumController.getMatchingReleases().size(); i++)
            {
                Score next = MatchAlbumController.getMatchingReleases().get(i);
                Release release = next.getRelease();
                String catNo = ReleaseEventHelper.getReleaseCatno(release);
                String label = ReleaseEventHelper.getReleaseLabel(release);
                String year = ReleaseEventHelper.getReleaseYear(release);
                String country = ReleaseEventHelper.getReleaseCountry(release);
                int trackCount= ReleaseHelper.countTracksInRelease(release);
                // Every release string is HTML-escaped before it goes into the template, and only
                // the finished text is emitted as raw HTML, so the template's own markup renders
                // while a title containing angle brackets shows as text; the track count and score
                // go in as numbers.
                Tag radioLabel = TagCreator.label(
                        TagCreator.rawHtml(
                        String.format(InfoMessage.MSG_MATCH_TO_ALBUM_RELEASE_SUMMARY.getMsg(),
                                EscapeUtil.escape(next.getRelease().getTitle()),
                                EscapeUtil.escape(next.getRelease().getId()),
                                EscapeUtil.escape(ArtistCreditHelper.getArtistNameFromArtistCredit(next.getRelease().getArtistCredit())),
                                trackCount,
                                EscapeUtil.escape(unknownIfEmpty(catNo)),
                                EscapeUtil.escape(unknownIfEmpty(label)),
                                EscapeUtil.escape(unknownIfEmpty(year)),
                                EscapeUtil.escape(unknownIfEmpty(country)),
                                next.getScore())));

                Tag radio = input().withType(Html.RADIO).withValue(String.valueOf(i)).withName(SELECTED_RELEASE);
                // Pre-selecting the first row means Next always submits a selectedRelease value.
                if (i == 0)
                {
                    radio.attr(Html.CHECKED, Html.CHECKED);
                }
                ContainerTag radioWithLabel = span().withClass(BSForm.BS_FORM_CHECK);
                radioWithLabel.with(radio);
                radioWithLabel.with(radioLabel);

                String releaseUrl;
                // An id that passes the AcoustIdQuery format check is linked to the MusicBrainz
                // release page, and any other id to the Discogs one.
                if (AcoustIdQuery.isPuidValidFormat(next.getRelease().getId()))
                {
                    releaseUrl = "https://musicbrainz.org/release/" + next.getRelease().getId();
                }
                else
                {
                    releaseUrl = "https://www.discogs.com/release/" + next.getRelease().getId();
                }

                // The details button does not navigate: the Bootstrap toggle attributes open the
                // single shared modal, and the data attribute records which row was clicked, while
                // the view-release button runs window.open on the chosen page.
                results.with(tr(
                        td(radioWithLabel).withClass("align-bottom"),
                        td( button(TextLabel.VIEW_DETAILS_BUTTON.getMsg())
                                    .withClasses(BSButton.bsButtonPrimary(), BSButton.bsButton(), BSMargin.margin("s",2))
                                    .withType(Html.BUTTON)
                                    .withId(BUTTON_VIEW_DETAILS_ID)
                                    .attr(BSData.bsDataToggle(), BSModal.bsModal())
                                    .attr(BSData.bsDataTarget(), "#viewdetailsmodal")
                                    .attr(DATA_RELEASEINDEX, String.valueOf(i))
                        ),
                        td(BSButton.makeButton(BUTTON_VIEW_RELEASE_ID, TextLabel.VIEW_RELEASE_BUTTON.getMsg(),
                                true, false, false, String.format("window.open('%s','_blank');", releaseUrl))
                                .withType(Html.BUTTON)
                        )));
            }

            ContainerTag main;
            // With candidates, the modal sits outside the form, and the form holds the table plus
            // Cancel and Next and posts to getFormAction.
            if(MatchAlbumController.getMatchingReleases().size() > 0)
            {
                main = getMain(
                        viewDetailsPopup(),
                      div(
                        infoMsg1,
                        infoMsg2,
                        BSCard.getCard(
                            BSCard.getCardBody(
                                div(
                                    TabbedPage.addFormAction(
                                        form(results, addCancelSubmitButton(), addNextSubmitButton()), getFormAction())
                        )))));
            }
            else
            {
                // Without candidates, the controller's failure message is preferred over the
                // generic no-matches alert, and only Cancel is offered because there is nothing to
                // choose.
                main = getMain(
                        div(
                                iffElse(MatchAlbumController.getFailedToMatchErrorMessage() != null,
                                        BSAlert.getInfoAlert(MatchAlbumController.getFailedToMatchErrorMessage()), infoMsg3),
                                BSCard.getCard(
                                    BSCard.getCardBody(
                                            div(
                                                    TabbedPage.addFormAction(
                                                            form(addCancelSubmitButton()), getFormAction())
                                    )))));
            }

            ContainerTag body = getBody(StartPage.createStartHeader(), main, getJavascript(),
                    getAutoOpenViewDetailsJavascript(), getStandardFooter());
            return HtmlSnippets.createPage(body);
        }
        catch (Exception ex)
        {
            // The failure is logged to both the application logger and the command-line log, then
            // rethrown unchanged so the caller still sees it.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            CmdLogger.logError(ex.getClass() +":"+ex.getMessage());
            throw ex;
        }
    }


    private Tag getJavascript()
    {
        return scriptWithInlineFile("/javascript/matchalbumresults.js");
    }


    public String getFormAction()
    {
        return "/matchalbum_find.fix";
    }


    /**
     * Builds the one modal shared by every row; its body holds only an empty div with id
     * RELEASE_PLACEHOLDER for content to be placed in at run time, and an inline style widens the
     * dialog to 95% of the viewport width.
     */
    public ContainerTag viewDetailsPopup()
    {
        ContainerTag modalHeader =
                BSModal.getModalHeader(
                        h4(TextLabel.VIEW_DETAILS_BUTTON.getMsg()).withClass("modal-title"),
                        BSModal.getModalHeaderCloseButton());
        ContainerTag modalBody =
                BSModal.getModalBody(
                        div(
                                style().withText("#viewdetailsmodal .modal-dialog { max-width: 95vw; }"),
                                div()
                                .withId(RELEASE_PLACEHOLDER)
                        )
                );
        ContainerTag modalFooter = BSModal.getModalFooter(BSModal.getModalCloseButton());

        return BSModal.bsModal("viewdetailsmodal", modalHeader, modalBody, modalFooter, false);
    }

    /**
     *
     * @return Javascript that opens 'view details' details automatically if only one release and it needs checking
     */

    private Tag getAutoOpenViewDetailsJavascript()
    {
        // The script is produced only when there is exactly one candidate and it scores below the
        // threshold; otherwise an empty script tag is returned. The id lookup then finds that
        // row's details button and clicks it once the DOM is loaded, opening the modal as a user
        // click would.
        List<Score> scores = MatchAlbumController.getMatchingReleases();
        if(scores.size()==1 && scores.get(0).getScore()<GOOD_SINGLE_MATCH_SCORE_NO_NEED_TO_SHOW_VIEW_DETAILS_THRESHOLD)
        {
            return script(rawHtml(
                    "document.addEventListener('DOMContentLoaded', function() {" +
                    "    var button = document.getElementById('"+BUTTON_VIEW_DETAILS_ID+"');" +
                    "    if(button) {" +
                    "        button.click();" +
                    "    }" +
                    "});"
            ));
        }
        else
        {
            return script();
        }
    }
}
