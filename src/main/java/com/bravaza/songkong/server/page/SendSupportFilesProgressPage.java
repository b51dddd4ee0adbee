/*
 * Builds the progress page shown while support files are created and uploaded: a header, progress
 * bars from a fresh CreateAndSendSupportFilesCounters, any error or success alert, and a
 * cancel-only button.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateAndSendSupportFilesCounters;

import j2html.tags.Tag;

/**
 * Create the progress page for sending support files
 */
public class SendSupportFilesProgressPage extends AbstractProgressPage {

    public String getHeaderText() {
        return "";
    }

    protected String getRoutePathRoot() {
        // Route prefix handed to the base progress page.
        return "/send_support_files";
    }

    @Override
    protected Tag getHeader() {
        return BSNavbarHelper.createSimpleHeader(InfoMessage.MSG_UPLOADING_SUPPORT_FILES.getMsg());
    }

    public String createPage() {
        // No-argument form used by ServerSendSupportFiles, with all four alert texts null.
        return createPage(null, null, null, null);
    }

    public String createPage(String error, String success, String warning, String info) {
        // Counters are rebuilt on each render rather than kept between requests.
        Counters counters = new CreateAndSendSupportFilesCounters();
        String page = HtmlSnippets.createPage(
            getBody(getHeader(),
                getMain(
                    createProgressBars(counters),
                    createAlerts(error, success, null, null),
                    createCancelOnlyButton()
                ),
                getStandardFooter()
            )
        );
        return page;

    }


}
