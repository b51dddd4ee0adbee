/*
 * Builds the HTML pages of one run report and records the run in the report database. The
 * constructor stores the report id and task, then setupHeaderAndPages creates one appendable .html
 * file per section key and writes a page header into each. The output methods then append content
 * to their sections. Every section file sits in one folder named by getReportBase(), so menu links
 * between sections are plain relative file names. The static current field lets other code reach
 * the active report. setReportDatabaseObject saves the run's metadata and rebuilds the reports
 * index.
 */
package com.bravaza.songkong.reports;

import com.google.common.base.Strings;
import com.bravaza.acoustid.query.AbstractAcoustidQuery;
import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.jthinksearch.client.Source;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.FailedToLoadFiles;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.toplevelanalyzer.MonitorExecutors;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSAlert;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSColor;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.page.ReportsIndexPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.tags.Tag;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.apache.commons.collections4.map.LinkedMap;

import static com.bravaza.songkong.server.bootstrap.BSData.bsDataToggle;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsCollapse;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsDropdown;
import static com.bravaza.songkong.server.bootstrap.BSNav.bsNavBarCollapse;
import static com.bravaza.songkong.server.bootstrap.BSNavbarHelper.addItem;
import static j2html.TagCreator.*;

/**
 * Subclasses supply configureReport and closeReport, which decide which sections exist and how the
 * report is finished.
 */
public abstract class AbstractReport
{
    /**
     * Dropdown anchor ids; menuAnchor sets each as the anchor's id, and the matching dropdown div
     * refers back to it through aria-labelledby.
     */
    public static final String UNMATCHED_DROPDOWNMENU = "unmatchedDropDownmenuLink";
    public static final String MATCHED_DROPDOWNMENU = "matchedDropDownmenuLink";
    public static final String BROWSE_DROPDOWNMENU = "browseDropDownmenuLink";

    public static final String JAVASCRIPT_SONGCHANGES_FOLDERTREE_JS_FILE = "/javascript/songchanges.js";

    public static final int REPORT_MUSICBRAINZ_PERCENTAGE = 40;
    public static final int REPORT_DISCOGS_PERCENTAGE = 30;
    public static final String SONG_KONG_IS_SHORT_OF_MEMORY_MESSAGE = "SongKong is short of memory";
    public static final String HTML_SUFFIX = ".html";
    /**
     * Each suffix below is appended to getReportBase() to name a section file, and also serves as
     * that section's key in the sections map. The empty key is the main summary page.
     */
    public static final String DEFAULT_SECTION = "";
    public static final String NAIM_SECTION = "_naim";
    public static final String MUSICBRAINZ_SECTION = "_musicbrainz";
    public static final String DISCOGS_SECTION = "_discogs";
    public static final String MUSICBRAINZ_RECORDING_SECTION = "_musicbrainz_recording";
    public static final String UNMATCHED_MUSICBRAINZ_SECTION = "_unmatched_musicbrainz";
    public static final String UNMATCHED_DISCOGS_SECTION = "_unmatched_discogs";
    public static final String UNMATCHED_RELEASE_SECTION = "_unmatched_release";
    public static final String UNMATCHED_SECTION = "_unmatched";
    public final static String NOTLOADED_SECTION = "_notloaded";
    public static final String ERRORS_SECTION = "_errors";
    public static final String OPTIONS_SECTION = "_options";
    public static final String BY_FOLDER_SECTION = "_byfolder";
    public static final String BY_FOLDERFILES_SECTION = "_byfolderfiles";
    public static final String BY_ARTISTALBUM_SECTION = "_byartistalbum";
    public static final String SONG_DETAILS_SECTION = "_songdetails";
    public static final String BY_ALBUM_SECTION = "_byalbum";
    public static final String BY_COMPOSER_WORK_SECTION = "_bycomposerwork";
    /**
     * Not a section suffix: it already carries its own .xlsx extension, so spreadsheetMenu links
     * it as is, without HTML_SUFFIX.
     */
    public static final String SPREADSHEET = "_spreadsheet.xlsx";

    /**
     * Task thats created report
     */
    protected AbstractTaskDetail taskDetail;

    /**
     * The id of the current Report, this is allocated at the start of a run
     */
    protected int currentReportId;

    /**
     * Medium date and time style in the JVM default locale.
     */
    protected DateFormat dfHtml = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    /**
     * Files for report sections.
     * There is always a main report file for which the key is "", other optional keys reference other html page
     */
    protected Map<String, File> sections = new LinkedMap();
    /**
     * Menu Items to help navigation of report
     */
    protected ContainerTag menuItems;

    /**
     * Returns the field set by createMenuItems, or null if that method has not run yet.
     */
    public ContainerTag getMenuItems()
    {
        return menuItems;
    }

    /**
     * Used to number the reports for this category and also as directory name
     */
    protected static NumberFormat nf;

    /**
     * Runs once when the class loads, so nf is always null at this point and the formatter is
     * always built.
     */
    static
    {
        if (nf == null)
        {
            // No grouping and at least five digits, so 42 formats as "00042" and 123456 stays
            // "123456", with no separators that would be awkward in folder and file names.
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
        }
    }

    /**
     * The structured report object connected to this Report
     */
    protected Report report = new Report();

    /**
     * Set through setCurrent and read through getInstance. It is static, so only one report is
     * reachable this way at a time.
     */
    protected static AbstractReport current;
    /**
     * Get the reports base name which can be treated like a directory name
     * May or may not exist depending on type of report created
     *
     * @return
     */
    protected String getReportBase()
    {
        // Task prefix plus the zero-padded id: with a task base B and id 7 this gives "B00007".
        // The same string names the report folder, prefixes every section file, and becomes the
        // database name and URL.
        String reportNameBase = taskDetail.getReportBase() + nf.format(currentReportId);
        return reportNameBase;
    }

    public int getCurrentReportId()
    {
        return currentReportId;
    }

    /**
     * Return the main report file
     *
     * @return
     */
    public File getFile()
    {
        // An explicitly set entry file wins. Otherwise the main section under the "" key is
        // returned, which is null if setupHeaderAndPages did not register that key.
        if (reportFile != null)
        {
            return reportFile;
        }
        else
        {
            return sections.get(DEFAULT_SECTION);
        }
    }

    /**
     * This main file entry point into the report
     */
    protected File reportFile;

    public abstract void configureReport();

    /**
     * Create a report file
     *
     * @return
     */
    protected File createSectionFile(String sectionSuffix)
    {
        try
        {
            // Path is <report folder>/<base>/<base><suffix>.html. A null suffix is treated as "",
            // which gives the main page. The parent folder must already exist, which is why
            // setupHeaderAndPages creates it first.
            File file = new File(Platform.getPlatformReportFolder() + File.separator + getReportBase(), getReportBase() + Strings.nullToEmpty(sectionSuffix) + HTML_SUFFIX);
            // If the file already exists, createNewFile simply returns false and the existing file
            // is returned. Later writes append, so any earlier content stays.
            file.createNewFile();
            return file;
        }
        catch (IOException ioe)
        {
            // The failure is logged. A popup is shown only when a display is available, and it is
            // queued on the Swing event thread through invokeLater.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            if (!GraphicsEnvironment.isHeadless())
            {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            // Rethrown unchecked, so callers such as setupHeaderAndPages stop at the first section
            // that cannot be created.
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Publishes the given report to the static current field read by getInstance.
     */
    protected static void setCurrent(AbstractReport report)
    {
        current = report;
    }

    public static AbstractReport getInstance()
    {
        return current;
    }

    public com.bravaza.songlayer.Report getReport()
    {
        return report;
    }

    /**
     * Opens the file in append mode with UTF-8 encoding. Each section is built by several writers
     * in turn: first the page header, then content. The caller owns the writer and must close it;
     * every caller here uses try-with-resources.
     */
    public static Writer getUTF8Writer(File file)
    {
        Writer writer;
        try
        {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
        return writer;
    }


    protected Date startDate;

    /**
     * List those tracks that failed to load
     *
     * @param maxProgress
     */
    public void outputFailedToLoadSongs(int maxProgress)
    {
        // The start and end markers use ReportCache's id, not this object's currentReportId.
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        try
        {
            // With no failed files nothing is written. The finally block still adds maxProgress,
            // so progress advances either way. failedMenu uses the same test to hide the menu
            // link.
            if (FailedToLoadFiles.getFiles().size() == 0)
            {
                return;
            }
            // One card whose header shows the failure count, with one info alert per file listing
            // the file's message followed by each of its error strings.
            ContainerTag card = BSCard.getCard(
                    (BSCard.getCardHeader(h3(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg() + ":" + FailedToLoadFiles.getFiles().size()))),
                    BSCard.getCardBody(div(each(FailedToLoadFiles.getFiles(), filename ->
                                    div(h4(filename.getMsg()),
                                            each(filename.getErrors(), error -> p(error)))
                                    .withClasses(BSAlert.bsAlert(), BSAlert.bsAlertInfo())
                            )
                    ))
            );
            // NOTLOADED_SECTION must have been registered in setupHeaderAndPages before this call,
            // because the target file is looked up by that key.
            try (final Writer fw = getUTF8Writer(sections.get(NOTLOADED_SECTION)))
            {
                fw.write(Html.rendern(card));
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
        finally
        {
            // Runs on success, on early return and on failure alike, so the report-creation
            // counter and the progress display always move on.
            Counters.getReportCreation().add(maxProgress);
            SongKong.refreshProgress(22);
            MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
        }
    }

    /**
     * List Errors and warnings that were output during the run
     *
     * @param maxProgress
     */
    public void outputErrors(int maxProgress)
    {
        MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":start");
        try
        {
            // The four counters are shown on the filter buttons. Their sum always equals
            // alertDom.size(), which labels the "all" button.
            int errorCount = 0;
            int warningCount = 0;
            int infoCount = 0;
            int successCount = 0;

            // Records the first message of each success and info entry already shown. The set is
            // shared by both kinds, so an info entry whose first message matches an earlier
            // success entry is also skipped.
            Set<String> alerts = new HashSet<>();
            List<DomContent> alertDom = new ArrayList<>();

            // Each entry must have at least one message, because get(0) is read for successes and
            // infos here, and for every entry in outputErrorMsgs.
            for (SongKongError next : Errors.getFiles())
            {
                // Checked first, so an entry reporting success is counted as a success even if its
                // other flags are also set.
                if (next.isSuccess())
                {
                    // Set.add returns false for a first message already seen. For example, three
                    // success entries that all start with the same message yield one alert and a
                    // success count of 1.
                    if (alerts.add(next.getMsgs().get(0)))
                    {
                        alertDom.add(buildAlert(next));
                        successCount++;
                    }
                }
                //Summarise the info known
                else if (next.isInfo())
                {
                    if (alerts.add(next.getMsgs().get(0)))
                    {
                        alertDom.add(buildAlert(next));
                        infoCount++;
                    }
                }
                else if (next.isWarning())
                {
                    // Warnings are never deduplicated; every one is listed and counted.
                    alertDom.add(buildAlert(next));
                    warningCount++;
                }
                //Just list all the errors
                else
                {
                    alertDom.add(buildAlert(next));
                    errorCount++;
                }
            }

            // Builds a help alert, a card with one filter button per severity, the alert list, and
            // the filterLogs script. filterLogs shows every element with class log-entry when the
            // filter is 'all'; otherwise it shows only those with class 'alert-' + filter. The
            // BSColor names passed as filter values must therefore equal the suffixes of the
            // BSAlert classes that buildAlert applies. When a button element is passed, it also
            // moves the active class to that button.
            ContainerTag filters = div(
                    BSAlert.getInfoAlert(InfoMessage.MSG_ERRORS_AND_WARNINGS_HELP.getMsg()),
                    BSCard.getCard(
                            BSCard.getCardHeader(h3(InfoMessage.MSG_ERRORS_AND_WARNINGS_TITLE.getMsg())),
                            BSCard.getCardBody(div().withClasses(BSButton.bsButtonGroup(), BSMargin.marginBottom(3)).attr(Html.ROLE, "group").with(
                                            BSButton.makeFilterButton(TextLabel.TAGBROWSER_ALLCOLUMNS.getMsg() + String.format(" (%s)", alertDom.size()), BSButton.bsButtonDark(), "all" ),
                                            BSButton.makeFilterButton(InfoMessage.MSG_ERRORS.getMsg() + String.format(" (%s)", errorCount), BSButton.bsButtonDanger(), BSColor.DANGER.getName()),
                                            BSButton.makeFilterButton(InfoMessage.MSG_WARNINGS.getMsg() + String.format(" (%s)", warningCount), BSButton.bsButtonWarning(), BSColor.WARNING.getName()),
                                            BSButton.makeFilterButton(InfoMessage.MSG_SUCCESS.getMsg() + String.format(" (%s)", successCount), BSButton.bsButtonSuccess(), BSColor.SUCCESS.getName()),
                                            BSButton.makeFilterButton(TextLabel.INFOBUTTON.getMsg()     + String.format(" (%s)", infoCount   ), BSButton.bsButtonInfo()   , BSColor.INFO.getName()   )
                                    ),
                                    div(each(alertDom, error -> error))
                            )
                    ),
                    script().with(rawHtml("function filterLogs(filter, btn) {" +
                            "  const alerts = document.querySelectorAll('.log-entry');" +
                            "  alerts.forEach(alert => {" +
                            "    if (filter === 'all') {" +
                            "      alert.style.display = '';" +
                            "    } else if (alert.classList.contains('alert-' + filter)) {" +
                            "      alert.style.display = '';" +
                            "    } else {" +
                            "      alert.style.display = 'none';" +
                            "    }" +
                            "  });" +
                            "  if (btn) {" +
                            "    document.querySelectorAll('.btn-group button').forEach(b => b.classList.remove('active'));" +
                            "    btn.classList.add('active');" +
                            "  }" +
                            "}")));


            // ERRORS_SECTION must already be registered. The markup is appended after the page
            // header written by setupHeaderAndPages.
            try (final Writer fw = getUTF8Writer(sections.get(ERRORS_SECTION)))
            {
                fw.write(Html.rendern(filters));
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
        finally
        {
            Counters.getReportCreation().add(maxProgress);
            SongKong.refreshProgress(22);
            MainWindow.logger.warning("Report " + ReportCache.getCurrentReportId() + ":end");
        }
    }

    /**
     * Picks the alert color in the order warning, info, success, then danger for everything else.
     * The log-entry class lets the filterLogs script find every alert.
     */
    private DomContent buildAlert(SongKongError error)
    {
        String alertClass;
        if(error.isWarning()) {
            alertClass = BSAlert.bsAlertWarning();
        }
        else if (error.isInfo()) {
            alertClass = BSAlert.bsAlertInfo();
        }
        else if (error.isSuccess()) {
            alertClass = BSAlert.bsAlertSuccess();
        }
        else
        {
            alertClass = BSAlert.bsAlertDanger();
        }
        return outputErrorMsgs(error).withClasses(BSAlert.bsAlert(), alertClass, "log-entry").attr(Html.ROLE, "alert");
    }

    /**
     * A heading with the entry's date stamp, then a bulleted list when there are two or more
     * messages, or a single paragraph otherwise. Any message starting with the short-of-memory
     * text is shown in bold. Messages are inserted as raw HTML, so markup inside them is rendered
     * rather than shown as text.
     */
    private ContainerTag outputErrorMsgs(SongKongError error)
    {
        return div(
                h5(error.getDateStamp()).withClass(BSAlert.bsAlertHeading()),
                iffElse(error.getMsgs().size() > 1,
                        ul( each(error.getMsgs(), msg -> iffElse(msg.startsWith(SONG_KONG_IS_SHORT_OF_MEMORY_MESSAGE), li(b(rawHtml(msg))), li(rawHtml(msg)))))
                        ,iffElse(error.getMsgs().get(0).startsWith(SONG_KONG_IS_SHORT_OF_MEMORY_MESSAGE), p(b(rawHtml(error.getMsgs().get(0)))), p(rawHtml(error.getMsgs().get(0))))
                )
        );
    }


    /**
     * A bare file name with no folder, e.g. "B00007_errors.html" for task base B, id 7 and the
     * errors suffix. It works as a menu link only because all section pages share one folder.
     */
    protected String getSectionFileName(String sectionName)
    {
        return getReportBase() + sectionName + HTML_SUFFIX;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * Appends to the "" section, so that key must have been registered.
     */
    public void writeToMainSection(String msg)
    {
        writeToSection(DEFAULT_SECTION, msg);
    }

    /**
     * Opens and closes a fresh appending writer on every call, so repeated calls add text in call
     * order. An unregistered section key leaves no file to open.
     */
    public void writeToSection(String section, String msg)
    {
        try
        {
            try (final Writer fw = getUTF8Writer(sections.get(section)))
            {
                fw.write(msg);
            }
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Records the start time at construction, so getStartDate reflects when the report object was
     * created.
     */
    public AbstractReport(int currentReportId, AbstractTaskDetail taskDetail)
    {
        this.currentReportId = currentReportId;
        this.taskDetail = taskDetail;
        startDate = new Date();
        // The id and report type are saved to preferences straight away, before any page exists.
        // The save ignores its own exceptions, so a failed save does not stop the report.
        GeneralPreferences.getInstance().setCurrentReport(currentReportId);
        GeneralPreferences.getInstance().setReportType(taskDetail.getReportType());
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();

        // The same init line goes to both the main log and the user info log, at different levels.
        MainWindow.logger.warning("ReportInit:" + currentReportId);
        MainWindow.userInfoLogger.severe("ReportInit:" + currentReportId);
    }

    /**
     * Must run before any output method: it creates the folder and every section file, then writes
     * the page header as the first content of each. Headers go to every entry in this.sections,
     * including any added earlier, in the map's insertion order.
     */
    protected void setupHeaderAndPages(Set<String> sections, String navBarTitle, ContainerTag menuItems, boolean isPreview) throws IOException
    {

        // mkdir's result is ignored. An existing folder is fine, but if the folder cannot be made,
        // createSectionFile fails when it creates the first file.
        File reportsDir = new File(Platform.getPlatformReportFolder(), getReportBase());
        reportsDir.mkdir();

        // The parameter sections shadows the field, so this.sections is the map being filled. Keys
        // already in the map are replaced by a new File for the same path.
        for (String next : sections)
        {
            this.sections.put(next, createSectionFile(next));
        }

        for (Map.Entry<String,File> section : this.sections.entrySet())
        {
            // Each header is written and closed at once. Later output appends below it.
            try (Writer writer = AbstractReport.getUTF8Writer(section.getValue()))
            {
                //Browse pages get the filter check on load
                if(section.getKey().equals(BY_ARTISTALBUM_SECTION) || section.getKey().equals(BY_ALBUM_SECTION) || section.getKey().equals(BY_COMPOSER_WORK_SECTION) || section.getKey().equals(BY_FOLDER_SECTION))
                {
                    // Only the four browse pages get "checkFilter();" as the extra header
                    // argument. All other sections pass null.
                    writer.write(BootstrapReports.getReportPageStart(isPreview,navBarTitle + " " +currentReportId, menuItems, "checkFilter();"));
                }
                else
                {
                    writer.write(BootstrapReports.getReportPageStart(isPreview,navBarTitle + " " + currentReportId, menuItems, null));
                }
            }
        }
    }

    /**
     * This returns to main screen of Web Server in listening mode and returns report back to start so can close
     * the report if required
     *
     * @return
     */
    protected Tag outputCancelReportLink()
    {
        // The close link has id "return", which the cancel scripts hide. The current millisecond
        // time is added as a query string, so the URL differs each time a page is built.
        return li(
        a(TextLabel.CLOSEBUTTON.getMsg()).withHref("/index.html?" + new Date().getTime()).withId("return").withClass("nav-link")
        ).withClass("nav-item");
    }

    /**
     * Subclasses finish their sections here. maxProgress is the amount the report-creation counter
     * should advance, as in the output methods.
     */
    public abstract void closeReport(int maxProgress);

    /**
     * Populated data for the report based on the preferences and current status
     */
    public void setReportDatabaseObject(Date endDate)
    {
        // Takes preview mode, report type and base folders from the current run state, then
        // delegates.
        setReportDatabaseObject(AbstractModifySongsController.isPreview(), taskDetail.getReportType(), ReportsIndexPage.getBaseFoldersForReport(AbstractModifySongsController.getFileMapping()),endDate);
    }

    public void setReportDatabaseObject(boolean isPreview, ReportType reportType, String baseFolder, Date endDate)
    {
        // The type is stored as an enum ordinal, so reordering ReportType constants would change
        // how existing stored reports are read back.
        report.setPreview(isPreview);
        report.setType(reportType.ordinal());
        report.setBaseFolder(baseFolder);
        report.setName(getReportBase());
        // The URL is relative to the report folder: "<base>/<base>.html", the main section file
        // that createSectionFile makes for the "" suffix.
        report.setUrl(getReportBase() + '/' + getReportBase() + HTML_SUFFIX);
        report.setReportId(currentReportId);
        report.setStart(startDate);
        report.setEnd(endDate);
        // Records the report id in preferences again and saves, ignoring failures, before the
        // report row is stored.
        GeneralPreferences.getInstance().setCurrentReport(report.getReportId());
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
        // The report is saved before the index is rebuilt, so the rebuilt index pages can include
        // this run.
        ReportCache.save(report);
        // The index page is rebuilt twice, once through the no-argument form and once with false.
        ReportsIndexPage.recreateReportsIndexPage();
        ReportsIndexPage.recreateReportsIndexPage(false);
    }


    /**
     * Hides the close link when localStorage holds mode '1'. The script must come after the
     * element with id "return" in the page, or getElementById finds nothing.
     */
    public ContainerTag outputCancelJavascript()
    {
        ContainerTag div = div(
                script(rawHtml(
                "if (localStorage.getItem('mode') === '1') "+
                "document.getElementById('return').style.visibility='hidden';"
                ))
        );
        return div;
    }
    /**
     * Reads the init query parameter and stores it in localStorage only when it is '0' or '1'.
     * Other values or a missing parameter keep the stored mode. It then applies the same hide rule
     * as outputCancelJavascript.
     */
    public ContainerTag configureCancelJavascript()
    {
        ContainerTag div = div(
                script(rawHtml(
                        "const urlParams = new URLSearchParams(window.location.search);" +
                                "const mode = urlParams.get('init');" +
                                "if(mode==='0' || mode==='1') "+
                                "{ localStorage.setItem('mode', mode)};" +

                                "if (localStorage.getItem('mode') === '1') "+
                                "document.getElementById('return').style.visibility='hidden';"
                ))
        );
        return div;
    }

    /**
     * A dropdown toggle that points to "#" so clicking it does not navigate. Its id must match the
     * aria-labelledby of the menu div it opens.
     */
    protected ContainerTag menuAnchor(String id, InfoMessage title)
    {
        return a(title.getMsg())
                .withHref("#")
                .withId(id)
                .withClasses("nav-link", "dropdown-toggle")
                .attr(bsDataToggle(), bsDropdown())
                .attr("aria-haspopup", "true")
                .attr("aria-expanded", "false");
    }

    /**
     * A dropdown entry linking to a section file name, e.g. from getSectionFileName.
     */
    protected ContainerTag menuAnchorItem(String href, InfoMessage title)
    {
        return a(title.getMsg()).
                withHref(href).
                withClass("dropdown-item");
    }

    protected ContainerTag menuAnchorItem(String href, TextLabel title)
    {
        return a(title.getMsg()).
                withHref(href).
                withClass("dropdown-item");
    }

    /**
     * The four browse entries point to the same four sections that setupHeaderAndPages gives the
     * checkFilter() header, so those section keys must be registered for the links to resolve.
     */
    protected ContainerTag browseMenu()
    {
        return li(
                menuAnchor(
                        BROWSE_DROPDOWNMENU, InfoMessage.MSG_BROWSE),
                div(
                        menuAnchorItem(getSectionFileName(BY_ARTISTALBUM_SECTION), InfoMessage.MSG_BROWSE_BY_ARTIST_ALBUM),
                        menuAnchorItem(getSectionFileName(BY_ALBUM_SECTION), InfoMessage.MSG_BROWSE_BY_ALBUM),
                        menuAnchorItem(getSectionFileName(BY_COMPOSER_WORK_SECTION), InfoMessage.MSG_BROWSE_BY_COMPOSER_WORK),
                        menuAnchorItem(getSectionFileName(BY_FOLDER_SECTION), InfoMessage.MSG_BROWSE_BY_FOLDER)
                ).withClass("dropdown-menu").
                        attr("aria-labelledby", BROWSE_DROPDOWNMENU)
        ).withClasses("nav-item", bsDropdown());
    }

    /**
     * Links to the main page, whose file name is the base plus ".html".
     */
    protected Tag summaryMenu()
    {
        return addItem(InfoMessage.MSG_SUMMARY.getMsg(), getSectionFileName(DEFAULT_SECTION));
    }

    protected Tag optionsMenu()
    {
        return addItem(InfoMessage.MSG_OPTIONS.getMsg(), getSectionFileName(OPTIONS_SECTION));
    }

    protected Tag errorsMenu()
    {
        return addItem(InfoMessage.MSG_REPORT_ERRORS.getMsg(), getSectionFileName(ERRORS_SECTION));
    }

    /**
     * Links to an .xlsx file beside the HTML pages.
     */
    protected Tag spreadsheetMenu()
    {
        return addItem(TextLabel.WORKSHEET_REPORT_TITLE.getMsg(), getReportBase() + SPREADSHEET);
    }

    /**
     * iff yields nothing when no files failed, so the link appears only when
     * outputFailedToLoadSongs writes content.
     */
    protected Tag failedMenu()
    {
        return iff(FailedToLoadFiles.getFiles().size() > 0, addItem(InfoMessage.MSG_SONGS_FAILED_TO_LOAD.getMsg(), getSectionFileName(NOTLOADED_SECTION)));
    }

    /**
     * The main menu to be used
     *
     * @return
     */
    protected ContainerTag createMenuItems()
    {
        // Stores the built menu in the menuItems field as well as returning it, so getMenuItems
        // sees it afterwards. The items appear in the order listed, with the close link last.
        menuItems =  div(
                ul(
                        summaryMenu(),
                        browseMenu(),
                        optionsMenu(),
                        errorsMenu(),
                        failedMenu(),
                        spreadsheetMenu(),
                        outputCancelReportLink()
                ).withClasses("navbar-nav")
        ).withId("navbarContent").withClasses(bsCollapse(), bsNavBarCollapse());
        return menuItems;
    }

    /**
     * Each entry depends on user options when the menu is built. The Discogs entry appears if
     * either Discogs option is on; the two MusicBrainz entries share one option.
     */
    protected ContainerTag matchedMenu()
    {
        return li(menuAnchor(MATCHED_DROPDOWNMENU, InfoMessage.MSG_MATCHED),
                div(
                        iff(UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue(), menuAnchorItem(getSectionFileName(MUSICBRAINZ_SECTION), InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ)),
                        iff(UserOption.IS_SEARCH_DISCOGS.getBooleanValue() || UserOption.IS_USE_DISCOGS.getBooleanValue(), menuAnchorItem(getSectionFileName(DISCOGS_SECTION), InfoMessage.MSG_REPORT_SUMMARY_DISCOGS)),
                        iff(UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue(), menuAnchorItem(getSectionFileName(MUSICBRAINZ_RECORDING_SECTION), InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING))
                ).withClass("dropdown-menu").
                        attr("aria-labelledby", MATCHED_DROPDOWNMENU)
        ).withClasses("nav-item", bsDropdown());
    }

    /**
     * Both loggers use severe so the line is recorded in each log.
     */
    protected void writeToBothLogs(String msg)
    {
        MainWindow.logger.severe(msg);
        MainWindow.userInfoLogger.severe(msg);
    }

    /**
     * Each line has the form "Report:<id>:<Name>:<count>". Counters are read as they stand when
     * this is called.
     */
    public void writeSummaryToLogs()
    {
        writeToBothLogs("Report:" + currentReportId + ":SongsLoaded:" + Counters.getFileLoaded().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsFailedToLoad:" + FailedToLoadFiles.getFiles().size());
        writeToBothLogs("Report:" + currentReportId + ":SongsProcessed:" + Counters.getProcessing().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsSaved:" + Counters.getFileSaved().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsRenamed:" + Counters.getFileRenamed().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsDone:" + Counters.getDone().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsWithFingerprints:" + Counters.getSongFingerprint().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsFingerCreated:" + Counters.getSongFingerprintCreated().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsAlreadyMatched:" + Counters.getAlreadyMatched().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedToRelease:" + Counters.getSongMatchedRelease().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedToMusicBrainz:" + Counters.getSongMatchedMusicBrainz().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsOnlyMatchedToMusicBrainz:" + Counters.getSongOnlyMatchedMusicBrainz().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedToAcoustIdAlbum:" + Counters.getSongMatchedAcoustidAlbum().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsOnlyMatchedAcoustId:" + Counters.getSongOnlyMatchedAcoustid().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedDiscogs:" + Counters.getSongMatchedDiscogs().getCount());
        writeToBothLogs("Report:" + currentReportId + ":SongsMatchedArtwork:" + Counters.getFoundArtwork().getCount());
        writeToBothLogs("Report:" + currentReportId + ":AcoustidQueries:" + AbstractAcoustidQuery.getQueryCount());
        writeToBothLogs("Report:" + currentReportId + ":AcousticBrainzQueries:" + Counters.getSearchAcousticBrainz().getCount());
        writeToBothLogs("Report:" + currentReportId + ":MusicBrainzQueries:" + BravazaSearchServer.getSearchServer(Source.MB.getId()).getQueryCount().get());
        writeToBothLogs("Report:" + currentReportId + ":DiscogsQueries:" + BravazaSearchServer.getSearchServer(Source.DISCOGS.getId()).getQueryCount().get());
        writeToBothLogs("Report:" + currentReportId + ":ArtworkSearches:" + Counters.getSearchArtwork().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupUnableToDetermineAlbunackDiscId:" + Counters.getGroupUnableToDetermineAlbunackDiscId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupCalculatedAlbunackDiscId:" + Counters.getGroupCalculatedAlbunackDiscId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByAlbunackDiscId:" + Counters.getGroupMatchedMusicBrainzByAlbunackDiscId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByAlbunackAcoustId:" + Counters.getGroupMatchedMusicBrainzByAlbunackAcoustId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByMetadata:" + Counters.getGroupMatchedMusicBrainzByMetadata().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToMusicBrainzByAcoustId:" + Counters.getGroupMatchedMusicBrainzByAcoustId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupCalculatedDiscogsAlbunackDiscId:" + Counters.getGroupCalculatedDiscogsAlbunackDiscId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToDiscogsByAlbunackDiscId:" + Counters.getGroupMatchedDiscogsByAlbunackDiscId().getCount());
        writeToBothLogs("Report:" + currentReportId + ":GroupMatchedToDiscogsByMetadata:" + Counters.getGroupMatchedDiscogsByMetadata().getCount());
        // The open database connection count is logged after the song and group counters.
        writeToBothLogs("Report:" + currentReportId + ":DbConnectionsOpen:" + HibernateUtil.getOpenConnectionCount());

        // run is called directly on this thread, not through an executor.
        MonitorExecutors monitorExecutors = new MonitorExecutors();
        monitorExecutors.run();

        // Hibernate statistics are cleared after logging, so the next run's counts start from
        // zero.
        HibernateUtil.getFactory().getStatistics().clear();

        // iTunes counters are logged only when iTunes is really being updated; otherwise these
        // four lines are left out.
        if (ITunesTask.isReallyUpdateItunes())
        {
            writeToBothLogs("Report:" + currentReportId + ":iTunesModelCreated:" + Counters.getITunesModelCreated().getCount());
            writeToBothLogs("Report:" + currentReportId + ":iTunesModelUpdated:" + Counters.getITunesModelUpdated().getCount());
            writeToBothLogs("Report:" + currentReportId + ":iTunesSongUpdated:" + Counters.getITunesSongUpdated().getCount());
            writeToBothLogs("Report:" + currentReportId + ":iTunesSongAdded:" + Counters.getITunesNewlyAdded().getCount());
        }
    }
}
