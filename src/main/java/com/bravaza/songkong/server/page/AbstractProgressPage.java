/*
 * Builds the HTML page shown while a task runs: a header, an alert area, and a card holding a
 * start-time and folder summary, a table of progress bars built from Counters, and
 * pause/continue/cancel forms. Subclasses supply the header and the route root. The route root
 * prefixes each form action (".pause", ".continue", ".cancel") and is passed to the inline
 * startProgressPolling call. Button labels and visibility are read from the shared SongKong task
 * monitor at render time. The static updateProgressBarsTag/updateProgressBars pair renders the
 * same bar table on its own, as a tag or as an HTML string.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSPadding;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.PercentageCounter;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Map;

import static j2html.TagCreator.*;

public abstract class AbstractProgressPage extends AbstractPage
{
    /**
     * Set only by the AbstractTaskDetail constructor and null after the other two.
     */
    protected AbstractTaskDetail taskDetail;

    /**
     * Static and shared by every page; uses the medium localized style of the default locale to
     * turn a task's start date into formattedDate.
     */
    protected static DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

    protected static final String CHECK_PROGRESS_ID = "check_progress";



    protected static final String PROGRESSBARS_ID = "progressbars";

    /**
     * Text for the "started at" line of the summary header; it stays null with the no-arg
     * constructor.
     */
    protected String formattedDate;

    public AbstractProgressPage()
    {
    }

    public AbstractProgressPage(String dte)
    {
        this.formattedDate=dte;
    }

    public AbstractProgressPage(AbstractTaskDetail taskDetail)
    {
        this.taskDetail=taskDetail;

        // Formatted once here, so the page shows the start time of the task it was built with; a
        // null taskDetail throws NullPointerException on the line above.
        formattedDate=dtf.format(taskDetail.getStartDate());
    }

    protected abstract Tag getHeader();

    protected abstract String getRoutePathRoot();

    /**
     * Differs from createCanceablePage only in the button block: pause, continue and cancel here,
     * cancel alone there.
     */
    protected String createPausablePage(String error, String success, String warning, String info, Counters counter)
    {
        return HtmlSnippets.createPage(getBody(

                getHeader(),
                getMain(
                        createAlerts(error, success, warning, info),
                        BSCard.getCard(
                                BSCard.getCardHeader(
                                        createProgressSummaryHeader()
                                ),
                                BSCard.getCardBody(
                                        div(
                                                createProgressBars(counter),
                                                createProgressButtons()
                                        )
                                )
                        )
                ),
                getStandardFooter()
        )
        );
    }


    protected String createCanceablePage(String error, String success, String warning, String info, Counters counter)
    {
        return HtmlSnippets.createPage(getBody(

                getHeader(),
                getMain(
                        createAlerts(error, success, warning, info),
                        BSCard.getCard(
                                BSCard.getCardHeader(
                                        createProgressSummaryHeader()
                                ),
                                BSCard.getCardBody(
                                        div(
                                                createProgressBars(counter),
                                                createCancelOnlyButton()
                                        )
                                )

                        )
                ),
                getStandardFooter()
        )
        );
    }

    protected Tag createProgressSummaryHeader()
    {
        StringBuilder sb = new StringBuilder();
        // The folder line appears only when the shared CmdRemote.currentPaths is non-null.
        if (CmdRemote.currentPaths != null) {
            for (Path next : CmdRemote.currentPaths) {
                sb.append(next.toString() + "; ");
            }
            // Cuts the trailing "; ": paths /a and /b build "/a; /b; " and become "/a; /b". A
            // non-null list is expected to hold at least one path, because the length must be at
            // least 2 here.
            sb.setLength(sb.length() - 2);
        }

        // The label drops the last character of the SELECTED_FOLDER text and then appends ": ", so
        // "Folder:" becomes "Folder: ".
        Tag div = div(
                h6(
                        i(InfoMessage.MSG_STARTED_AT.getMsg(formattedDate))),
                iff(CmdRemote.currentPaths != null,
                        div(
                                label(b(TextLabel.SELECTED_FOLDER.getMsg().substring(0, TextLabel.SELECTED_FOLDER.getMsg().length() -1)+ ": ")),
                                i(MacSambaSlashBug.convertFilenameForDisplay(sb.toString()))

                        ))

        );
        return div;
    }

    /**
     * Posts to the route root plus ".pause", so a root of "/fix" gives the action "/fix.pause".
     */
    public Tag getPauseForm()
    {
        Tag input = input().
                withType(Html.SUBMIT).
                withValue(TextLabel.PAUSEBUTTON.getMsg()).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary());
        Tag form = form(
                input
        ).withAction(getRoutePathRoot()+".pause").withId(PAUSE_ID);
        return form;
    }

    public Tag getContinueForm()
    {
        Tag input = input().
                withType(Html.SUBMIT).
                withValue(TextLabel.CONTINUEBUTTON.getMsg()).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary());
        Tag form = form(
                input
        ).withAction(getRoutePathRoot()+".continue").withId(CONTINUE_ID);
        return form;
    }

    public Tag getCancelForm()
    {
        // Once the user has cancelled, the button switches to the cancel-report label and is
        // rendered disabled.
        boolean reportMode=SongKong.getTaskMonitor().isUserCancelled();
        boolean reportCancelled = SongKong.getTaskMonitor().isReportCancelled();
        Tag button = input().
            withType(Html.SUBMIT).
            withValue(reportMode?TextLabel.CANCEL_REPORT_BUTTON.getMsg():TextLabel.CANCELBUTTON.getMsg()).
            withId(CANCEL_BUTTON_ID).withClasses(BSButton.bsButton(), BSButton.bsButtonSecondary());
        if(reportMode)
        {
            button.attr("disabled", "disabled");
        }
        ContainerTag form = form(
            button
        ).withAction(getRoutePathRoot()+".cancel").withId(CANCEL_ID);

        // In normal mode the button disables itself on submit, which stops a second cancel from
        // being sent while the first is still pending.
        if(!reportMode)
        {
            form.attr("onsubmit","document.getElementById('" + CANCEL_BUTTON_ID + "').disabled=true;");
        }

        //Re-enable the cancel button after a short delay
        if(reportMode && !reportCancelled)
        {
            // This runs only between the user cancel and the report cancel. After 2000 ms it
            // re-enables the button so the report can be cancelled; once the report is cancelled,
            // the button stays disabled.
            form.with(script(
                rawHtml(
                    "setTimeout(function() {document.getElementById('" + CANCEL_BUTTON_ID + "').disabled=false;}, 2000);"
                )
            ));
        }
        return form;




    }

    /**
     * These ids are placed on the forms and the button, and CANCEL_BUTTON_ID is also written into
     * the inline JavaScript of getCancelForm.
     */
    private static String PAUSE_ID			= "pause_id";

    private static String CANCEL_ID			= "cancel_id";

    private static String CONTINUE_ID			= "continue_id";

    private static String CANCEL_BUTTON_ID			= "cancel_button_id";

    protected Tag createProgressButtons()
    {
        Tag pause = getPauseForm();
        Tag con   = getContinueForm();

        // Both forms are rendered, but one is hidden according to the pause state at render time:
        // while paused only Continue shows, otherwise only Pause.
        if(SongKong.taskMonitor.getPause().isPaused())
        {
            pause.withStyle("display:none");
        }
        else
        {
            con.withStyle("display:none");
        }

        // The inline checkprogress.js comes before the polling call in the markup. The call gets
        // the route root, so "/fix" produces startProgressPolling('/fix');.
        return div(
                br(),
                table(
                        tr(
                                td(
                                        pause,
                                        con
                                ).withId("pausecancel").withClasses(BSPadding.pad()),
                                td(
                                    getCancelForm()
                                ).withClasses(BSPadding.pad())
                        )
                ),
                checkProgress(),
                script(
                        rawHtml
                        (
                                String.format("startProgressPolling('%s');", getRoutePathRoot())

                        )
                )
        );
    }

    /**
     * Same markup as createProgressButtons without the pause/continue cell, for tasks that can
     * only be cancelled.
     */
    protected Tag createCancelOnlyButton()
    {
        return div(
                br(),
                table(
                        tr(
                            td(
                                getCancelForm()
                            )
                        )
                ),
                checkProgress(),
                script(
                        rawHtml
                        (
                                String.format("startProgressPolling('%s');", getRoutePathRoot())

                        )
                )
        );
    }


    /**
     * Check progress Javascript
     */
    public Tag checkProgress()
    {
        return  scriptWithInlineFile("/javascript/checkprogress.js");
    }

    /**
     * Each progress element's id is this prefix plus the counter key, for example key 5 gives
     * "pb5", and the row label's "for" attribute points at it.
     */
    protected static final String PB_PREFIX = "pb";

    protected Tag createProgressBars(Counters counter)
    {
        return (span(
                updateProgressBarsTag(counter)
        ).withId(PROGRESSBARS_ID));
    }


    /**
     * Builds one row: the counter text, a progress element, and a numeric cell.
     */
    private static Tag updateProgressBarTag(Map.Entry<Integer, Counter> next)
    {
        // An indeterminate bar gets no value or max. The third cell is empty for an indeterminate
        // bar or key 12, and shows "n%" for a PercentageCounter. For keys 1, 11 and 27 it shows
        // "count /max" (40 of 200 gives "40 /200"), and for any other key just the count.
        return (
                tr(
                        td(
                            label(next.getValue().getText()).attr("for", PB_PREFIX + next.getKey())

                        ),
                        td(
                            iffElse(next.getValue().getBar().isIndeterminate(),
                                progress().withId(PB_PREFIX + next.getKey()),
                                progress().withId(PB_PREFIX + next.getKey()).
                                        attr("value", next.getValue().getCount()).
                                        attr("max", next.getValue().getBar().getMaximum()))
                        ).withClass(BSPadding.pad("x", 3)),
                        td (
                            iffElse(
                                    next.getValue().getBar().isIndeterminate() || next.getKey()==12,
                                    span(),
                                    iffElse(next.getValue() instanceof PercentageCounter,
                                        label(next.getValue().getCount()+"%"),

                                        iffElse(
                                            next.getKey()==1 || next.getKey()==11 || next.getKey()==27,
                                            label(next.getValue().getCount()+" /" + next.getValue().getBar().getMaximum()),
                                            label(String.valueOf(next.getValue().getCount()))
                                        )
                                    )
                            )
                        )
                )
        );
    }

    /**
     * The static textual progress, when set, is added as a label ahead of the rows. The rows then
     * follow the iteration order of the counters map.
     */
    public static Tag updateProgressBarsTag(Counters counters)
    {
        ContainerTag table = table();
        if(Counters.getTextualProgress()!=null)
        {
            table.with(label(Counters.getTextualProgress()));
        }
        for(Map.Entry<Integer, Counter> next: counters.getCounters().entrySet())
        {
            table.with(updateProgressBarTag(next));
        }
        return table;
    }


    /**
     * Renders the same table as createProgressBars puts inside the PROGRESSBARS_ID span, returning
     * it as an HTML string.
     */
    public static String updateProgressBars(Counters counters)
    {
        return Html.rendern(updateProgressBarsTag(counters));
    }
}
