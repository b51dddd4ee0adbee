/*
 * Renders the HTML summary page shown after a task ends, using the task detail passed to the
 * constructor. The constructor stores the task and formats its start date once. createPage then
 * builds the page in this order: the navbar, the alerts, and a card. The card's header says
 * whether a stop was requested, and its body holds a table of counters and a report link. Below
 * the card are buttons to view the report or return to the start page. Both createPage and
 * createSummary build the report link the same way, from the task's report URL with the remote
 * report mode string appended.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.ReportMode;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;

import static com.bravaza.songkong.server.bootstrap.BSCard.getCard;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCardBody;
import static com.bravaza.songkong.server.bootstrap.BSCard.getCardHeader;
import static com.bravaza.songkong.server.bootstrap.BSTable.getTable;
import static j2html.TagCreator.*;

public class SummaryPage extends AbstractPage
{
    protected AbstractTaskDetail taskDetail;

    /**
     * This formatter is static, so every instance and subclass shares it. It uses the medium
     * localized date-time style and the formatter's default locale.
     */
    protected static DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

    /**
     * This is set once in the constructor from the task's start date and is not updated
     * afterwards.
     */
    protected String formattedDate;

    public SummaryPage(AbstractTaskDetail taskDetail)
    {
        this.taskDetail = taskDetail;
        // getStartDate must return a value that has both date and time fields; otherwise the
        // medium date-time format throws while the page is being constructed.
        this.formattedDate = dtf.format(taskDetail.getStartDate());
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(taskDetail.getTitle() + " " + InfoMessage.MSG_SUMMARY.getMsg());
    }

    public String getHeaderText()
    {
        // No header text is returned; the page title comes from the navbar built in getHeader
        // instead.
        return "";
    }

    public String createPage(String error, String success, String warning, String info)
    {
        // The string from ReportMode.initRemoteMode is concatenated straight onto the URL, and no
        // separator is added here.
        String reportPathname = taskDetail.getReport().getReport().getUrl()+ ReportMode.initRemoteMode();

        Tag viewReportButton = a(TextLabel.VIEW_REPORT_BUTTON.getMsg()).withHref(reportPathname);
        viewReportButton.withClasses(BSButton.bsButton(),
                BSButton.bsButtonPrimary(), BSStyle.BS_MARGIN_ALL_ONE);

        // The nesting fixes the layout: header, then main with the alerts above the card, then the
        // standard footer. The close link always points to /start.done and uses secondary styling,
        // while the report link uses primary styling.
        return HtmlSnippets.createPage(getBody(getHeader(),
                getMain(createAlerts(error, success, warning, info),
                        getCard(getCardHeader(createSummaryHeader()), getCardBody(div(createSummary(taskDetail.getCounters())),
                                div(viewReportButton,
                                        a(TextLabel.CLOSEBUTTON.getMsg()).withHref("/start.done").withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary()
                                                , BSStyle.BS_MARGIN_ALL_ONE)
                        )))),
                getStandardFooter()));
    }

    protected Tag createSummaryHeader()
    {
        // SongKong.isStopTask is read when the page is rendered, so the header shows whether a
        // stop had been requested at that moment.
        if(SongKong.isStopTask())
        {
            return b(InfoMessage.MSG_SONGS_CANCELLED.getMsg());
        }
        else
        {
            return b(InfoMessage.MSG_SONGS_MATCHED.getMsg());
        }
    }

    protected Tag createSummary(Counters counter)
    {
        ContainerTag list = getTable(true);

        // Rows follow the iteration order of the map that getCounters returns. Each entry that is
        // kept becomes one row holding its text label and its count as a string.
        for(Map.Entry<Integer, Counter> next: counter.getCounters().entrySet())
        {
            //Counters 0 and 22 are not listed
            if ((next.getKey().intValue() != 0) && (next.getKey().intValue() != 22))
            {
                list.with(tr(
                        td(
                                label(next.getValue().getText())
                        ),
                        td(
                                span(next.getValue().getCountAsString())
                        )
                ));
            }
        }

        // The table is wrapped in a div so the report link or the fallback message can be appended
        // below it.
        ContainerTag div = div(list);

        //Report
        ContainerTag buttonDiv = div().withClasses(BSMargin.margin(2));

        // The check is on getFile, but the link's name and URL come from getReport(). When getFile
        // returns null, a label saying the report cannot be displayed replaces the link.
        if (taskDetail.getReport().getFile() != null)
        {
            String reportPathname = taskDetail.getReport().getReport().getUrl()+ ReportMode.initRemoteMode();

            Tag reportUrl = a(InfoMessage.MSG_SONG_REPORT.getMsg() + " " + taskDetail.getReport().getReport().getName()).withHref(reportPathname);
            buttonDiv.with(reportUrl);
        }
        else
        {
            buttonDiv.with(label(InfoMessage.MSG_UNABLE_TO_DISPLAY_REPORT.getMsg()));
        }
        div.with(buttonDiv);

        return div;
    }
}
