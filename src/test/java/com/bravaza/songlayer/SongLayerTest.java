/*
 * Runs the Hibernate data layer against an H2 database in a class-wide temporary folder. The
 * database is created with its audit tables before the tests, and afterwards the factory is closed
 * and the database deleted. Each test writes in one session and reads back in a fresh one, so
 * values are checked as stored, not as held in memory.
 */
package com.bravaza.songlayer;

import com.bravaza.songlayer.hibernate.Db;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data layer against an H2 database created in a temporary folder.
 */
public class SongLayerTest
{
    @TempDir
    static Path folder;

    @BeforeAll
    static void createDatabase()
    {
        // Folder and name are set first, so the recreate and audit setup act on the database in
        // the temporary folder.
        Db.setDatabaseFolder(folder.toString());
        Db.setDatabaseName("Database");
        HibernateUtil.recreateDatabase();
        HibernateUtil.getInitializedConfigurationAndRebuildAuditTables();
    }

    @AfterAll
    static void deleteDatabase()
    {
        // The factory is closed before deleting, and the checks confirm both that deletion
        // succeeded and that no database remains.
        HibernateUtil.closeFactory();
        assertTrue(Db.deleteDatabase());
        assertFalse(Db.isDatabaseExists());
    }

    /**
     * Commits a SongFile with the artist Ann in its own transaction, and the returned object
     * carries the record number given on save.
     */
    private static SongFile saveNewSongFile(String filename)
    {
        Session session = HibernateUtil.beginTransaction();
        SongFile songFile = new SongFile(filename);
        songFile.addField(SongFieldKey.ARTIST, "Ann");
        session.save(songFile);
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);
        return songFile;
    }

    @Test
    void fieldsKeepEachValueAndAreStoredUnchanged()
    {
        Song song = new Song();
        // The song takes the saved file's record number, which later loads it back.
        song.setRecNo(saveNewSongFile("/music/one.mp3").getRecNo());
        song.setFilename("/music/one.mp3");
        song.addField(SongFieldKey.ARTIST, "Ann");
        song.addField(SongFieldKey.ARTIST, "Bob=1:2");
        // A null character inside one set value splits it into two values, Cy and Di.
        song.setField(SongFieldKey.COMPOSER, "Cy\0Di");
        song.setField(SongFieldKey.TRACK, "x");
        song.setField(SongFieldKey.LYRICS, "line\nline");
        // Setting the empty string clears the field, so TRACK has no value and no integer.
        song.setField(SongFieldKey.TRACK, "");

        assertEquals("Ann", song.getArtist());
        assertEquals("Ann; Bob=1:2", song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey.ARTIST));
        assertEquals(Arrays.asList("Cy", "Di"), song.getFieldValues(SongFieldKey.COMPOSER));
        assertFalse(song.isFieldHasValue(SongFieldKey.TRACK));
        assertNull(song.getFieldValueAsInt(SongFieldKey.TRACK));
        assertEquals("/music/one.mp3", song.getFieldValue(SongFieldKey.FILENAME));

        Session session = HibernateUtil.beginTransaction();
        session.save(song);
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);

        session = HibernateUtil.getSession();
        Song loaded = session.get(Song.class, song.getRecNo());
        // Read back, the two artists are joined by a null character, the = and : of Bob=1:2
        // survive, the composers are joined by three semicolons and the lyrics keep their newline.
        assertEquals("Ann\0Bob=1:2", loaded.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ARTIST));
        assertEquals("Cy;;;Di", loaded.getFieldValueTripleSemiColonSeparatedOrEmptyString(SongFieldKey.COMPOSER));
        assertEquals("line\nline", loaded.getFieldValue(SongFieldKey.LYRICS));
        HibernateUtil.closeSession(session);
    }

    @Test
    void firstRevisionOfFileIsTheFileAsFirstLoaded()
    {
        SongFile songFile = saveNewSongFile("/music/two.mp3");
        Session session = HibernateUtil.beginTransaction();
        // The loaded file is changed without an explicit save, and the commit writes the change as
        // a second audit revision.
        SongFile current = session.get(SongFile.class, songFile.getRecNo());
        current.setField(SongFieldKey.ARTIST, "Cat");
        List<CoverArtFile> coverArts = new ArrayList<>();
        current.setCoverArts(coverArts);
        CoverArtFile coverArt = new CoverArtFile();
        coverArt.setDataKey("key");
        coverArts.add(coverArt);
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);

        session = HibernateUtil.getSession();
        AuditReader reader = AuditReaderFactory.get(session);
        List<Number> revisions = reader.getRevisions(SongFile.class, songFile.getRecNo());
        // The two revisions are the first save and the change, so the first revision still holds
        // Ann and no cover art while the current row holds the key.
        assertEquals(2, revisions.size());
        SongFile first = reader.find(SongFile.class, songFile.getRecNo(), revisions.get(0));
        assertEquals("Ann", first.getArtist());
        assertTrue(first.getCoverArts().isEmpty());
        assertEquals("key", session.get(SongFile.class, songFile.getRecNo()).getCoverArts().get(0).getDataKey());
        HibernateUtil.closeSession(session);
    }

    @Test
    void changesAndDiffsAreReadBackByTheGivenQueries() throws Exception
    {
        Session session = HibernateUtil.beginTransaction();
        // Three change rows are saved for report 3, two of them for record 7, so the distinct
        // query finds two record numbers.
        for (int recNo : new int[]{7, 7, 8})
        {
            SongChanges changes = new SongChanges();
            changes.setReportId(3);
            changes.setRecNo(recNo);
            session.save(changes);
        }
        SongDiff diff = new SongDiff();
        diff.setRecNo(7);
        diff.setDiff(new byte[]{1, 2, 3});
        session.save(diff);
        session.getTransaction().commit();
        HibernateUtil.closeSession(session);

        session = HibernateUtil.getSession();
        List<?> recNos = session.createQuery("select distinct recNo from SongChanges where reportId=:reportId")
                .setParameter("reportId", 3).list();
        assertEquals(2, recNos.size());
        HibernateUtil.closeSession(session);

        try (Connection connection = HibernateUtil.getSqlSession())
        {
            // Plain JDBC binds an Integer array to ANY, so ids 7 and 9 match only the diff saved
            // for 7, giving exactly one row.
            PreparedStatement ps = connection.prepareStatement("select * from SongDiff where recNo = ANY(?)");
            ps.setObject(1, new Integer[]{7, 9});
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertArrayEquals(new byte[]{1, 2, 3}, rs.getBytes("diff"));
            assertFalse(rs.next());
        }
        // Checked after the try block has closed the connection, so every session and connection
        // of the test must have been released.
        assertEquals(0, HibernateUtil.getOpenConnectionCount());
    }
}
