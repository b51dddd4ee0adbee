/*
 * Creates the database through the command line once the shared set-up has run, then loads a
 * sample MP3 into an AudioFileWrapper and passes it through SongFileCache and then SongCache,
 * committing in a single transaction. A second transaction reads the song back by its record
 * number, checks the title and file name taken from the tag, changes the title and commits. A
 * final lookup, without a caller's session, must return the changed title, which shows that the
 * update reached the database.
 */
package com.bravaza.songkong.db;

import com.bravaza.songkong.analyse.save.TagCreator;
import com.bravaza.songkong.cmdline.CmdCreateDatabase;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.fileloader.worker.AudioFileWrapper;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.Db;
import com.bravaza.songlayer.hibernate.HibernateUtil;
import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFileIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The database that the command line creates keeps a song that is loaded from its file, changed and
 * saved through the program's own caches.
 */
public class DatabaseTest
{
    @Test
    public void createdDatabaseKeepsALoadedAndChangedSong(@TempDir Path music) throws Exception
    {
        ProgramStart.behindLicenceCheck();
        new CmdCreateDatabase().start();
        assertTrue(Db.isDatabaseExists());

        // The sample is copied under a new name, so the stored file name must be the copy's
        // absolute path, not the catalogue's.
        File mp3 = Files.copy(Path.of(System.getProperty("songkong.catalogue"), "audio",
                "The Larkspur Wires - Signal Over Saltmarsh", "01 Lantern Street.mp3"), music.resolve("01.mp3")).toFile();
        AudioFileWrapper afw = new AudioFileWrapper();
        afw.setFile(mp3);
        afw.setAf(AudioFileIO.read(mp3));
        // The wrapper needs the file, the read audio file and a tag, which getOrCreateTag supplies
        // when the file has none.
        afw.setTag(TagCreator.getOrCreateTag(afw.getAf()));

        Session session = HibernateUtil.beginTransaction();
        // The song files are keyed by their absolute path and loaded together with the cover
        // images found for the same wrapper. The list they return feeds SongCache in the same
        // session.
        List<SongFile> loaded = SongFileCache.updateSongFilesFromFiles(session, Map.of(new SongFile(mp3.getAbsolutePath()), afw),
                ImageCache.getCreateCoverImagesForTheseFiles(List.of(afw)), "", "", 1);
        List<Song> songs = SongCache.updateSongsFromSongFiles(session, loaded);
        SessionUtil.commitAndClose(session);
        // The record number is read after the commit, and the later lookups go by it.
        Integer recNo = songs.get(0).getRecNo();

        session = HibernateUtil.beginTransaction();
        Song song = SongCache.getSongFromDatabase(session, recNo);
        assertEquals("Lantern Street", song.getTitle());
        assertEquals(mp3.getAbsolutePath(), song.getFilename());
        song.setTitle("Lantern Street (Live)");
        session.update(song);
        SessionUtil.commitAndClose(session);

        // This overload takes no session from the test, so the read happens outside the two
        // transactions above.
        assertEquals("Lantern Street (Live)", SongCache.getSongFromDatabase(recNo).getTitle());
    }
}
