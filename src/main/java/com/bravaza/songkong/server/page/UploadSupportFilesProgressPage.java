/*
 * Shows a cancellable progress page while support files upload, with a header giving the start
 * time. Each createPage call sets the textual progress message through Counters and passes a new
 * UploadSupportFilesCounters to the parent's cancellable-page builder. getRoutePathRoot supplies
 * /upload_support_files as the route root.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.UploadSupportFilesCounters;

import j2html.tags.Tag;

import java.time.LocalDateTime;

import static j2html.TagCreator.*;

public class UploadSupportFilesProgressPage extends AbstractProgressPage

{
    public UploadSupportFilesProgressPage(LocalDateTime now)
    {
        // The time is formatted with the parent's dtf and passed to the parent constructor.
        // createProgressSummaryHeader later reads it back as formattedDate.
        super(dtf.format(now));
    }

    public String getHeaderText()
    {
        return "";
    }

    protected String getRoutePathRoot()
    {
        return "/upload_support_files";
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(InfoMessage.MSG_UPLOADING_SUPPORT_FILES.getMsg());
    }

    public String createPage()
    {
        return createPage(null, null, null, null);
    }

    public String createPage(String error, String success, String warning, String info)
    {
        UploadSupportFilesCounters counters = new UploadSupportFilesCounters();
        // The progress message is set before the page is built, so the first render already shows
        // it.
        Counters.setTextualProgress(InfoMessage.MSG_UPLOADING_SUPPORT_FILE.getMsg());
        return createCanceablePage(error, success, warning, info, counters);
    }

    protected Tag createProgressSummaryHeader()
    {
        return div(
                h6(
                        i(InfoMessage.MSG_STARTED_AT.getMsg(formattedDate))
                )
        );
    }

}
