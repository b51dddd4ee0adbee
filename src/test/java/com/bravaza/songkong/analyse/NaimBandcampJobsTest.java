package com.bravaza.songkong.analyse;

import com.bravaza.songkong.cmdline.CmdLineDecoder;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongPreview;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;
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
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Naim import and Bandcamp under the Lite licence, so both preview: the files stay as they were and the changes
 * are recorded as previews. Bandcamp runs through its web route on an album whose tags give its Bandcamp address;
 * Naim import runs last, through its command-line flag, which closes the database and caches when it ends.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class NaimBandcampJobsTest
{
    private static final String LARKSPUR = "audio/The Larkspur Wires - Signal Over Saltmarsh";

    private static final String ALBUM_URL = "https://thelarkspurwires.bandcamp.com/album/signal-over-saltmarsh";

    @Test
    @Order(1)
    public void bandcampPreviewsTheAlbumItsTagsPointTo(@TempDir Path dir) throws Exception
    {
        Path album = copy(LARKSPUR, dir);
        tagAll(album, true);
        bandcamp(album);

        SongPreview preview = preview(album.resolve("04.mp3"));
        assertEquals("Signal Over Saltmarsh", preview.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
        assertEquals("2019-05-17", preview.getFieldValueOrEmptyString(SongFieldKey.YEAR));
        assertEquals("04", preview.getFieldValueOrEmptyString(SongFieldKey.TRACK));
        assertEquals("", tag(album.resolve("04.mp3")).getFirst(FieldKey.ALBUM), "preview only");
    }

    @Test
    @Order(2)
    public void bandcampRejectsTheAlbumWhenTheTracksScoreTooLow(@TempDir Path dir) throws Exception
    {
        Path album = copy(LARKSPUR, dir);
        tagAll(album, false);
        bandcamp(album);

        SongPreview preview = preview(album.resolve("04.mp3"));
        assertTrue(preview == null || preview.getFieldValueOrEmptyString(SongFieldKey.YEAR).isEmpty());
    }

    @Test
    @Order(3)
    public void naimImportFlagPreviewsTheUserEditedTitles(@TempDir Path dir) throws Exception
    {
        ProgramStart.behindLicenceCheck();
        Path album = copy("audio/Halvorsen Quartet - Kastner String Quartet No 2", dir);
        assertNull(ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-n", album.toString()})));

        SongPreview preview = preview(album.resolve("01.flac"));
        assertEquals("String Quartet No. 2: I. Allegro moderato",
                preview.getFieldValueOrEmptyString(SongFieldKey.TITLE));
        assertEquals("MLC 2231", preview.getFieldValueOrEmptyString(SongFieldKey.CATALOG_NO));
        assertEquals("Adagio cantabile", tag(album.resolve("01.flac")).getFirst(FieldKey.TITLE), "preview only");
    }

    /**
     * Puts the album's Bandcamp address in every song, and if asked the titles 03 and 04 lack.
     */
    private static void tagAll(Path album, boolean isTitles) throws Exception
    {
        for (String name : List.of("01 Lantern Street.mp3", "02 Copper Tide.mp3", "03 Untitled.mp3", "04.mp3"))
        {
            AudioFile file = AudioFileIO.read(album.resolve(name).toFile());
            Tag tag = file.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.URL_BANDCAMP_RELEASE_SITE, ALBUM_URL);
            if (isTitles && name.startsWith("03"))
            {
                tag.setField(FieldKey.TITLE, "Northbound Static");
            }
            else if (isTitles && name.startsWith("04"))
            {
                tag.setField(FieldKey.TITLE, "Saltmarsh");
            }
            file.commit();
        }
    }

    /**
     * Runs Bandcamp on the folder from the start page, as its Start button does, and waits until it is done.
     */
    private static void bandcamp(Path album) throws Exception
    {
        ProgramStart.remote();
        ProgramStart.post("/start.task",
                "bandcamp=1&folder=" + URLEncoder.encode(album.toString(), StandardCharsets.UTF_8));
        HistoryJobsTest.runTask("/bandcamp.gonow", "profile=songkong_bandcamp.properties");
    }

    /**
     * @return the recorded preview of the file, or null if it has none
     */
    private static SongPreview preview(Path file)
    {
        Session session = HibernateUtil.getSession();
        try
        {
            return (SongPreview) session.createQuery("from SongPreview where filename=:filename")
                    .setParameter("filename", file.toString()).uniqueResult();
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    private static Tag tag(Path file) throws Exception
    {
        return AudioFileIO.read(file.toFile()).getTag();
    }

    /**
     * Copies a sample album of the catalogue into the folder.
     */
    private static Path copy(String album, Path dir) throws Exception
    {
        Path source = new File(System.getProperty("songkong.catalogue", "stubs/catalogue")).toPath().resolve(album);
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
