/*
 * Page for applying the changes recorded by the last preview run. Each createPage call resets and
 * recomputes the fields from the latest report: which messages to show, whether the start button
 * appears, and a danger alert for Lite licences. createNonTabbedOptionPageDiv and createOptions
 * then read those fields, so they depend on createPage running first. On the valid path it also
 * stores the report's type in the static ApplyPreviewDetail setting before the form posts to
 * "/applypreview.fix".
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongPreviewCache;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import static j2html.TagCreator.*;

public class ApplyPreviewPage extends AbstractModifySongsPage
{
    public static final String START_BUTTON				= "start";

    /**
     * Has there been last preview task and it has made changes that have been saved ?
     */
    private boolean isValidPreviewToProceed = false;

    /**
     * Set to a danger alert only under a Lite licence; it is returned as the single-tab info
     * message above the card.
     */
    private Tag warningMessage = null;

    /**
     * The first is shown in the card header; the second sits above the buttons and is null when
     * there is nothing more to say.
     */
    private ContainerTag previousTaskDetails = null;
    private ContainerTag previousTaskDetails2 = null;


    private Tag submitButton = null;

    /**
     * Constructor
     */
    public ApplyPreviewPage()
    {
        super(null, new ApplyPreviewDetail());
    }

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createCancelHeader(taskDetail.getTitle());
    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        //If Songkong Lite user we disable this feature
        if (LicenseType.isLite())
        {
            warningMessage = BSAlert.getDangerAlert(InfoMessage.MSG_APPLY_PREVIEW_LITE.getMsg());
        }

        // Reset on every call so that state from an earlier render of this same object does not
        // carry over.
        isValidPreviewToProceed = false;
        previousTaskDetails2 = null;

        // Order of checks: no report, then not a preview, then nothing changed or saved, then Lite
        // licence, and only otherwise may the user proceed.
        Report lastReport = ReportCache.getLatestReport();
        //If no previous Task
        if (lastReport == null)
        {
            previousTaskDetails = p(rawHtml(InfoMessage.MSG_APPLY_PREVIEW_NO_PREVIEW_TASK.getMsg()));
        }
        else
        {
            //Not Preview Task
            if ( ! lastReport.isPreview())
            {
                previousTaskDetails = p(rawHtml(InfoMessage.MSG_APPLY_PREVIEW_NOT_PREVIEW.getMsg()));
            }
            //Preview task but no changes were made, or nothing was saved
            else if((SongPreviewCache.countLastPreviewTask() == 0) || (lastReport.getSaved() == 0))
            {
                previousTaskDetails = p(rawHtml(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport)));
                previousTaskDetails2 =p(rawHtml(InfoMessage.MSG_APPLY_PREVIEW_NO_SONGS_MODIIFED.getMsg()));
            }
            //Changes where made but user is on Lite
            else if(LicenseType.isLite())
            {
                previousTaskDetails = p(rawHtml(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport)));
            }
            else
            {
                isValidPreviewToProceed = true;

                previousTaskDetails = p(rawHtml(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport)));

                //Set Type
                ApplyPreviewDetail.setReportType(lastReport.getType());
                // The saved count fills the message's format placeholder, for example 12 saved
                // songs.
                previousTaskDetails2 = p(rawHtml(String.format(InfoMessage.MSG_APPLY_PREVIEW_SONGS_MODIFIED.getMsg(),lastReport.getSaved())));
            }
        }

        // The button is built on every call but added to the page only when
        // isValidPreviewToProceed is true.
        submitButton = addStartSubmitButton();

        return createNonTabbedPage(
                div(createNonTabbedOptionPageDiv(
                        createOptions(error, success)
                ))) ;
    }

    @Override
    public Tag getSingleTabbedInfoMessage()
    {
        return warningMessage;
    }



    @Override
    public String getFormAction()
    {
        return "/applypreview.fix";
    }

    @Override
    protected Tag getJavascript()
    {
        return div();
    }

    @Override
    protected ContainerTag createNonTabbedOptionPageDiv(ContainerTag optionsContent)
    {
        // The Lite warning, if any, appears above the card; the card header holds the
        // previous-task summary and the body holds the form.
        return div(
                getSingleTabbedInfoMessage(),
                BSCard.getCard(
                        BSCard.getCardHeader(
                                div(
                                        previousTaskDetails
                                )
                        ),
                        BSCard.getCardBody(
                                div(
                                        TabbedPage.addFormAction(form(optionsContent), getFormAction())
                                )
                        )
                ));

    }

    private ContainerTag createOptions(String error, String success)
    {
        return div(
                iff(previousTaskDetails2!=null,previousTaskDetails2),
                div(
                    addCancelSubmitButton(),
                    iff(isValidPreviewToProceed,submitButton),
                    TabbedPage.infoButton(HelpUrls.APPLY_LAST_PREVIEW)
                )
        );
    }


}
