/*
 * Options page for adding the given files to MusicBrainz, with one input field for MAX_NO_ALBUMS,
 * alerts and the standard buttons, posting to "/addtomusicbrainz.fix". It runs through
 * AbstractModifySongsPage with a StatusReportTaskDetail, a start/cancel navbar, empty header text
 * and an empty JavaScript block.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

import static j2html.TagCreator.*;

public class AddToMusicBrainzPage extends AbstractModifySongsPage
{

    /**
     * Serves both as the id of the options div and as the first argument to createButtons.
     */
    private static final String     MENU_STANDARD = "menu_standard";

    public static final String START_BUTTON				= "start";

    /**
     * Constructor
     */
    public AddToMusicBrainzPage(List<Path> files)
    {
        super(files, new StatusReportTaskDetail());
    }

    @Override
    public String getHeaderText()
    {
        return "";
    }

    @Override
    protected Tag getHeader()
    {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_ADD_TO_MUSICBRAINZ.getMsg());
    }

    @Override
    public String createPage(String error, String success, String warning, String info)
    {
        // Warning and info are not passed on, so only error and success alerts can appear on this
        // page.
        return createNonTabbedPage(
                div(createNonTabbedOptionPageDiv(
                        createOptions(error, success)
                ))
        );


    }

    @Override
    public String getFormAction()
    {
        return "/addtomusicbrainz.fix";
    }

    @Override
    protected Tag getJavascript()
    {
        return div();
    }

    private ContainerTag createOptions(String error, String success)
    {
        return div(
                div(
                        addBSInputField(UserOption.MAX_NO_ALBUMS,UserOption.MAX_NO_ALBUMS.getTextValue(), CssStyle.SMALL_INPUT_FIELD_CLASS,
                            true, false, true, true, true, false, true)
                ),
                createAlerts(error, success, null, null),
                TabbedPage.createButtons(MENU_STANDARD, HelpUrls.ADD_TO_MUSICBRAINZ)
        ).withId(MENU_STANDARD);
    }


}
