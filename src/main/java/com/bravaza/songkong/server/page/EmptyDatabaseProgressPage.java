/*
 * Builds the cancellable progress page shown while the database is being emptied, served under the
 * "/empty_database" route. The constructor hands the formatted last-access time to the parent. The
 * header is a simple navbar titled with the empty-database menu label. Each render gives the
 * parent's cancellable layout a new set of database-creation counters.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.CreateDatabaseCounters;

import j2html.tags.Tag;

import java.time.LocalDateTime;

public class EmptyDatabaseProgressPage extends AbstractProgressPage
{
    public String getHeaderText()
    {
        return "";
    }

    public EmptyDatabaseProgressPage(LocalDateTime lastAccess)
    {
        super(dtf.format(lastAccess));
    }

    protected String getRoutePathRoot()
    {
        return "/empty_database";
    }

    protected Tag getHeader()
    {
        return BSNavbarHelper.createSimpleHeader(TextLabel.MENU_EMPTY_DB.getMsg());
    }

    public String createPage()
    {
        // Renders with no alerts by passing null for all four alert messages.
        return createPage(null, null, null,null);
    }

    /** Render the page
     */
    public String createPage(String alertDangerMsg, String alertSuccessMsg, String alertWarnMsg, String alertInfoMsg)
    {
        // A new counters object is created on every render, so no counts carry over between
        // renders.
        Counters counters = new CreateDatabaseCounters();
        return createCanceablePage(alertDangerMsg, alertSuccessMsg, alertWarnMsg,alertInfoMsg,counters);
    }
}
