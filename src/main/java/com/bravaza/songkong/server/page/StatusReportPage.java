/*
 * Builds the single-pane options page for a status report over a list of song paths, and passes a
 * StatusReportTaskDetail to the base. createPage places the completeness fields modal beside an
 * options div. That div holds the multi-field selector, the minimum artwork width input, the
 * alerts and the buttons. The form posts to /statusreport.fix, and the page loads statusreport.js
 * and multifields.js.
 */
package com.bravaza.songkong.server.page;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.StatusReportTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.CssStyle;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Path;
import java.util.List;

import static j2html.TagCreator.div;
import static j2html.TagCreator.scriptWithInlineFile;

/**
 * Status report
 *
 */
public class StatusReportPage extends AbstractModifySongsPage {
    /**
     * Serves as the id of the options div and is also passed to createButtons.
     */
    private static final String MENU_STANDARD = "menu_standard";

    public static final String START_BUTTON = "start";

    public StatusReportPage(List<Path> paths) {
        super(paths,new StatusReportTaskDetail());
    }

    /**
     * Explicitly not using the header
     *
     * @return
     */
    @Override
    public String getHeaderText() {
        // Returns empty text, so this page adds nothing for the header text. Its header comes from
        // getHeader.
        return "";
    }

    /**
     * Create Header
     * @return
     */
    @Override
    protected Tag getHeader() {
        return BSNavbarHelper.createStartCancelHeader(TextLabel.MENU_STATUS_REPORT.getMsg());
    }

    @Override
    public String createPage(String error, String success, String warning, String info) {
        // FIELDS_COMPLETENESS is used both by the modal and by the multi-field below, so both work
        // on the same option.
        return createNonTabbedPage(div(
                new FieldsModalPage().addModal(UserOption.FIELDS_COMPLETENESS,false,false,false,false)
        ,createNonTabbedOptionPageDiv(createOptions(error,success))
        ));
    }

    /**
     * Show help message
     * @return
     */
    @Override
    public Tag getSingleTabbedInfoMessage() {
        return BSAlert.getInfoAlert(TextLabel.STATUS_REPORT_HELP.getMsg());
    }

    @Override
    public String getFormAction() {
        return "/statusreport.fix";
    }

    @Override
    protected Tag getJavascript() {
            // The two scripts are wrapped in one div because the method returns a single Tag.
            return div(
                    scriptWithInlineFile("/javascript/statusreport.js")
                    ,scriptWithInlineFile("/javascript/multifields.js")
            );
    }

    /**
     * Tab
     * @return
     */
    private ContainerTag createOptions(String error,String success) {
        // The artwork width field is filled with the current preference value. Error and success
        // go to the alerts, while warning and info are not shown.
        return
                div( div(
                                addMultiField(UserOption.FIELDS_COMPLETENESS, true, false),
                                addBSInputField(UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH, String.valueOf(UserPreferences.getInstance().getArtworkCompletenessMinWidth()), CssStyle.SMALL_INPUT_FIELD_CLASS, true, false, true,true,true,false,true)
                        )
                        , createAlerts(error, success, null, null)
                        , TabbedPage.createButtons(MENU_STANDARD, HelpUrls.STATUS_REPORT)
                ).withId(MENU_STANDARD);

    }
}
