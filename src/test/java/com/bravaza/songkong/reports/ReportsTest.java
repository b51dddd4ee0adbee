/*
 * Drives one status report through remote mode and checks what it writes, in the order the @Order
 * annotations fix. The @BeforeAll setup starts remote mode, copies the catalogue audio into a
 * temporary folder, plants a report folder aged ten days, saves a retention of 1 through the
 * preferences form, runs the status report and reads the report's folder name from the link on its
 * progress answer. The static music and reportName are shared by every later test. Tests 1 and 2
 * read that report's pages and spreadsheet, test 3 waits for the planted folder to go, test 4
 * applies a preview of a further task, and test 5 runs the command line on the same folder and
 * compares the profile before and after.
 */
package com.bravaza.songkong.reports;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.ApplyPreviewController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.cmdline.CmdLineDecoder;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.util.Platform;
import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.bravaza.songkong.server.RoutesTest.body;
import static com.bravaza.songkong.server.RoutesTest.follow;
import static com.bravaza.songkong.server.RoutesTest.form;
import static com.bravaza.songkong.server.RoutesTest.nextPage;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A status report run from the start page of remote mode, with a retention set on the preferences
 * page beforehand: the reports list, the report with its sections, browse pages and spreadsheet,
 * the removal of old reports, an applied preview, and last a command line run with a profile and an overridden option.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ReportsTest
{
    /**
     * Static, so JUnit makes one folder for the whole class; setup fills it, and the command line
     * run in the last test reads it again.
     */
    @TempDir
    static Path music;

    /**
     * Report folder planted by setup, ten days older than now; test 3 expects the retention of 1
     * set in setup to have removed it.
     */
    private static File oldReport;

    /**
     * Folder name of the report written in setup, which is also the prefix of every page file
     * inside that folder.
     */
    private static String reportName;

    @BeforeAll
    public static void statusReportFromTheStartPage() throws Exception
    {
        // Remote mode has to be running before any ProgramStart get or post below.
        ProgramStart.remote();
        // The songkong.catalogue system property must point at a folder with an audio subfolder;
        // the task then works on a copy the test owns.
        FileUtils.copyDirectory(new File(System.getProperty("songkong.catalogue"), "audio"), music.toFile());
        oldReport = new File(Platform.getPlatformReportFolder(), "Status report00050");
        // mkdir returns false when the folder already exists, so a folder left by an earlier run
        // fails setup here.
        assertTrue(oldReport.mkdir());
        // Ten days back is older than the retention of 1 saved on the next two lines.
        assertTrue(oldReport.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10)));
        // Every current field of the preferences form is read and sent back, so body changes only
        // reportRetention and adds the Save button, leaving the other preferences as they were.
        List<String[]> preferences = form(ProgramStart.get("/preferences.go").body(), "/preferences.process");
        ProgramStart.post("/preferences.process", body(preferences, "reportRetention", "1", "start", "Save"));

        // Starting a task answers with a redirect; follow loads the profile selection page it
        // points to.
        HttpResponse<String> select = follow(ProgramStart.post("/start.task", body(List.of(), "folder", music.toString(), "statusreport", "Start")));
        // The value of the first field the form helper finds in the statusreport.go form is taken
        // as the profile.
        String profile = form(select.body(), "/statusreport.go").get(0)[1];
        // gonow starts the task with that profile without passing through the options page.
        follow(ProgramStart.post("/statusreport.gonow", body(List.of(), "profile", profile, "start", "Start")));
        Matcher link = Pattern.compile("href=\"([^/\"]+)/[^\"]+\\.html\\?init=0\"").matcher(ProgramStart.get(nextPage("/statusreport")).body());
        assertTrue(link.find());
        reportName = link.group(1);
    }

    private static String page(String section) throws Exception
    {
        // Builds /<reportName>/<reportName><section> and encodes only spaces, which the report
        // names hold: "Status report00051" with "_byalbum.html" becomes
        // "/Status%20report00051/Status%20report00051_byalbum.html".
        HttpResponse<String> page = ProgramStart.get("/" + (reportName + "/" + reportName + section).replace(" ", "%20"));
        // The section is the assertion message, so a failure names the page that did not load.
        assertEquals(200, page.statusCode(), section);
        return page.body();
    }

    /**
     * @return the text of the page without its tags and scripts
     */
    private static String text(String page)
    {
        // (?s) lets .*? run across line breaks, so each whole script block is dropped before other
        // tags; both become spaces, then runs of white space collapse, so
        // "<td>Showing</td><td>3</td>" reads " Showing 3 ".
        return page.replaceAll("(?s)<script.*?</script>|<[^>]+>", " ").replaceAll("\\s+", " ");
    }

    @Test
    @Order(1)
    public void reportIsListedAndOpensWithItsSectionsAndSpreadsheet() throws Exception
    {
        // The reports list is reached through a redirect, hence follow.
        assertTrue(follow(ProgramStart.get("/reports")).body().contains(reportName + ".html"));
        String main = page(".html");
        // Each section must be linked from the main page and also load with status 200 through
        // page.
        for (String section : new String[]{"_byfolder", "_byartistalbum", "_byalbum", "_bycomposerwork", "_options", "_errors"})
        {
            assertTrue(main.contains(reportName + section + ".html"), section);
            page(section + ".html");
        }
        assertTrue(main.contains(reportName + "_spreadsheet.xlsx"));
        // An xlsx file is a zip archive, and zip archives begin with "PK", so this checks the
        // served bytes are the spreadsheet.
        assertTrue(page("_spreadsheet.xlsx").startsWith("PK"));
        // POI reads the spreadsheet from the report folder on disk rather than from the response.
        try (Workbook workbook = new XSSFWorkbook(new File(Platform.getPlatformReportFolder(), reportName + "/" + reportName + "_spreadsheet.xlsx")))
        {
            Sheet basic = workbook.getSheet("Basic");
            // Eight physical rows are the header and the seven songs the browse pages also count.
            assertEquals(8, basic.getPhysicalNumberOfRows(), "a header and a row for each song");
            // getLastCellNum is one past the last cell index, so it minus 1 is the last column
            // index; an autofilter ref such as "A1:K8" parses to last column 10, matching a header
            // of 11 cells.
            assertEquals(basic.getRow(0).getLastCellNum() - 1,
                    CellRangeAddress.valueOf(((XSSFSheet) basic).getCTWorksheet().getAutoFilter().getRef()).getLastColumn(),
                    "the filter covers every column");
        }
    }

    /**
     * Songs are grouped by album, album artist and folder; every tile carries the classes the filters
     * act on, here no album match because a status report matches nothing
     */
    @Test
    @Order(2)
    public void browsePagesGroupTheSongsAndMarkThemForTheFilters() throws Exception
    {
        String byAlbum = page("_byalbum.html");
        // Checked on the tag-free text, since the words and numbers of this phrase can sit in
        // separate tags.
        assertTrue(text(byAlbum).contains("Showing 3 of 3 albums, 7 of 7 files"), text(byAlbum));
        assertTrue(byAlbum.contains(">Kastner: String Quartet No. 2<"));
        assertTrue(byAlbum.contains(">Signal Over Saltmarsh<"));
        // Group 1 is the class list after "tile", group 2 the file count of that album.
        Matcher tile = Pattern.compile("<div class=\"tile ([^\"]*)\" filecount=\"(\\d+)\"").matcher(byAlbum);
        int files = 0;
        while (tile.find())
        {
            assertTrue(tile.group(1).contains("no_album_match"), tile.group(1));
            files += Integer.parseInt(tile.group(2));
        }
        // The file counts of all tiles add up to the seven songs, so no song is missing from or
        // counted twice in the album grouping.
        assertEquals(7, files);

        String byArtist = page("_byartistalbum.html");
        assertTrue(byArtist.contains(">Halvorsen Quartet<"));
        assertTrue(text(byArtist).contains(" of 7 files"));
        // The folder view is written in numbered pages; 00000 is the first.
        String folders = text(page("_byfolder00000.html"));
        assertTrue(folders.contains("Showing 2 of 2 folders, 7 of 7 files"), folders);
    }

    /**
     * The first task of the session removes report folders older than the retention, but not the shared style folder
     */
    @Test
    @Order(3)
    public void reportsOlderThanTheRetentionAreDeleted() throws Exception
    {
        // The removal runs apart from this thread, so it polls at most 50 times 100 ms, five
        // seconds, before the assertion below.
        for (int i = 0; i < 50 && oldReport.exists(); i++)
        {
            Thread.sleep(100);
        }
        assertFalse(oldReport.exists());
        // The report from setup is younger than the retention and stays, as does the style folder
        // beside the reports.
        assertTrue(new File(Platform.getPlatformReportFolder(), reportName).isDirectory());
        assertTrue(new File(Platform.getPlatformReportFolder(), "style").isDirectory());
    }

    /**
     * Applying a preview writes its recording-matched page, which its menu links to
     */
    @Test
    @Order(4)
    public void appliedPreviewWritesItsRecordingMatchedPage(@TempDir Path dir) throws Exception
    {
        // A fresh temporary folder for this test only, so the import works on its own copy and not
        // on the shared music folder.
        FileUtils.copyDirectory(new File(System.getProperty("songkong.catalogue"), "audio"), dir.toFile());
        ProgramStart.post("/start.task", body(List.of(), "naimimport", "1", "folder", dir.toString()));
        follow(ProgramStart.post("/naimimport.gonow", body(List.of(), "profile", "songkong_naimimport.properties")));
        // Waits for the import to end; the page it names is not needed.
        nextPage("/naimimport");
        // The type of the report ReportCache holds as latest is set on ApplyPreviewDetail before
        // the detail is created and the controller started on the next two lines.
        ApplyPreviewDetail.setReportType(ReportCache.getLatestReport().getType());
        ReportCache.setProfileAndSwitchOffLite(new ApplyPreviewDetail());
        new ApplyPreviewController().start(null);
        // The recording page is found beside the report's html file by replacing ".html" with
        // "_musicbrainz_recording.html" in its name.
        File report = AbstractReport.getInstance().getFile();
        String recording = Files.readString(new File(report.getParentFile(), report.getName().replace(".html", "_musicbrainz_recording.html")).toPath());
        assertTrue(recording.contains("<h3>" + InfoMessage.MSG_REPORT_SUMMARY_MUSICBRAINZ_RECORDING.getMsg() + "</h3>"), recording);
    }

    /**
     * On the command line -p picks the profile and -o overrides one of its options for that run only
     */
    @Test
    @Order(5)
    public void commandLineOverrideAppliesToTheRunButNotTheProfile() throws Exception
    {
        // The default status report profile; its text is kept so the run can be shown to leave it
        // unchanged.
        File profile = new File(Platform.getPlatformPreferencesFolder(), "songkong_statusreport.properties");
        String before = Files.readString(profile.toPath());
        // -p gets only the file name of the profile, -o one name=value override, and the folder is
        // the last argument.
        ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-s", "-p", profile.getName(),
                "-o", "artworkCompletenessMinWidth=777", music.toString()}));
        File report = AbstractReport.getInstance().getFile();
        // The run writes a new report folder, not the one made in setup.
        assertNotEquals(reportName, report.getParentFile().getName());
        String options = Files.readString(new File(report.getParentFile(), report.getName().replace(".html", "_options.html")).toPath());
        // 777 is the overridden width, which the run's options page must show.
        assertTrue(text(options).contains("777"), text(options));
        assertEquals(before, Files.readString(profile.toPath()));
    }
}
