/*
 * Builds an HTML index of previously run reports and writes it into the platform report folder,
 * either as reports.html with the full navigation bar or as local_reports.html with a simple
 * header. recreateReportsIndexPage opens a UTF-8 writer for the chosen file and builds a 15-column
 * header row. It then appends one row per report from ReportCache.getAllWithValidReport through
 * addReport, wraps the table with a header, an info note and a footer, and writes the whole page
 * as one string. Failures are logged to the window logger, the command-line logger and the remote
 * error messages, and are not rethrown. addReport formats times and durations and colours each row
 * by comparing the report's integer type with ReportType ordinals, using the shared static dfHtml
 * formatter.
 */
package com.bravaza.songkong.server.page;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.reports.ReportMode;
import com.bravaza.songkong.reports.ReportType;
import com.bravaza.songkong.reports.utils.HtmlSnippets;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSNavbarHelper;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Report;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.text.DateFormat;
import java.time.Duration;
import java.util.logging.Level;

import static com.bravaza.songkong.server.bootstrap.BSAlert.addAlertLink;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addDangerAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addInfoAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addLightAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addPrimaryAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addSecondaryAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addSuccessAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.addWarningAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.bsAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.bsAlertInfo;
import static com.bravaza.songkong.server.bootstrap.BSGrid.BS_CONTAINER_FLUID;
import static com.bravaza.songkong.server.bootstrap.BSTable.BS_TABLE_RESPONSIVE;
import static com.bravaza.songkong.util.CssStyle.REMOTE_CLASS;
import static j2html.TagCreator.a;
import static j2html.TagCreator.attrs;
import static j2html.TagCreator.div;
import static j2html.TagCreator.iffElse;
import static j2html.TagCreator.p;
import static j2html.TagCreator.td;
import static j2html.TagCreator.th;
import static j2html.TagCreator.tr;

/**
 * Reports.html contains a list of report entries for all previous reports run including links to those report locations
 */
public class ReportsIndexPage
{
    /**
     * Cap on the joined folder string built by getBaseFoldersForReport, so its result is at most
     * 103 characters once "..." is appended.
     */
    public static final int MAX_FILENAME_DISPLAY_LENGTH = 100;
    /**
     * One formatter, medium date and medium time in the default locale, shared by every addReport
     * call for the start and end columns.
     */
    protected static DateFormat dfHtml = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    /**
     * File name used when recreateReportsIndexPage is asked for the full header;
     * LOCAL_REPORTS_PAGE is used for the simple header, and both go in the same platform report
     * folder.
     */
    public static String REPORTS_PAGE = "reports.html";
    public static String LOCAL_REPORTS_PAGE = "local_reports.html";

    /**
     * Opening with append set to false truncates any existing file. IOException, including an
     * unsupported encoding or a file that cannot be created, is wrapped in an unchecked
     * RuntimeException so callers need not declare it.
     */
    public static Writer getUTF8Writer(File file)
    {
        try
        {
            return new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Any failure is logged and turned into a null return, so the caller gets no writer. A later
     * write on that null throws and is reported by the general catch in recreateReportsIndexPage.
     */
    private static Writer getReportsIndexWriter()
    {
        try
        {
            File reportsIndex = new File(Platform.getPlatformReportFolder(), REPORTS_PAGE);
            return getUTF8Writer(reportsIndex);
        }
        catch (Exception ex)
        {
            MainWindow.logger.severe(ex.getMessage());
        }
        return null;
    }

    private static Writer getLocalReportsIndexWriter()
    {
        try
        {
            File reportsIndex = new File(Platform.getPlatformReportFolder(), LOCAL_REPORTS_PAGE);
            return getUTF8Writer(reportsIndex);
        }
        catch (Exception ex)
        {
            MainWindow.logger.severe(ex.getMessage());
        }
        return null;
    }

    /**
     * Header cell carrying the songkong-table-header class so every column heading is styled the
     * same.
     */
    private static Tag addTh(String label)
    {
        return th(attrs(CssStyle.c("songkong-table-header")), label);

    }

    /**
     * Defaults to the full header, which writes reports.html.
     */
    public static void recreateReportsIndexPage()
    {
       recreateReportsIndexPage(true);
    }

    /**
     * The one flag picks both the output file and the header style, so reports.html always gets
     * the full navbar and local_reports.html the simple header. The file is truncated as soon as
     * the writer opens, so if building the page fails afterwards, the file is left empty.
     */
    public static void recreateReportsIndexPage(final boolean isFullHeader)
    {
        Writer fw = null;
        try
        {
            if(isFullHeader)
            {
                fw = getReportsIndexWriter();
            }
            else
            {
                fw = getLocalReportsIndexWriter();
            }

            // The order of these header labels must match the order of the cells built in
            // addReport, fifteen in each, or values land under the wrong heading.
            ContainerTag table  = BSTable.getTable(true, false, false);
            table.with(
                    tr(
                            addTh(TextLabel.CHART_REPORT_NAME.getMsg()),
                            addTh(TextLabel.SELECTED_FOLDER.getMsg()),
                            addTh(TextLabel.CHART_START_DATE.getMsg()),
                            addTh(TextLabel.CHART_END_DATE.getMsg()),
                            addTh(TextLabel.AUDIOTAGNAME_DURATION.getMsg()),
                            addTh(TextLabel.MATCH_IS_PREVIEW.getMsg()),
                            addTh(TextLabel.CHART_LOADED.getMsg()),
                            addTh(TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()),
                            addTh(TextLabel.CHART_DISCOGS.getMsg()),
                            addTh(TextLabel.CHART_ARTWORK.getMsg()),
                            addTh(TextLabel.CHART_ACOUSTICBRAINZ.getMsg()),
                            addTh(TextLabel.CHART_DONE.getMsg()),
                            addTh(TextLabel.CHART_SAVED.getMsg()),
                            addTh(TextLabel.CHART_DUPLICATES.getMsg()),
                            addTh(TextLabel.CHART_DELETED.getMsg())));

            // One row per cached report, in the order the cache returns them.
            for(Report report:ReportCache.getAllWithValidReport())
            {
                table.with(addReport(report));
            }

            // Java evaluates both header arguments before iffElse picks one, so both navbars are
            // built on every call.
            final String page = HtmlSnippets.createPage(
                AbstractPage.getBody(
                    iffElse(isFullHeader,
                            BSNavbarHelper.createFullHeader(TextLabel.MENU_REPORTS.getMsg(), true, false, true, true, true, true, true),
                            BSNavbarHelper.createSimpleHeader(TextLabel.MENU_REPORTS.getMsg())),
                    AbstractPage.getMain(
                            p(InfoMessage.MSG_REPORT_TASKS_PREVIOUSLY_RUN_TOOLTIP.getMsg()).withClasses(bsAlert(), bsAlertInfo()),
                    div(table).withClass(BS_TABLE_RESPONSIVE)
                    ).withClass(BS_CONTAINER_FLUID),
                AbstractPage.getStandardFooter()
            ).withClass(REMOTE_CLASS));

            // The finally block closes the writer a second time; a second close on an already
            // closed stream has no effect under the Closeable contract.
            fw.write(page);
            fw.close();
        }
        catch(Exception ex)
        {
            // The error goes to three places and is swallowed, so callers never see an exception
            // from regenerating the index.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(), ex);
            CmdLogger.logError("ReportsIndexPage:" + ex.getClass() + ":" + ex.getMessage());
            SongKong.songKong.addRemoteErrorMsg("ReportsIndexPage:" + ex.getClass() + ":" + ex.getMessage());
        }
        finally
        {
            // Closes the writer on the error paths, where the close in the try block was skipped.
            if(fw != null)
            {
                try
                {
                    fw.close();
                }
                catch(IOException ioe)
                {
                    MainWindow.logger.log(Level.WARNING, ioe.getMessage(), ioe);
                }
            }
        }
    }

    /**
     * String.valueOf on a null Integer gives "null", which is replaced by a dash; for example null
     * gives "-" and 42 gives "42".
     */
    private static String nullToDash(Integer val)
    {
        return String.valueOf(val).replace("null", "-");
    }

    /**
     * Builds one table row for a report; its cell order has to match the header row built in
     * recreateReportsIndexPage.
     */
    public static Tag addReport(Report report)
    {
        // The name links to the report URL with ReportMode.initDesktopMode() appended and opens in
        // a window named "_report", so repeated clicks reuse that window.
        Tag reportLink = td(
                addAlertLink(
                        a(report.getName())
                                .withTarget("_report")
                                .withHref(report.getUrl() + ReportMode.initDesktopMode())
                ));

        //Duration
        String durationOutput = "";
        // The duration is shown only when both times are present; otherwise the cell stays blank.
        // Hours are not wrapped at a day: a start of 10:00:00 and an end of 11:05:07 gives
        // "1:05:07", while 26 hours and 3 seconds gives "26:00:03".
        if(report.getStart()!=null && report.getEnd()!=null)
        {
            Duration duration = Duration.between(report.getStart().toInstant(), report.getEnd().toInstant());
            durationOutput = String.format("%d:%02d:%02d",
                    duration.toHours(),
                    duration.toMinutesPart(),
                    duration.toSecondsPart());
        }

        // The preview cell is a dash for STATUS_REPORT and REVERT_SONGS and Yes or No otherwise.
        // The stored type is an int compared with enum ordinals, so the order of ReportType
        // constants decides which stored values match.
        Tag tr = tr(
            reportLink,
            td(Strings.nullToEmpty(report.getBaseFolder())),
            td(report.getStart() != null ? dfHtml.format(report.getStart()) : ""),
            td(report.getEnd() != null ? dfHtml.format(report.getEnd()) : ""),
            td(durationOutput),
            iffElse(report.getType() == ReportType.STATUS_REPORT.ordinal() || report.getType() == ReportType.REVERT_SONGS.ordinal()
                    ,
                    td("-"),
                    td(iffElse(report.isPreview(), "Yes","No"))
            ),
            td(nullToDash(report.getLoaded())),
            td(nullToDash(report.getMusicBrainz())),
            td(nullToDash(report.getDiscogs())),
            td(nullToDash(report.getArtwork())),
            td(nullToDash(report.getAcousticBrainz())),
            td(nullToDash(report.getCompleted())),
            td(nullToDash(report.getSaved())),
            td(nullToDash(report.getDuplicates())),
            td(nullToDash(report.getDeleted()))
        );

        //Row style depends on report type
        if(report.getType() == ReportType.STATUS_REPORT.ordinal())
        {
            // Each listed report type gets one alert colour: FIX_SONGS, NAIM_IMPORT and BANDCAMP
            // share success, and RENAME_FILES, META_GRATER and MATCH_ALBUM share primary. A type
            // matching none of the branches is returned as an unstyled row.
            addInfoAlert(tr);
        }
        else if(report.getType()==ReportType.FIX_SONGS.ordinal())
        {
            addSuccessAlert(tr);
        }
        else if(report.getType()==ReportType.RENAME_FILES.ordinal())
        {
            addPrimaryAlert(tr);
        }
        else if(report.getType()==ReportType.NAIM_IMPORT.ordinal())
        {
            addSuccessAlert(tr);
        }
        else if(report.getType()==ReportType.BANDCAMP.ordinal())
        {
            addSuccessAlert(tr);
        }
        else if(report.getType()==ReportType.META_GRATER.ordinal())
        {
            addPrimaryAlert(tr);
        }
        else if(report.getType()==ReportType.WATCH_SONGS.ordinal())
        {
            addLightAlert(tr);
        }
        else if(report.getType()==ReportType.DELETE_DUPLICATES.ordinal())
        {
            addWarningAlert(tr);
        }
        else if(report.getType()==ReportType.REVERT_SONGS.ordinal())
        {
            addDangerAlert(tr);
        }
        else if(report.getType()==ReportType.MATCH_ALBUM.ordinal())
        {
            addPrimaryAlert(tr);
        }
        else if(report.getType()==ReportType.AUTO_EDIT.ordinal())
        {
            addSecondaryAlert(tr);
        }
        else if(report.getType()==ReportType.EDIT_SONGS.ordinal())
        {
            BSAlert.addDarkAlert(tr);
        }
        return tr;
    }

    /**
     * Joins every path under every base folder of the mapping with ";" for display; for example
     * paths /a and /b give "/a;/b". A null mapping or a null map gives an empty string.
     */
    public static String getBaseFoldersForReport(FileMapping fileMapping)
    {
        StringBuilder sb=new StringBuilder();
        if(fileMapping!=null && fileMapping.getBaseToPathMapping()!=null)
        {
            for (Path baseFolder : fileMapping.getBaseToPathMapping().keySet())
            {
                for (Path path : fileMapping.getBaseToPathMapping().get(baseFolder))
                {
                    sb.append(path.toString() + ";");
                }
            }
            if(sb.length()>0)
            {
                // Drops the separator left after the last path.
                sb.setLength(sb.length() - 1);
                // For example, a joined string of 130 characters is cut to its first 100 and then
                // "..." is added, giving 103.
                if(sb.length()>MAX_FILENAME_DISPLAY_LENGTH)
                {
                    sb.setLength(MAX_FILENAME_DISPLAY_LENGTH);
                    sb.append("...");
                }
            }
        }
        return sb.toString();
    }
}
