package com.bravaza.songlayer.hibernate;

import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.CoverArtPreview;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.DeleteDuplicates;
import com.bravaza.songlayer.DiscogsReleaseWrapper;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.MatchedToAllMusicGuide;
import com.bravaza.songlayer.MatchedToDiscogs;
import com.bravaza.songlayer.MatchedToMusicBrainz;
import com.bravaza.songlayer.MusicBrainzArtistWrapper;
import com.bravaza.songlayer.MusicBrainzReleaseGroupWrapper;
import com.bravaza.songlayer.MusicBrainzReleaseWrapper;
import com.bravaza.songlayer.Report;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongChanges;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.SongPreview;
import com.bravaza.songlayer.SongProcessed;
import com.bravaza.songlayer.SourceCover;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;

import org.h2.jdbcx.JdbcConnectionPool;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.SharedSessionContract;
import org.hibernate.StatelessSession;
import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.model.relational.Sequence;
import org.hibernate.boot.model.relational.SimpleAuxiliaryDatabaseObject;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.spi.SchemaFilter;
import org.hibernate.tool.schema.spi.SchemaFilterProvider;

/**
 * Opens sessions on the database that {@link Db} points to, through one session factory and one pool of
 * connections, and creates, updates or recreates its tables. Songs and files are audited, so that their
 * earlier versions can be read back.
 */
public class HibernateUtil
{
    private static final Class<?>[] ENTITIES = {Song.class, SongFile.class, SongPreview.class, CoverArt.class,
            CoverArtFile.class, CoverArtPreview.class, CoverImage.class, SourceCover.class, Report.class,
            SongDiff.class, SongChanges.class, SongProcessed.class, DeleteDuplicates.class, MatchedToMusicBrainz.class,
            MatchedToDiscogs.class, MatchedToAllMusicGuide.class, ITunesTrack.class, MusicBrainzArtistWrapper.class,
            MusicBrainzReleaseWrapper.class, MusicBrainzReleaseGroupWrapper.class, DiscogsReleaseWrapper.class};

    /**
     * Most connections open at once, one per worker thread and a few more.
     */
    private static final int MAX_CONNECTIONS = 100;

    private static SessionFactory factory;

    private static JdbcConnectionPool pool;

    /**
     * @return the session factory, built on first use without changing the tables
     */
    public static synchronized SessionFactory getFactory()
    {
        if (factory == null)
        {
            factory = createConfiguration("none").buildSessionFactory();
        }
        return factory;
    }

    /**
     * @param schemaAction what to do to the tables when the factory is built: none, update or create
     */
    private static Configuration createConfiguration(String schemaAction)
    {
        return createConfiguration(schemaAction, true);
    }

    /**
     * @param schemaAction what to do to the tables when the factory is built: none, update or create
     * @param cacheTables whether to include the AcoustID cache tables
     */
    private static Configuration createConfiguration(String schemaAction, boolean cacheTables)
    {
        if (pool == null)
        {
            pool = JdbcConnectionPool.create(Db.getUrl(), "sa", "");
            pool.setMaxConnections(MAX_CONNECTIONS);
        }
        Configuration configuration = new Configuration();
        for (Class<?> next : ENTITIES)
        {
            configuration.addAnnotatedClass(next);
        }
        configuration.setProperty(AvailableSettings.DIALECT, H2Dialect.class.getName());
        configuration.getProperties().put(AvailableSettings.DATASOURCE, pool);
        configuration.setProperty(AvailableSettings.HBM2DDL_AUTO, schemaAction);
        configuration.setProperty(AvailableSettings.ALLOW_UPDATE_OUTSIDE_TRANSACTION, "true");
        //Caches of downloaded AcoustID data, only ever emptied with the other downloaded data
        if (cacheTables)
        {
            addTable(configuration, "AcoustidWrapper", "guid varchar(255) primary key, data clob");
            addTable(configuration, "AcoustidRecordingIdPair", "acoustid varchar(255), recordingId varchar(255)");
        }
        return configuration;
    }

    /**
     * Add a table that no entity maps to the tables created and dropped.
     */
    private static void addTable(Configuration configuration, String name, String columns)
    {
        configuration.addAuxiliaryDatabaseObject(new SimpleAuxiliaryDatabaseObject(Collections.emptySet(), null, null,
                new String[]{"create table if not exists " + name + " (" + columns + ")"},
                new String[]{"drop table if exists " + name}));
    }

    /**
     * @return a new session, the caller closes it with {@link #closeSession}
     */
    public static Session getSession()
    {
        return getFactory().openSession();
    }

    /**
     * @return a new session with a transaction begun
     */
    public static Session beginTransaction()
    {
        Session session = getSession();
        session.beginTransaction();
        return session;
    }

    /**
     * @return a new stateless session, the caller closes it with {@link #closeSession}
     */
    public static StatelessSession getStatelessSession()
    {
        return getFactory().openStatelessSession();
    }

    /**
     * @return a plain JDBC connection to the database, the caller closes it
     */
    public static Connection getSqlSession() throws SQLException
    {
        getFactory();
        return pool.getConnection();
    }

    /**
     * Close the session if open, rolling back a transaction that was not committed. Null is ignored.
     */
    public static void closeSession(SharedSessionContract session)
    {
        if (session != null && session.isOpen())
        {
            if (session.getTransaction().isActive())
            {
                session.getTransaction().rollback();
            }
            session.close();
        }
    }

    /**
     * @return the number of connections in use
     */
    public static synchronized int getOpenConnectionCount()
    {
        return pool == null ? 0 : pool.getActiveConnections();
    }

    /**
     * Close the session factory and the connections, so the database closes and its files can be deleted.
     * The next session builds a new factory.
     */
    public static synchronized void closeFactory()
    {
        if (factory != null)
        {
            factory.close();
            factory = null;
        }
        if (pool != null)
        {
            pool.dispose();
            pool = null;
        }
    }

    /**
     * Drop all tables and create them empty.
     */
    public static synchronized void recreateDatabase()
    {
        closeFactory();
        factory = createConfiguration("create").buildSessionFactory();
    }

    /**
     * Add the tables and columns that the database lacks, keeping its data.
     */
    public static synchronized void updateDatabase()
    {
        closeFactory();
        factory = createConfiguration("update").buildSessionFactory();
    }

    /**
     * Drop the audit tables, which hold the earlier versions of songs and files, and create them empty.
     *
     * @return the configuration the tables were built from
     */
    public static synchronized Configuration getInitializedConfigurationAndRebuildAuditTables()
    {
        Configuration configuration = createConfiguration("create", false);
        configuration.getProperties().put(AvailableSettings.HBM2DDL_FILTER_PROVIDER, new AuditTables());
        configuration.buildSessionFactory().close();
        return configuration;
    }

    /**
     * Limits the schema tools to the audit tables and the revision table with its sequence.
     */
    private static class AuditTables implements SchemaFilterProvider, SchemaFilter
    {
        @Override
        public boolean includeNamespace(Namespace namespace)
        {
            return true;
        }

        @Override
        public boolean includeTable(Table table)
        {
            return table.getName().endsWith("_AUD") || table.getName().equals("REVINFO");
        }

        @Override
        public boolean includeSequence(Sequence sequence)
        {
            return true;
        }

        @Override
        public SchemaFilter getCreateFilter()
        {
            return this;
        }

        @Override
        public SchemaFilter getDropFilter()
        {
            return this;
        }

        @Override
        public SchemaFilter getMigrateFilter()
        {
            return this;
        }

        @Override
        public SchemaFilter getValidateFilter()
        {
            return this;
        }
    }
}
