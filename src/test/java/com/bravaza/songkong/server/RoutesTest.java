/*
 * Drives remote mode's web pages over HTTP as a browser does, and holds static helpers that
 * ReportsTest and SupportRoutesTest import: form reads the fields of a page's form, body builds an
 * encoded form body with overrides, follow loads a redirect target, nextPage polls a task until it
 * names the next page, and reportOf finds and loads the report linked from a summary. Each test
 * starts a task on the start page, follows the redirects through profile and options pages, waits
 * with nextPage, then checks the summary, report and files. The @BeforeAll copy in music is shared
 * by all tests, and larkspur is one album folder in it; the edit songs test changes a title in
 * that shared copy.
 */
package com.bravaza.songkong.server;

import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.server.page.MetaGraterPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.util.Platform;
import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The web pages in remote mode as a browser drives them: a task chosen on the start page, its
 * profile and options pages, its progress, summary and report, once for each family of task.
 */
public class RoutesTest
{
    /**
     * Static, so one copy of the catalogue audio serves every test of the class.
     */
    @TempDir
    static Path music;

    /**
     * One album folder inside music, for the tasks that run on a single album.
     */
    static Path larkspur;

    @BeforeAll
    public static void start() throws Exception
    {
        // Remote mode must be running before any request in this class.
        ProgramStart.remote();
        FileUtils.copyDirectory(new File(System.getProperty("songkong.catalogue"), "audio"), music.toFile());
        // That album folder must exist in the catalogue audio, or tests using it fail when they
        // read its files.
        larkspur = music.resolve("The Larkspur Wires - Signal Over Saltmarsh");
    }

    /**
     * The fields a browser sends for the form whose action ends with the text: inputs, ticked boxes,
     * the chosen option of each list and text areas, but no submit buttons.
     */
    public static List<String[]> form(String page, String action)
    {
        // First looks for action=" directly followed by the text; if that is absent, for the text
        // followed by a closing quote, so an action with something written before the text still
        // matches.
        int start = page.indexOf("action=\"" + action);
        start = start < 0 ? page.indexOf(action + "\"") : start;
        assertTrue(start >= 0, "no form " + action);
        // The form runs from its action to the next </form>; with no closing tag indexOf gives -1
        // and substring throws.
        String form = page.substring(start, page.indexOf("</form>", start));
        List<String[]> fields = new ArrayList<>();
        // Group 1 is the tag name, group 2 its attributes and group 3 what lies up to the matching
        // closing tag through the backreference \1; that part is optional because an input has no
        // closing tag, and DOTALL lets a text area span lines.
        Matcher m = Pattern.compile("<(input|textarea|select)([^>]*)>(?:(.*?)</\\1>)?", Pattern.DOTALL).matcher(form);
        while (m.find())
        {
            String name = attr(m.group(2), "name");
            String type = attr(m.group(2), "type");
            // Skips what a browser does not send: nameless fields, submit buttons, whose names
            // callers add through body for the button they press, and boxes or radio buttons whose
            // attributes do not contain "checked".
            if (name == null || "submit".equals(type)
                    || (("checkbox".equals(type) || "radio".equals(type)) && !m.group(2).contains("checked")))
            {
                continue;
            }
            String value = attr(m.group(2), "value");
            if (m.group(1).equals("textarea"))
            {
                // A text area's value is its content between the tags, not a value attribute.
                value = m.group(3);
            }
            else if (m.group(1).equals("select"))
            {
                // The first option is kept as the default and any option marked selected replaces
                // it: for A, B selected, C the value goes A, then B, and C leaves B.
                Matcher option = Pattern.compile("<option([^>]*)>").matcher(m.group(3));
                value = null;
                while (option.find())
                {
                    value = value == null || option.group(1).contains("selected") ? attr(option.group(1), "value") : value;
                }
            }
            // A ticked box with no value attribute is sent as "on", as browsers do; any other
            // field without a value is sent empty.
            fields.add(new String[]{name, value == null ? ("checkbox".equals(type) ? "on" : "") : value});
        }
        return fields;
    }

    private static String attr(String attrs, String name)
    {
        // The leading white space keeps "name" from matching inside an attribute such as
        // data-name; only values in double quotes are found.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? unescape(m.group(1)) : null;
    }

    /**
     * @return the text with the entities j2html writes turned back into characters
     */
    public static String unescape(String text)
    {
        // &amp; is replaced last, so "&amp;lt;" ends as "&lt;" and is not turned into "<" as well.
        return text.replace("&#x27;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /**
     * @return the fields and then the name and value pairs given, as a form body
     */
    public static String body(List<String[]> fields, String... more)
    {
        StringBuilder sb = new StringBuilder();
        // A copy, so the caller's field list is left unchanged.
        List<String[]> all = new ArrayList<>(fields);
        // more holds name and value pairs; an odd count throws at more[i + 1].
        for (int i = 0; i < more.length; i += 2)
        {
            final String name = more[i];
            // Removing earlier fields of the same name makes a pair replace a field rather than
            // add a second value, and it then goes at the end.
            all.removeIf(field -> field[0].equals(name));
            all.add(new String[]{more[i], more[i + 1]});
        }
        for (String[] field : all)
        {
            // An ampersand goes before every field but the first; names and values are URL encoded
            // as UTF-8, so spaces become "+".
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(field[0], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(field[1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /**
     * Posts text as the scripts of the pages do, from the page given as the referrer
     */
    public static String postText(String path, String text, String referrer) throws Exception
    {
        // A new client per call; the Referer names the page the post comes from, which
        // SupportRoutesTest sets to the profile or preferences page.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ProgramStart.BASE_URL + path))
                .header("Referer", ProgramStart.BASE_URL + referrer)
                .POST(HttpRequest.BodyPublishers.ofString(text)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Polls the progress of the task as its progress page does, until it answers with the page to go to
     */
    public static String nextPage(String root) throws Exception
    {
        // At most 600 polls 200 ms apart, two minutes; an empty answer or one starting with '<' is
        // progress markup and polling goes on, anything else, such as "/statusreport.summary", is
        // returned.
        for (int i = 0; i < 600; i++)
        {
            String answer = ProgramStart.get(root + ".update_progress").body().trim();
            if (!answer.isEmpty() && answer.charAt(0) != '<')
            {
                return answer;
            }
            Thread.sleep(200);
        }
        // fail always throws; the return only gives the method a value in the compiler's eyes.
        return fail("task did not end: " + root);
    }

    /**
     * @return the page of the location a response redirects to
     */
    public static HttpResponse<String> follow(HttpResponse<String> response) throws Exception
    {
        // The response must be a 302; the body is the message if it is not.
        assertEquals(302, response.statusCode(), response.body());
        // The Location may be a full URL, so BASE_URL is stripped to give ProgramStart.get a path;
        // a missing header throws at get().
        return ProgramStart.get(response.headers().firstValue("Location").get().replace(ProgramStart.BASE_URL, ""));
    }

    /**
     * @return the report page linked from a summary page, checking the report was written for this task
     */
    public static HttpResponse<String> reportOf(String summary, String reportName) throws Exception
    {
        // Group 1 is the relative path of the first report link, such as "Fix songs
        // report00003/Fix songs report00003.html".
        Matcher link = Pattern.compile("href=\"([^\"]+\\.html)\\?init=0\"").matcher(summary);
        assertTrue(link.find(), summary);
        // The path must begin with the report name given, so a report of another kind of task
        // fails here.
        assertTrue(link.group(1).startsWith(reportName), link.group(1));
        // Spaces in report names are encoded for the request.
        HttpResponse<String> report = ProgramStart.get("/" + link.group(1).replace(" ", "%20"));
        assertEquals(200, report.statusCode());
        return report;
    }

    /**
     * Start page, profile, options page with the options saved into the profile, progress, summary, report
     */
    @Test
    public void statusReportSavesItsOptionsIntoTheProfileAndReportsThem() throws Exception
    {
        HttpResponse<String> select = follow(ProgramStart.post("/start.task", body(List.of(), "folder", music.toString(), "statusreport", "Start")));
        String profile = form(select.body(), "/statusreport.go").get(0)[1];
        // The Configure button opens the options page instead of starting the task.
        HttpResponse<String> options = ProgramStart.post("/statusreport.go", body(List.of(), "profile", profile, "configure", "Configure"));
        // The options form is sent back with the width and completeness fields overridden;
        // fieldsCompletenessHidden is what the form sends, while the profile stores
        // fieldsCompleteness.
        HttpResponse<String> progress = follow(ProgramStart.post("/statusreport.fix",
                body(form(options.body(), "/statusreport.fix"), "artworkCompletenessMinWidth", "640", "fieldsCompletenessHidden", "TITLE,ARTIST", "start", "Start")));
        assertEquals(200, progress.statusCode());

        // The profile value is the path of its properties file, so it is read straight from disk.
        String saved = Files.readString(Path.of(profile));
        assertTrue(saved.contains("artworkCompletenessMinWidth=640"), saved);
        assertTrue(saved.contains("fieldsCompleteness=TITLE,ARTIST"), saved);

        assertEquals("/statusreport.summary", nextPage("/statusreport"));
        HttpResponse<String> report = reportOf(ProgramStart.get("/statusreport.summary").body(), "Status report");
        // The report request's path, decoded and taken under the report folder, locates the
        // options page written beside it.
        String options2 = Files.readString(new File(Platform.getPlatformReportFolder(), report.uri().getPath().replace(".html", "_options.html")).toPath());
        assertTrue(options2.contains("640"), options2);
    }

    /**
     * Start now from the profile page, pause, continue; Lite keeps fix songs in preview, so no file changes
     */
    @Test
    public void fixSongsStartedNowPausesContinuesAndOnlyPreviewsUnderLite() throws Exception
    {
        Path song = larkspur.resolve("04.mp3");
        // The bytes before the run, to show afterwards that preview left the file untouched.
        byte[] before = Files.readAllBytes(song);
        HttpResponse<String> select = follow(ProgramStart.post("/start.task", body(List.of(), "folder", larkspur.toString(), "fixsongs", "Start")));
        String profile = form(select.body(), "/fixsongs.go").get(0)[1];
        String options = ProgramStart.post("/fixsongs.go", body(List.of(), "profile", profile, "configure", "Configure")).body();
        // The quote in the script call may be written as &#x27; or as a plain quote, so both are
        // accepted.
        assertTrue(Pattern.compile("restoreDefaults\\((&#x27;|')menu_artist_artwork").matcher(options).find(), "the other artwork tab has its own buttons");
        assertEquals(200, follow(ProgramStart.post("/fixsongs.gonow", body(List.of(), "profile", profile, "start", "Start"))).statusCode());
        assertEquals(200, ProgramStart.get("/fixsongs.pause").statusCode());
        String paused = ProgramStart.get("/fixsongs.update_progress").body();
        // A small album can end before the pause lands, so either a paused progress answer or the
        // summary path passes.
        assertTrue(paused.endsWith(":PAUSED") || paused.equals("/fixsongs.summary"), paused);
        assertEquals(200, ProgramStart.get("/fixsongs.continue").statusCode());

        assertEquals("/fixsongs.summary", nextPage("/fixsongs"));
        String report = reportOf(ProgramStart.get("/fixsongs.summary").body(), "Fix songs report").body();
        assertTrue(report.contains("Preview"), report);
        // Byte for byte the same file as before the run.
        assertArrayEquals(before, Files.readAllBytes(song));
    }

    /**
     * Match one album: the releases found, the details of one, its edit page, the save and its report
     */
    @Test
    public void matchAlbumFindsReleasesThenSavesTheChosenOne() throws Exception
    {
        HttpResponse<String> select = follow(ProgramStart.post("/start.task", body(List.of(), "folder", larkspur.toString(), "matchalbum", "Start")));
        String profile = form(select.body(), "/matchalbum.go").get(0)[1];
        follow(ProgramStart.post("/matchalbum.gonow", body(List.of(), "profile", profile, "start", "Start")));
        // Match album moves on to the releases it found rather than to a summary.
        assertEquals("/matchalbum_find.go", nextPage("/matchalbum"));

        String found = ProgramStart.get("/matchalbum_find.go").body();
        assertTrue(found.contains("Signal Over Saltmarsh"), found);
        assertTrue(ProgramStart.get("/matchalbum_find.get_release_details?release_index=0").body().contains("Signal Over Saltmarsh"));
        // The find form goes back with its default fields, so the release selected by default is
        // the one chosen.
        HttpResponse<String> edit = follow(ProgramStart.post("/matchalbum_find.fix", body(form(found, "/matchalbum_find.fix"), "start", "Next")));
        follow(ProgramStart.post("/matchalbum_edit.fix", body(form(edit.body(), "/matchalbum_edit.fix"), "start", "Save")));

        // After the save the progress names the summary, which must link a match album report.
        String summary = ProgramStart.get(nextPage("/matchalbum_edit")).body();
        reportOf(summary, "Match album report");
        // The summary reached through nextPage and the summary route itself give pages of the same
        // length.
        assertEquals(summary.length(), ProgramStart.get("/matchalbum_edit.summary").body().length());
    }

    /**
     * Edit songs: an edited title is saved and the report lists the song
     */
    @Test
    public void editSongsSavesTheEditedTitle() throws Exception
    {
        HttpResponse<String> edit = follow(ProgramStart.post("/start.task", body(List.of(), "folder", larkspur.toString(), "editsongs", "Start")));
        List<String[]> fields = form(edit.body(), "/editsongs.fix");
        // The edit form names title fields with a _TITLE ending; the one holding "Copper Tide" is
        // picked, and orElseThrow fails the test when none does.
        String titleField = fields.stream().filter(f -> f[0].endsWith("_TITLE") && f[1].equals("Copper Tide")).findFirst().orElseThrow()[0];
        follow(ProgramStart.post("/editsongs.fix", body(fields, titleField, "Copper Tide Edited", "start", "Save")));

        assertEquals("/editsongs.summary", nextPage("/editsongs"));
        String report = reportOf(ProgramStart.get("/editsongs.summary").body(), "Edit songs report").body();
        assertFalse(report.isEmpty());
        // The tag is read from the file with jaudiotagger, so this checks the save reached the
        // shared copy.
        assertEquals("Copper Tide Edited", AudioFileIO.read(larkspur.resolve("02 Copper Tide.mp3").toFile()).getTag().getFirst(FieldKey.TITLE));
    }

    /**
     * The scripting interface: start fix songs on a folder, follow its progress, get its report
     */
    @Test
    public void apiFixSongsStartsReportsProgressAndGivesTheReport() throws Exception
    {
        // The report path before the run, which the new one must differ from.
        String before = ProgramStart.get("/api/fixsongs.report").body();
        assertEquals("0", ProgramStart.get("/api/fixsongs/start?folder=" + URLEncoder.encode(music.toString(), StandardCharsets.UTF_8)).body());
        String progress = "";
        String last = "";
        // Polls at most 1200 times 50 ms, one minute, keeping the last answer that began "0:" and
        // stopping once one was kept and the current answer begins "1:".
        for (int i = 0; i < 1200 && !(last.startsWith("0:") && progress.startsWith("1:")); i++)
        {
            last = progress.startsWith("0:") ? progress : last;
            Thread.sleep(50);
            progress = ProgramStart.get("/api/fixsongs.progress").body();
        }
        // The kept answer has four colon-separated fields, the first 0, the second and fourth
        // either a dash or a number.
        assertTrue(last.matches("0:(-|\\d+):\\d+:(-|7)"), last);
        assertTrue(progress.startsWith("1:"), "not running any more: " + progress);
        String report = ProgramStart.get("/api/fixsongs.report").body();
        // Answers "0:" followed by a report folder and its html file.
        assertTrue(report.matches("0:Fix songs report\\d+/Fix songs report\\d+\\.html"), report);
        assertNotEquals(before, report);
        // substring(2) drops the "0:" before the path is requested.
        assertEquals(200, ProgramStart.get("/" + report.substring(2).replace(" ", "%20")).statusCode());
    }

    /**
     * A report's player plays a song the task loaded into the database, and not a copy of it elsewhere
     */
    @Test
    public void playMusicPlaysOnlyTheLoadedSongs() throws Exception
    {
        // A status report first, so the album's songs are loaded into the database.
        HttpResponse<String> select = follow(ProgramStart.post("/start.task", body(List.of(), "folder", larkspur.toString(), "statusreport", "Start")));
        String profile = form(select.body(), "/statusreport.go").get(0)[1];
        follow(ProgramStart.post("/statusreport.gonow", body(List.of(), "profile", profile, "start", "Start")));
        assertEquals("/statusreport.summary", nextPage("/statusreport"));

        Path song = larkspur.resolve("04.mp3");
        // The player answers with the exact bytes of the loaded song.
        assertArrayEquals(Files.readAllBytes(song), play(song).body());
        Path copy = Files.copy(song, Files.createTempDirectory("other").resolve("04.mp3"));
        // A copy in a folder no task loaded, with the same name, is refused with some status other
        // than 200.
        assertNotEquals(200, play(copy).statusCode());
    }

    private static HttpResponse<byte[]> play(Path file) throws Exception
    {
        // The file path goes as the url parameter, and the answer is kept as raw bytes.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ProgramStart.BASE_URL + "/fixsongs.play_music?url="
                + URLEncoder.encode(file.toString(), StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * A task whose profiles are all gone gets its profile page saying so
     */
    @Test
    public void selectProfileWithoutProfilesSaysTheyAreMissing() throws Exception
    {
        // Every autoedit profile is moved out of the preferences folder so the profile page finds
        // none.
        Path prefs = Platform.getPlatformPreferencesFolder().toPath();
        Path away = Files.createTempDirectory("profiles");
        List<Path> profiles;
        // The directory stream is closed here; toList has already collected the paths.
        try (java.util.stream.Stream<Path> files = Files.list(prefs))
        {
            profiles = files.filter(f -> f.getFileName().toString().startsWith("songkong_autoedit")).toList();
        }
        try
        {
            for (Path profile : profiles)
            {
                Files.move(profile, away.resolve(profile.getFileName()));
            }
            HttpResponse<String> page = ProgramStart.get("/autoedit.select_profile");
            assertEquals(200, page.statusCode());
            assertTrue(page.body().contains(InfoMessage.MSG_PROFILES_MISSING.getMsg()), page.body());
        }
        finally
        {
            for (Path profile : profiles)
            {
                Files.move(away.resolve(profile.getFileName()), profile);
            }
        }
    }

    /**
     * The metagrater options page shows the message it is given
     */
    @Test
    public void metaGraterOptionsPageShowsItsMessage() throws Exception
    {
        assertEquals(200, ProgramStart.get("/metagrater.select_profile").statusCode());
        // The page object is built directly, not through a request, with the message and nulls for
        // its other arguments.
        String page = new MetaGraterPage(List.of(larkspur)).createPage("Folder not found", null, null, null);
        assertTrue(page.contains("Folder not found"));
    }
}
