/*
 * Drives the history jobs end to end on copies of a sample album in JUnit temporary folders,
 * checking file tags with jaudiotagger and records through Hibernate sessions. All tests share one
 * database and the static report state, so runTask judges a posted task finished once the latest
 * report id grows. editSongs scrapes the inputs of the Edit songs page into a form, changes the
 * title of 01.flac and posts it back as a browser would; recNo links a filename on that page to
 * its database record.
 */
package com.bravaza.songkong.analyse;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.ApplyPreviewController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.cmdline.CmdLineDecoder;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.db.SongChangesCache;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs on the song history: Edit songs, Apply preview and Undo changes through the web routes of remote mode, Undo
 * changes also through its command-line flag (last, as the command line closes the database and caches when it ends).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class HistoryJobsTest
{
    /**
     * Sample album under the catalogue folder; its 01.flac starts titled Adagio cantabile and
     * 02.flac Allegro moderato.
     */
    private static final String QUARTET = "audio/Halvorsen Quartet - Kastner String Quartet No 2";

    private static final Pattern INPUT = Pattern.compile("<input[^>]*>");

    @Test
    @Order(1)
    public void editSongsSavesTitleAndArtworkAndRecordsOnlyTheChangedSong(@TempDir Path dir) throws Exception
    {
        Path album = copy(QUARTET, dir);
        String page = editSongs(album, "First edit", true);
        assertTrue(page.contains("Adagio cantabile") && page.contains("Scherzo"), "page lists the folder's songs");

        Tag tag = tag(album.resolve("01.flac"));
        assertEquals("First edit", tag.getFirst(FieldKey.TITLE));
        assertEquals(1, tag.getArtworkList().size());
        // 02.flac keeps its title, as the form posted its loaded values back unchanged.
        assertEquals("Allegro moderato", tag(album.resolve("02.flac")).getFirst(FieldKey.TITLE));
        Session session = HibernateUtil.getSession();
        try
        {
            // The latest report is the save's; exactly one record number, that of 01.flac, must be
            // listed as changed.
            List<Integer> changed = SongChangesCache.findChangedRecnosByReportId(session, latestReportId());
            assertEquals(List.of(recNo(page, "01.flac")), changed);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    @Test
    @Order(2)
    public void applyPreviewSaysLiteThenItsControllerAppliesThePreview(@TempDir Path dir) throws Exception
    {
        Path album = copy(QUARTET, dir);
        ProgramStart.remote();
        ProgramStart.post("/start.task", "naimimport=1&folder=" + encode(album.toString()));
        // Under the Lite licence the task only previews, so the file keeps its title afterwards.
        runTask("/naimimport.gonow", "profile=songkong_naimimport.properties");
        assertEquals("Adagio cantabile", tag(album.resolve("01.flac")).getFirst(FieldKey.TITLE), "preview only");

        // A 302 redirect means the start page took the apply request.
        assertEquals(302, ProgramStart.post("/start.task", "applylastpreview=1").statusCode());
        String page = ProgramStart.get("/applypreview.go").body();
        assertTrue(page.contains(InfoMessage.MSG_APPLY_PREVIEW_LITE.getMsg()), page);
        // With no start input on the page a browser could not submit the job.
        assertFalse(page.contains("name=\"start\""));
        // Posting start by hand is still redirected, yet the tag stays as before.
        assertEquals(302, ProgramStart.post("/applypreview.fix", "start=Start").statusCode());
        assertEquals("Adagio cantabile", tag(album.resolve("01.flac")).getFirst(FieldKey.TITLE), "refused under Lite");

        // what the route runs where the licence allows
        ApplyPreviewDetail.setReportType(ReportCache.getLatestReport().getType());
        // The report type was taken from the latest report; switching Lite off for this profile
        // lets the controller, run here with a null argument, apply that preview.
        ReportCache.setProfileAndSwitchOffLite(new ApplyPreviewDetail());
        new ApplyPreviewController().start(null);
        assertEquals("String Quartet No. 2: I. Allegro moderato",
                tag(album.resolve("01.flac")).getFirst(FieldKey.TITLE));
    }

    @Test
    @Order(3)
    public void undoMovesFolderContentsBackWithTheSongToItsFirstFolder(@TempDir Path dir) throws Exception
    {
        // One song plus a folder image, so undo has both the song and other folder contents to
        // move.
        Path first = Files.createDirectories(dir.resolve("First"));
        Files.copy(catalogue().resolve(QUARTET).resolve("01.flac"), first.resolve("01.flac"));
        Files.copy(catalogue().resolve("images/halvorsen-quartet.png"), first.resolve("folder.png"));
        // No new artwork: the edit only has to give the song a history record and a record number.
        int recNo = recNo(editSongs(first, "First edit", false), "01.flac");
        // as a rename into another folder leaves it
        Path moved = Files.createDirectories(dir.resolve("Moved"));
        Files.move(first.resolve("01.flac"), moved.resolve("01.flac"));
        Files.move(first.resolve("folder.png"), moved.resolve("folder.png"));
        // The record must point at the new path, as after a rename; without the commit,
        // closeSession would roll the change back.
        Session session = HibernateUtil.beginTransaction();
        try
        {
            SongFileCache.getSongFileWithCoverArtFromDatabase(session, recNo).setFilename(moved.resolve("01.flac").toString());
            session.getTransaction().commit();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }

        ProgramStart.post("/start.task", "undochanges=1&folder=" + encode(moved.toString()));
        runTask("/undochanges.gonow", "profile=songkong_undochanges.properties");
        assertTrue(Files.isRegularFile(first.resolve("01.flac")), "song back in its first folder");
        assertTrue(Files.isRegularFile(first.resolve("folder.png")), "folder contents back with it");
    }

    @Test
    @Order(4)
    public void undoFlagRestoresTheFirstRecordedVersionAfterTwoEdits(@TempDir Path dir) throws Exception
    {
        Path album = copy(QUARTET, dir);
        // The first edit adds artwork and the second changes the title again, so the song has two
        // edits over its untouched state.
        editSongs(album, "First edit", true);
        editSongs(album, "Second edit", false);
        assertEquals("Second edit", tag(album.resolve("01.flac")).getFirst(FieldKey.TITLE));

        // -u runs undo on the folder from the command line; exitStatus must give null for this
        // run.
        assertNull(ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-u", album.toString()})));
        Tag tag = tag(album.resolve("01.flac"));
        // Title back to its value before both edits, and no artwork, which only the first edit
        // added.
        assertEquals("Adagio cantabile", tag.getFirst(FieldKey.TITLE));
        assertTrue(tag.getArtworkList().isEmpty());
        Session session = HibernateUtil.getSession();
        try
        {
            String file = album.resolve("01.flac").toString();
            // Looked up by filename, so this checks what the database holds after undo rather than
            // the tag.
            SongFile record = SongFileCache.getSongFileWithCoverArtFromDatabase(session,
                    SongCache.findSongFileRecNoByFilename(session, file));
            assertEquals("Adagio cantabile", record.getFieldValueOrEmptyString(SongFieldKey.TITLE),
                    "record read back from the file");
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Loads the folder into the Edit songs page, sets the title of 01.flac (and the sample cover as its new
     * artwork), and saves the page as the browser would.
     *
     * @return the page as loaded
     */
    private static String editSongs(Path album, String title, boolean isNewArtwork) throws Exception
    {
        ProgramStart.remote();
        ProgramStart.post("/start.task", "editsongs=1&folder=" + encode(album.toString()));
        String page = ProgramStart.get("/editsongs.go").body();
        // LinkedHashMap keeps inputs in page order; a repeated name keeps its first position but
        // its last value.
        Map<String, String> form = new LinkedHashMap<>();
        Matcher input = INPUT.matcher(page);
        while (input.find())
        {
            String tag = input.group();
            String name = attribute(tag, "name");
            // A checkbox is posted only when checked, as by a browser: whitespace then checked,
            // followed by space, = or >, matches checked> but not data-checked="1", where a hyphen
            // precedes it.
            boolean isUnchecked = tag.contains("type=\"checkbox\"") && !tag.matches(".*\\schecked[\\s=>].*");
            // Submit buttons are left out; start=Save is added once the fields are set.
            if (name != null && !tag.contains("type=\"submit\"") && !isUnchecked)
            {
                form.put(name, Strings.nullToEmpty(attribute(tag, "value")));
            }
        }
        int recNo = recNo(page, "01.flac");
        // Title fields are named after the record number, such as 12_TITLE for record 12.
        form.put(recNo + "_TITLE", title);
        if (isNewArtwork)
        {
            byte[] png = Files.readAllBytes(catalogue().resolve("images/kastner-string-quartet-no-2.png"));
            // The cover is sent as a data URL; the reply is JSON whose path member names the
            // stored upload.
            String json = ProgramStart.post("/editsongs.update_artwork",
                    "data:image/png;base64," + Base64.getEncoder().encodeToString(png)).body();
            // Keeps only the path value; a reply without a path member matches nothing, so
            // replaceAll leaves it whole and the whole reply is posted.
            form.put("COVERART" + recNo, json.replaceAll(".*\"path\":\"([^\"]+)\".*", "$1"));
        }
        form.put("start", "Save");
        // Each key and value is form-encoded and joined as name=value&name=value.
        runTask("/editsongs.fix", form.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue())).collect(Collectors.joining("&")));
        return page;
    }

    /**
     * Posts the form that starts a task and waits until the task has made its report and completed.
     */
    static void runTask(String path, String form) throws Exception
    {
        // Report id before posting, so a report left by an earlier test does not count.
        int before = latestReportId();
        assertEquals(302, ProgramStart.post(path, form).statusCode());
        // Polls every 250 ms for at most 240 rounds, about a minute, until a newer report exists
        // and the remote run is flagged completed; the assert below needs only the newer report.
        for (int i = 0; i < 240 && !(latestReportId() > before && AbstractModifySongsController.isRemoteCompleted); i++)
        {
            Thread.sleep(250);
        }
        assertTrue(latestReportId() > before, "task ran");
    }

    static int latestReportId()
    {
        Report report = ReportCache.getLatestReport();
        // No report gives 0, so any first report counts as newer.
        return report == null ? 0 : report.getReportId();
    }

    private static int recNo(String page, String filename)
    {
        // Finds the input named like 12_FILENAME, name before value, whose value ends in a slash
        // and the file name, and returns 12.
        Matcher m = Pattern.compile("name=\"(\\d+)_FILENAME\"[^>]*value=\"[^\"]*/" + Pattern.quote(filename) + "\"")
                .matcher(page);
        assertTrue(m.find(), filename + " on the page");
        return Integer.parseInt(m.group(1));
    }

    private static String attribute(String tag, String name)
    {
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
        // &amp; is undone last, so a stored &amp;lt; becomes &lt; and not <.
        return m.find() ? m.group(1).replace("&#x27;", "'").replace("&quot;", "\"").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&") : null;
    }

    private static String encode(String value)
    {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static Tag tag(Path file) throws Exception
    {
        return AudioFileIO.read(file.toFile()).getTag();
    }

    private static Path catalogue()
    {
        // The songkong.catalogue property, else stubs/catalogue relative to the working folder.
        return new File(System.getProperty("songkong.catalogue", "stubs/catalogue")).toPath();
    }

    /**
     * Copies a sample album of the catalogue into the folder.
     */
    private static Path copy(String album, Path dir) throws Exception
    {
        Path source = catalogue().resolve(album);
        // The copy takes the album folder's name, directly under the temporary folder; only its
        // top-level entries are copied.
        Path target = dir.resolve(source.getFileName().toString());
        Files.createDirectories(target);
        try (var files = Files.list(source))
        {
            for (Path file : files.collect(Collectors.toList()))
            {
                Files.copy(file, target.resolve(file.getFileName().toString()));
            }
        }
        return target;
    }
}
