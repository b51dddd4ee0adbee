/*
 * Shows progress while support files are compressed. The constructor formats the start time with
 * the inherited dtf formatter and passes the text to AbstractProgressPage, where it is available
 * as formattedDate for the summary header. Each createPage call makes fresh counters, sets the
 * compressing message as the textual progress, and delegates to createCanceablePage.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateSupportFilesCounters;

import j2html.tags.Tag;

import java.time.LocalDateTime;

import static j2html.TagCreator.*;

/**
 * Creating support files
 */
public class CreateSupportFilesProgressPage extends AbstractProgressPage
{

    public CreateSupportFilesProgressPage(LocalDateTime now)
    {
        // Formats the time once at construction, so every later render shows the same start time.
        super(dtf.format(now));
    }

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected String getRoutePathRoot()
    {
        // Root route for this page's progress requests.
        return "/send_support_files";
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader("Create Support Files");
    }

    @Override
    public String createPage()
    {
        return createPage(null, null, null, null);
    }

    @Override
    public String createPage(String errorMessage, String successMessage, String warningMessage, String infoMessage)
    {
        // The progress text is set before rendering so the first page already shows the
        // compressing message.
        CreateSupportFilesCounters counters = new CreateSupportFilesCounters();
        Counters.setTextualProgress(InfoMessage.MSG_COMPRESSING_FILES.getMsg());
        return createCanceablePage(errorMessage,successMessage, warningMessage, infoMessage, counters);
    }

    @Override
    protected Tag createProgressSummaryHeader()
    {
        // Small italic heading giving the start time.
        return div(
                h6(
                        i(InfoMessage.MSG_STARTED_AT.getMsg(formattedDate))
                )
        );
    }
}
