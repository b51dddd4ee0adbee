/*
 * Drives each rule job end to end over HTTP against a single remote-mode server, then checks the
 * job's count and its report text. Each test copies sample tracks into its own temporary folder,
 * may retag them with jaudiotagger so that they need the change, and hands the folder, the job's
 * routes, profile and form options to runTask. runTask walks the start page, the profile page and
 * the options page in that order, then polls progress until the summary route comes back. It then
 * flattens every HTML page in the report folder into one line of plain text for the assertions to
 * search. All the tests share the server and the AbstractReport instance.
 */
package com.bravaza.songkong.analyse;

import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.analyse.multiselectoption.FindAndReplaceMatchAs;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import org.apache.commons.io.FileUtils;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The jobs that change files by rule, each run from the web start page of remote mode as a user
 * runs it, over a copy of the sample albums made to need its change. The licence is the Lite one
 * the program gives itself, so every job runs in preview and its report says what would change.
 */
public class RuleJobsTest
{
    /**
     * Read from the songkong.catalogue system property, falling back to a path relative to the
     * working directory, so a run from another directory must set the property.
     */
    private static final File CATALOGUE = new File(System.getProperty("songkong.catalogue", "stubs/catalogue"));

    /** The classical sample album, fully tagged */
    static final File QUARTET = new File(CATALOGUE, "audio/Halvorsen Quartet - Kastner String Quartet No 2");

    /** The untagged track of the other sample album */
    static final File UNTAGGED_MP3 = new File(CATALOGUE, "audio/The Larkspur Wires - Signal Over Saltmarsh/04.mp3");

    @BeforeAll
    public static void startRemote() throws Exception
    {
        // ProgramStart.remote is synchronized and returns early once the server answers, so this
        // class and any other that calls it share one server and one data folder for the whole
        // JVM.
        ProgramStart.remote();
    }

    @Test
    public void renameFilesByJavascriptMask(@TempDir Path music) throws Exception
    {
        // copyDirectory puts the album's files directly in the temp folder as 01.flac, 02.flac and
        // so on, with no album subfolder, so the rename report starts from music/01.flac.
        FileUtils.copyDirectory(QUARTET, music.toFile());
        // A mask name followed by an empty expression must be refused with the blank-mask message,
        // prefixed by "error:".
        String blank = ProgramStart.post("/preferences.add_rename_mask", "Blank:").body();
        assertEquals("error:" + InfoMessage.MSG_MASK_CANNOT_BE_BLANK.getMsg(), blank);
        String mask = "Artist/UPPER TITLE";
        assertEquals("ok", ProgramStart.post("/preferences.add_rename_mask",
                mask + ":ifnotempty(artist,'/') + toUpperCase(title)").body());
        // The example route applies the saved mask to a sample song. For the artist "The Larkspur
        // Wires" and the title "Lantern Street", ifnotempty adds "/" after the non-empty artist
        // and the title is upper-cased, giving "The Larkspur Wires/LANTERN STREET".
        assertEquals("ok:<ol><li>The Larkspur Wires/LANTERN STREET</li></ol>",
                ProgramStart.post("/renamefiles.example_mask", mask).body());

        // Both the normal mask and the compilation mask are set to the same name, and the counter
        // must reach 3, one for each renamed file of the copied quartet.
        String report = runTask("renamefiles", "renamefiles", music, "songkong_renamefiles.properties",
                Counters::getFileRenamed, 3, "renameFiles", "3", "renameMask", mask, "compilationMask", mask,
                "moveFolderContents", "2", "maxFilePath", "259", "windowsLimitPath", "1", "moveFolder", "",
                "moveUnmatchedFolder", "");
        assertTrue(report.contains(music + "/Halvorsen Quartet/ADAGIO CANTABILE.flac Renamed from " + music + "/01.flac"),
                report);
        // The original name is still on disk, which shows the renames above were only reported.
        assertTrue(new File(music.toFile(), "01.flac").isFile(), "preview renames nothing");
    }

    @Test
    public void deleteDuplicatesKeepsBetterCopy(@TempDir Path music) throws Exception
    {
        File a = music.resolve("a").toFile();
        FileUtils.copyDirectory(QUARTET, a);
        // b/01.flac is a byte copy of a/01.flac, so it matches on artist and title with the first
        // pair.
        FileUtils.copyFile(new File(a, "01.flac"), music.resolve("b/01.flac").toFile());
        // the same song as the MP3 sample, its title in other capitals
        File flac = music.resolve("b/lantern.flac").toFile();
        FileUtils.copyFile(new File(a, "03.flac"), flac);
        // 03.flac is retagged so that its artist and title match the MP3 copied into c/ on the
        // next line, apart from the capitals of the title.
        retag(flac, FieldKey.ARTIST, "The Larkspur Wires", FieldKey.TITLE, "LANTERN STREET");
        FileUtils.copyFileToDirectory(new File(UNTAGGED_MP3.getParentFile(), "01 Lantern Street.mp3"),
                music.resolve("c").toFile());

        // The form carries the enum's ordinal, so reordering Duplicateif changes what this test
        // sends. The count of 2 is one deletion for each duplicate pair.
        String report = runTask("deletedups", "deleteduplicates", music, "songkong_deleteduplicates.properties",
                Counters::getDeleteDuplicates, 2, "duplicateIf", String.valueOf(Duplicateif.DUPLICATE_ARTIST_TITLE.ordinal()),
                "duplicateAction", "0");
        // Of two identical copies, the one under a/ is kept.
        assertTrue(report.contains("Keep " + a + "/01.flac Delete " + music + "/b/01.flac"), report);
        // The FLAC is kept over the MP3 copy of the same song.
        assertTrue(report.contains("Keep " + flac + " Delete " + music + "/c/01 Lantern Street.mp3"), report);
        assertTrue(new File(music.toFile(), "b/01.flac").isFile(), "preview deletes nothing");
    }

    @Test
    public void metaGraterRemovesFieldAndArtwork(@TempDir Path music) throws Exception
    {
        File song = music.resolve("01.flac").toFile();
        FileUtils.copyFile(new File(QUARTET, "01.flac"), song);
        // Gives the copy a front-cover picture so there is artwork for the job to remove. Picture
        // type 3 is the front-cover type of the ID3 and FLAC picture standards, and commit writes
        // the tag back to the file.
        AudioFile af = AudioFileIO.read(song);
        Artwork front = ArtworkFactory.getNew();
        front.setBinaryData(Files.readAllBytes(new File(CATALOGUE, "images/kastner-string-quartet-no-2.png").toPath()));
        front.setMimeType("image/png");
        front.setPictureType(3);
        af.getTag().addField(front);
        af.commit();

        // The hidden field lists end with a comma, as in each form here, and one file must be
        // saved.
        String report = runTask("metagrater", "metagrater", music, "songkong_metagrater.properties",
                Counters::getFileSaved, 1, "fieldsDeleteHidden", "COMPOSER,", "fieldsArtworkDeleteHidden",
                "FRONT_COVER,");
        assertTrue(report.contains("Deleted Original value Composer Aurelio Kastner Cover art - Front cover"), report);
    }

    @Test
    public void autoEditCapitalisesAndTrimsChosenFields(@TempDir Path music) throws Exception
    {
        // The filter keeps names that sort before "03": "02.flac" passes because '2' < '3', while
        // "03.flac" sorts after "03" because it is longer with the same start, so only 01.flac and
        // 02.flac are copied.
        FileUtils.copyDirectory(QUARTET, music.toFile(), f -> f.getName().compareTo("03") < 0);
        // Mixed capitals give the capitaliser something to change on the first file.
        retag(music.resolve("01.flac").toFile(), FieldKey.TITLE, "adagio CANTABILE");
        // only trimming changes this one
        retag(music.resolve("02.flac").toFile(), FieldKey.TITLE, "Allegro Moderato",
                FieldKey.ALBUM, "Kastner: String Quartet No. 2  ");

        // Each of the two files is saved for a different option: 01.flac because its TITLE is
        // capitalised, and 02.flac because its ALBUM loses its two trailing spaces under trim-end.
        // Find and replace is sent with empty values and without its isFindAndReplace flag.
        String report = runTask("autoedit", "autoedit", music, "songkong_autoedit.properties",
                Counters::getFileSaved, 2, "isCapitalizer", "on", "fieldsCapitalizerHidden", "TITLE,", "capitalizer", "0",
                "capitalizerLowercaseHidden", "", "capitalizerUppercaseHidden", "", "capitalizerKeepHidden", "",
                "fieldsFindAndReplaceHidden", "", "find", "", "replace", "", "findAndReplaceMatchAs", "0",
                "isTrim", "on", "fieldsTrimHidden", "ALBUM,", "isTrimEnd", "on");
        // After flattening, the report row reads as field name, old value, new value.
        assertTrue(report.contains("Title adagio CANTABILE Adagio Cantabile"), report);
    }

    @Test
    public void autoEditFindAndReplaceTakesTextAsWritten(@TempDir Path music) throws Exception
    {
        File song = music.resolve("01.flac").toFile();
        FileUtils.copyFile(new File(QUARTET, "01.flac"), song);
        retag(song, FieldKey.TITLE, "Adagio für Kesha");

        // ignoring case holds for letters beyond ASCII, and a $ in the new text is only a $
        String report = runTask("autoedit", "autoedit", music, "songkong_autoedit.properties",
                Counters::getFileSaved, 1, "fieldsCapitalizerHidden", "", "capitalizer", "0",
                "capitalizerLowercaseHidden", "", "capitalizerUppercaseHidden", "", "capitalizerKeepHidden", "",
                "isFindAndReplace", "on", "fieldsFindAndReplaceHidden", "TITLE,", "find", "FÜR KESHA",
                "replace", "für Ke$ha", "findAndReplaceMatchAs", String.valueOf(FindAndReplaceMatchAs.CONTAINS.ordinal()),
                "fieldsTrimHidden", "");
        // With CONTAINS, "FÜR KESHA" matches "für Kesha" ignoring case, and the replacement leaves
        // "Adagio für Ke$ha". Because runTask only unescapes &#x27; and &amp;, the ü still appears
        // as &uuml; in the flattened text.
        assertTrue(report.contains("Title Adagio f&uuml;r Kesha Adagio f&uuml;r Ke$ha"), report);
    }

    @Test
    public void scripterRunsScript(@TempDir Path music) throws Exception
    {
        File song = music.resolve("01.flac").toFile();
        FileUtils.copyFile(new File(QUARTET, "01.flac"), song);
        // A zero-padded disc number gives the script something to change: unpad turns "01" into
        // "1".
        retag(song, FieldKey.DISC_NO, "01");

        String report = runTask("scripter", "scripter", music, "songkong_scripter.properties",
                Counters::getFileSaved, 1, "overallScript", "discno=unpad(discno);");
        assertTrue(report.contains("Original value New value Disc number 01 1"), report);
    }

    @Test
    public void fixCharsetEncodingRepairsTitle(@TempDir Path music) throws Exception
    {
        // The title bytes are in windows-1251 while the frame declares ISO-8859-1, so only a
        // charset override reads them back as written.
        writeMisencodedMp3(music.resolve("04.mp3").toFile(), "Песня о море", Charset.forName("windows-1251"));

        // The start parameter and the route differ for this job: fixcharsetencoding selects it on
        // the start page, while fixencoding names its pages.
        String report = runTask("fixcharsetencoding", "fixencoding", music, "songkong_incorrectencoding.properties",
                Counters::getFileSaved, 1, "charset", String.valueOf(RuleJobsRulesTest.charsetOption("windows-1251")),
                "isOverrideCharsetForId3", "on", "fieldsFixCharsetHidden", "TITLE,");
        // The report shows the title decoded in the chosen charset.
        assertTrue(report.contains("Title Песня о море"), report);
    }

    /**
     * Runs a task as the start page, the profile page and the options page do, waits for it to
     * finish, checks what it counted and opens its summary.
     *
     * @return the text of the task's report
     */
    private static String runTask(String startParam, String route, Path folder, String profile,
                                  Supplier<Counter> counter, int count, String... options)
            throws Exception
    {
        // The start page answers a valid choice of folder and task with a 302 redirect.
        assertEquals(302, ProgramStart.get("/start.task?folder=" + enc(folder.toString()) + "&" + startParam + "=on")
                .statusCode());
        // Posting to the go route selects the profile whose options the next form then overrides.
        assertEquals(200, ProgramStart.post("/" + route + ".go", "profile=" + profile).statusCode());
        // Options come as name and value pairs, so their count must be even, or options[i + 1]
        // runs past the end. Only the values are URL-encoded, so the names must already be safe in
        // a form body.
        StringBuilder form = new StringBuilder("start=Start");
        for (int i = 0; i < options.length; i += 2)
        {
            form.append('&').append(options[i]).append('=').append(enc(options[i + 1]));
        }
        // start=Start is the button field, and the fix route answers a run it has started with a
        // 302.
        assertEquals(302, ProgramStart.post("/" + route + ".fix", form.toString()).statusCode());
        String progress = "";
        // Polls at most 240 times, 250 ms apart, so it waits about 60 seconds before giving up. It
        // stops early once the progress route names a summary page.
        for (int i = 0; i < 240 && !progress.endsWith(".summary"); i++)
        {
            Thread.sleep(250);
            progress = ProgramStart.get("/" + route + ".update_progress").body();
        }
        // On a timeout, this fails and shows the last progress answer.
        assertEquals("/" + route + ".summary", progress);
        // The supplier is read only now, after the run, so it sees the final count of the job.
        assertEquals(count, counter.get().getCount());
        StringBuilder text = new StringBuilder();
        // Reads every .html page in the folder of the current report and joins them in the order
        // listFiles returns them.
        for (File page : AbstractReport.getInstance().getFile().getParentFile().listFiles((d, n) -> n.endsWith(".html")))
        {
            text.append(FileUtils.readFileToString(page, StandardCharsets.UTF_8));
        }
        // The summary page must link to the report file that has just been read.
        assertTrue(ProgramStart.get("/" + route + ".summary").body().contains(AbstractReport.getInstance().getFile().getName()));
        // Script blocks are removed first, with a non-greedy match across lines, so that their
        // code does not end up in the text. Tags then become spaces, two entities are unescaped,
        // and runs of whitespace collapse to one space, so that a table row reads, for example,
        // "Title adagio CANTABILE Adagio Cantabile".
        return text.toString().replaceAll("(?s)<script.*?</script>", " ").replaceAll("<[^>]+>", " ")
                .replace("&#x27;", "'").replace("&amp;", "&").replaceAll("\\s+", " ");
    }

    private static String enc(String value)
    {
        // Form encoding in UTF-8: a space becomes '+', and characters such as '/', 'ü' and '$'
        // become percent escapes.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Sets fields of the file's tag, in pairs of key and value.
     */
    static void retag(File file, Object... keysAndValues) throws Exception
    {
        // Keys must be FieldKey and values String, in alternating order, or the casts throw. The
        // file's tag must already exist, because getTag() is used as returned.
        AudioFile af = AudioFileIO.read(file);
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            af.getTag().setField((FieldKey) keysAndValues[i], (String) keysAndValues[i + 1]);
        }
        // One commit writes all the fields set above back to the file.
        af.commit();
    }

    /**
     * Writes the untagged sample MP3 with an ID3v2.3 tag whose title frame says it holds ISO-8859-1
     * but holds the title in another charset, as taggers of old did.
     */
    static void writeMisencodedMp3(File target, String title, Charset charset) throws Exception
    {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", title.getBytes(charset));
        frame(frames, "TPE1", "The Larkspur Wires".getBytes(StandardCharsets.ISO_8859_1));
        int size = frames.size();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // A 10-byte ID3v2.3 header: "ID3", version 3.0, no flags, then the size of the frames as
        // four 7-bit syncsafe bytes. For the title used in this class, the frames total
        // (10+13)+(10+19) = 52, giving the bytes 0, 0, 0, 52. The header itself is not counted.
        file.write(new byte[]{'I', 'D', '3', 3, 0, 0,
                (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        frames.writeTo(file);
        // The audio of the untagged sample follows straight after the new tag.
        file.write(Files.readAllBytes(UNTAGGED_MP3.toPath()));
        Files.write(target.toPath(), file.toByteArray());
    }

    private static void frame(ByteArrayOutputStream out, String id, byte[] text) throws Exception
    {
        // The frame size counts the text and one encoding byte. A 12-byte title gives 13, and "The
        // Larkspur Wires" gives 19.
        int size = text.length + 1;
        out.write(id.getBytes(StandardCharsets.ISO_8859_1));
        // In v2.3 the frame size is a plain big-endian int, not syncsafe. It is followed by two
        // zero flag bytes and a zero encoding byte, which declares ISO-8859-1 whatever charset the
        // text bytes are in.
        out.write(new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0});
        out.write(text);
    }
}
