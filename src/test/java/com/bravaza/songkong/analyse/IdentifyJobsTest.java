/*
 * Runs each identification task through one of the ways the program accepts it (start page routes,
 * the fix songs API, the command line, a watched folder) on copies of the sample albums in a fresh
 * temporary folder per test. Outcomes are read from report HTML pages in the platform report
 * folder, from the static Counters and from the audio files. Progress is polled: summaryWhenDone
 * waits for update_progress to give a path, and apiFixSongs waits for the API progress to stop
 * beginning with 0:. Unannotated tests take JUnit's default order, below Integer.MAX_VALUE, so the
 * command-line test runs after them.
 */
package com.bravaza.songkong.analyse;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.cmdline.CmdLineDecoder;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.matchalbumreport.MatchAlbumReport;
import com.bravaza.songkong.reports.statusreport.StatusReport;
import com.bravaza.songkong.reports.watchsongsreport.WatchSongsReport;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import static com.bravaza.songkong.cmdline.ProgramStart.get;
import static com.bravaza.songkong.cmdline.ProgramStart.post;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs that identify songs, each run as the program joins it (web routes and API of remote mode, command line
 * behind the licence check) under the Lite licence, so in preview, over copies of the sample albums.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class IdentifyJobsTest
{
    /**
     * Read when the class loads; the property must be set, as Paths.get fails on a null first
     * part.
     */
    private static final Path AUDIO = Paths.get(System.getProperty("songkong.catalogue"), "audio");
    private static final String LARKSPUR = "The Larkspur Wires - Signal Over Saltmarsh";
    private static final String HALVORSEN = "Halvorsen Quartet - Kastner String Quartet No 2";
    /**
     * Release IDs the two albums are expected to match, looked for in the reports.
     */
    private static final String LARKSPUR_ID = "4d50f391-7452-4c09-ad44-eb8a054dcb28";
    private static final String HALVORSEN_ID = "f34ab9ec-fd8f-418b-9089-843f715867cf";

    /**
     * JUnit injects a new folder for each test, as each test runs on its own instance.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception
    {
        // as on a server: reports are not opened in a browser
        System.setProperty("java.awt.headless", "true");
        // Remote mode is switched on once for the whole class.
        ProgramStart.remote();
    }

    private static Path copy(String album, Path into) throws IOException
    {
        Path copy = Files.createDirectories(into.resolve(album));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(AUDIO.resolve(album)))
        {
            for (Path file : files)
            {
                Files.copy(file, copy.resolve(file.getFileName()));
            }
        }
        return copy;
    }

    private static String encode(Object value)
    {
        return URLEncoder.encode(value.toString(), StandardCharsets.UTF_8);
    }

    private static String profile(String name)
    {
        // Profiles are files in the platform preferences folder, such as
        // songkong_statusreport.properties.
        return new File(Platform.getPlatformPreferencesFolder(), name).getPath();
    }

    /**
     * @return the report pages whose names hold the part, one after another
     */
    private static String pages(String reportUrl, String part) throws IOException
    {
        Path page = new File(Platform.getPlatformReportFolder(), reportUrl).toPath();
        // Page name without .html plus the part: report.html with _songdetails gives the glob
        // report_songdetails*.html, while an empty part takes every page whose name starts with
        // report.
        String base = page.getFileName().toString().replace(".html", part);
        StringBuilder text = new StringBuilder();
        // Pages join in directory order, which is unspecified, so callers only test whether text
        // is contained.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(page.getParent(), base + "*.html"))
        {
            for (Path file : files)
            {
                text.append(Files.readString(file));
            }
        }
        return text.toString();
    }

    private static String url(AbstractReport report)
    {
        return report.getReport().getUrl();
    }

    /**
     * Starts a task from the web start page with its profile, as the Start button does, and opens its progress page.
     */
    private static void runFromStartPage(String task, Path folder) throws Exception
    {
        // The task is named as an empty parameter, such as statusreport=; 302 is the redirect on
        // to the task page.
        assertEquals(302, get("/start.task?" + task + "=&folder=" + encode(folder)).statusCode());
        post("/" + task + ".gonow", "start=Start&profile=" + encode(profile("songkong_" + task + ".properties")));
        get("/" + task + ".check_progress");
    }

    private static String summaryWhenDone(String task) throws Exception
    {
        // Up to 300 polls 200 ms apart, about a minute; a body beginning with / is the summary
        // page the progress page moves to, and fail throws, so nothing is returned after it.
        for (int i = 0; i < 300; i++)
        {
            String next = get("/" + task + ".update_progress").body();
            if (next.startsWith("/"))
            {
                return next;
            }
            Thread.sleep(200);
        }
        return fail(task + " did not end");
    }

    @Test
    public void statusReportListsSongFieldsAndFilesNotLoaded() throws Exception
    {
        Path album = copy(HALVORSEN, dir);
        // A text file named as mp3 and an empty flac, neither loadable.
        Files.writeString(album.resolve("notes.mp3"), "not audio");
        Files.createFile(album.resolve("04.flac"));
        runFromStartPage("statusreport", dir);
        assertEquals("/statusreport.summary", summaryWhenDone("statusreport"));
        // Done counts the album's three songs, not the two files that failed to load.
        assertEquals(3, Counters.getDone().getCount());
        get("/statusreport.summary");
        String url = url(StatusReport.getInstance());
        assertTrue(pages(url, "").contains("100%"));
        assertTrue(pages(url, "_songdetails").contains("Adagio cantabile"));
        String notLoaded = pages(url, "_notloaded");
        assertTrue(notLoaded.contains("notes.mp3") && notLoaded.contains("04.flac"), notLoaded);
    }

    @Test
    public void fixSongsApiMatchesAlbumsByMetadataAndFingerprintInPreview() throws Exception
    {
        copy(LARKSPUR, dir);
        copy(HALVORSEN, dir);
        // A copy of 04.mp3 is patched in memory and written under Unknown.
        byte[] unknown = Files.readAllBytes(AUDIO.resolve(LARKSPUR).resolve("04.mp3"));
        // frame count of its Info header: about 10 seconds, too short to fingerprint
        ByteBuffer.wrap(unknown).putInt(0x15, 400);
        Files.write(Files.createDirectory(dir.resolve("Unknown")).resolve("track.mp3"), unknown);

        // Null: the run is left to finish.
        apiFixSongs(null);
        // The first two characters of the reply are dropped to leave the report address.
        String url = get("/api/fixsongs.report").body().substring(2);
        String summary = pages(url, "");
        String details = pages(url, "_songdetails");
        assertTrue(details.contains(LARKSPUR_ID) && details.contains(HALVORSEN_ID));
        // 04.mp3 has no tags: its AcoustID comes from its fingerprint
        assertTrue(details.contains("7bf5225a-0e6c-487e-a72b-79b661cb50d5"));
        assertTrue(details.contains("../images/"));
        assertTrue(summary.contains(dir.resolve("Unknown").toString()));
        // Loaded 8: four Larkspur songs, three Halvorsen songs and the Unknown track; 7 matched of
        // 8 is 87.5%, shown as 87%.
        assertEquals(8, Counters.getFileLoaded().getCount());
        assertEquals(7, Counters.getSongMatchedMusicBrainz().getCount());
        assertEquals(7, Counters.getFoundArtwork().getCount());
        assertTrue(summary.contains("Songs processed: 8") && summary.contains("87% of songs have an ID"));
        // Under Lite the run stays in preview, and mismatch returning -1 shows the copied 04.mp3
        // is still byte for byte the catalogue file.
        assertTrue(AbstractModifySongsController.isPreview());
        assertEquals(-1, Files.mismatch(dir.resolve(LARKSPUR).resolve("04.mp3"), AUDIO.resolve(LARKSPUR).resolve("04.mp3")));
    }

    @Test
    public void fixSongsApiRunsAgainAfterCancel() throws Exception
    {
        copy(LARKSPUR, dir);
        // The first run is cancelled as soon as its progress shows; the next run must still
        // process all four songs.
        apiFixSongs("/api/fixsongs.cancel");
        apiFixSongs(null);
        assertEquals(4, Counters.getDone().getCount());
        assertTrue(pages(get("/api/fixsongs.report").body().substring(2), "").contains("Songs processed: 4"));
    }

    /**
     * Starts fix songs on the folder through the API, calls the path (if any) once its progress shows, and waits
     * until it ends.
     */
    private void apiFixSongs(String whenRunning) throws Exception
    {
        assertEquals("0", get("/api/fixsongs/start?folder=" + encode(dir)).body());
        boolean isProgressShown = false;
        // Up to 300 polls 100 ms apart, where a body beginning 0: means running; it returns only
        // after seeing the run and then seeing it stop, so a run that ends before the first poll
        // ends in fail.
        for (int i = 0; i < 300; i++)
        {
            boolean isRunning = get("/api/fixsongs.progress").body().startsWith("0:");
            if (isProgressShown && !isRunning)
            {
                return;
            }
            // whenRunning is called once, on the first poll that finds the task running.
            if (isRunning && !isProgressShown && whenRunning != null)
            {
                get(whenRunning);
            }
            isProgressShown |= isRunning;
            Thread.sleep(100);
        }
        fail("fix songs did not end");
    }

    /**
     * Last: a command line run closes the database and the cache when it ends, as before the program exits.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    public void matchOneAlbumPairsSongsWithReleaseTracks() throws Exception
    {
        Path album = copy(LARKSPUR, dir);
        // -o passes the release ID as an option; exitStatus must give null for this run.
        assertNull(ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-c", "-o", "musicbrainzOrDiscogsId=" + LARKSPUR_ID, album.toString()})));
        Score score = MatchAlbumController.getMatchingReleases().get(0);
        assertEquals(LARKSPUR_ID, score.getRelease().getId());
        Map<String, Integer> positions = new TreeMap<>();
        // Keyed by file name in a TreeMap, so the compare below goes by content whatever order the
        // songs come in.
        score.getMatchedSongsToTrackPositionMap().forEach((Song song, Integer position) -> positions.put(Paths.get(song.getFilename()).getFileName().toString(), position));
        // Positions count from 0, so 04.mp3 pairs with the fourth track.
        assertEquals(Map.of("01 Lantern Street.mp3", 0, "02 Copper Tide.mp3", 1, "03 Untitled.mp3", 2, "04.mp3", 3), positions);
        assertTrue(pages(url(MatchAlbumReport.getInstance()), "_songdetails").contains("Northbound Static"));
    }

    @Test
    public void watchFolderFixesAlbumCopiedInUntilCancelled() throws Exception
    {
        // the user shortens the wait for a copy to settle
        Path profile = Paths.get(profile("songkong_watchsongs.properties"));
        // The profile is rewritten in place; without the exact text checkFilesDelay=5 it stays
        // unchanged.
        Files.writeString(profile, Files.readString(profile).replace("checkFilesDelay=5", "checkFilesDelay=1"));
        runFromStartPage("watchsongs", dir);
        // Gives the watch time to start before the album is copied in.
        Thread.sleep(2000);
        copy(HALVORSEN, dir);
        // Waits up to 300 rounds of 100 ms for the three songs to be saved; the loop ends quietly,
        // leaving a shortfall to the asserts below.
        for (int i = 0; i < 300 && Counters.getFileSaved().getCount() < 3; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(3, Counters.getSongMatchedMusicBrainz().getCount());
        get("/watchsongs.cancel");
        assertEquals("/watchsongs.summary", summaryWhenDone("watchsongs"));
        assertTrue(pages(url(WatchSongsReport.getInstance()), "_songdetails").contains(HALVORSEN_ID));
        get("/watchsongs.summary");
    }

    @Test
    public void addToMusicBrainzSeedsAlbumTracks() throws Exception
    {
        runFromStartPage("addtomusicbrainz", copy(HALVORSEN, dir));
        assertEquals("/addtomusicbrainz.summary", summaryWhenDone("addtomusicbrainz"));
        // Seed files in the report folder have names starting with addrelease; the first is used.
        File[] seeds = Platform.getPlatformReportFolder().listFiles((folder, name) -> name.startsWith("addrelease"));
        var seed = get("/addtomusicbrainz.seed?filename=" + encode(seeds[0].getName()));
        assertEquals(302, seed.statusCode());
        // Only the path of the redirect's Location is fetched through get.
        String page = get(URI.create(seed.headers().firstValue("Location").get()).getPath()).body();
        assertTrue(page.contains("musicbrainz.org/release/add"), page);
        // Hidden form fields carry the album and track names; mediums.0.track.2 is the first
        // medium's third track, counted from 0.
        assertTrue(page.contains("name=\"name\" type=\"hidden\" value=\"Kastner: String Quartet No. 2\""), page);
        assertTrue(page.contains("name=\"mediums.0.track.2.name\" type=\"hidden\" value=\"Scherzo\""), page);
        get("/addtomusicbrainz.summary");
    }
}
