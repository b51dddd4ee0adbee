/*
 * Persists MusicBrainz ReleaseGroup objects through Hibernate. Each one is stored as JAXB XML in a
 * MusicBrainzReleaseGroupWrapper row, keyed by the release group id, with its lowercased title as
 * the searchable name. getOrAdd looks in the database first and, on a miss, fetches from
 * MusicBrainz through addFromWeb and stores the result. Because getOrAdd is static synchronized,
 * only one thread at a time runs that check-and-fetch. Name lookups pass the search text through
 * unchanged while stored titles are lowercased, so callers must supply lowercase text to get
 * matches.
 */
package com.bravaza.songkong.db;

import com.bravaza.mb.exception.HitRateLimitException;
import com.bravaza.mb.exception.InvalidMusicBrainzQueryException;
import com.bravaza.mb.exception.MbException;
import com.bravaza.mb.exception.NetworkException;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzGetQuerys;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.MusicBrainzReleaseGroupWrapper;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.type.StandardBasicTypes;
import org.musicbrainz.mmd2.ReleaseGroup;

public class ReleaseGroupCache
{
    private static Lock lock = new ReentrantLock();
    /**
     * Create JaxbContext
     */
    private static JAXBContext  jc;

    /**
     * The JAXB context for the mmd2 package is created once and shared by every method;
     * marshallers and unmarshallers are created per call from it. If creation fails, class
     * initialisation fails.
     */
    static
    {
        try
        {
            jc = JAXBContext.newInstance("org.musicbrainz.mmd2");
        }
        catch(JAXBException e)
        {
            throw new RuntimeException("Unable to create SongKong prepared statement:"+e.getMessage(),e);
        }
    }



    /**
     * The body is empty; calling it only makes the class load, which runs the static block above.
     */
    public static void init()
    {
    }

    /**
     * Add this ReleaseGroup
     *
     * @param releaseGroup
     */
    public static void add(ReleaseGroup releaseGroup)
    {

        // A release group is written only when no row exists for its id. A null release group
        // throws NullPointerException here.
        if ((get(releaseGroup.getId())) == null)
        {
            addToDatabase(releaseGroup);
        }
    }

    /**
     * Retrieve from Musicbrainz
     *
     * @return
     */
    private static ReleaseGroup addFromWeb(String releaseGroupId)
    {
        // While the task is being stopped, this returns null without a MusicBrainz request.
        if(SongKong.isStopTask())
        {
            return null;
        }
        SongKong.checkIn();

        MainWindow.logger.severe("AddFromWeb:" + releaseGroupId);
        ReleaseGroup releaseGroup = null;
        try
        {
            releaseGroup = get(releaseGroupId);
            if (releaseGroup == null)   //Check in case multiple threads called Add as same time
            {
                releaseGroup = MusicBrainzGetQuerys.getMusicBrainzReleaseGroups(releaseGroupId);
                // The fetched release group is stored at once, so later get calls are served from
                // the database.
                addToDatabase(releaseGroup);
            }
        }
        catch (HitRateLimitException hre)
        {
            // After the rate-limit handler runs, releaseGroup stays null and null is returned.
            ExceptionHandling.handleRateLimitExceeeded();
        }
        catch (NetworkException ne)
        {
        }
        catch (InvalidMusicBrainzQueryException imqe)
        {
            MainWindow.logger.log(Level.WARNING, "Query for Album with Id:" + releaseGroupId + " failed with:" + imqe.getMessage(), imqe);
        }
        catch (MbException imqe)
        {
            MainWindow.logger.log(Level.WARNING, "Query for Album with Id:" + releaseGroupId + " failed:" + imqe.getMessage(), imqe);
        }

        // The result is null when the task was stopped or a query failed. A network failure is
        // caught above and returns null without a log entry.
        return releaseGroup;
    }

    /**
     * static synchronized locks on the ReleaseGroupCache class, so callers for different ids also
     * wait, including while one thread waits on MusicBrainz.
     */
    public static synchronized ReleaseGroup getOrAdd(String releaseGroupId)
    {
        ReleaseGroup releaseGroup = get(releaseGroupId);
        if (releaseGroup == null)
        {
            releaseGroup = addFromWeb(releaseGroupId);
        }
        return releaseGroup;
    }

    /**
     * Retrieve release group from cache
     *
     * @param releaseGroupId
     * @return
     */
    public static ReleaseGroup get(String releaseGroupId)
    {
        return getFromDatabase(releaseGroupId);
    }

    /**
     * Retrieve release groups from cache
     *
     * @param name
     * @return
     */
    public static Set<ReleaseGroup> getByName(String name)
    {
        // No lowercasing happens here, so a mixed-case name like "Abbey Road" will not match the
        // stored "abbey road".
        return getByNameFromDatabase(name);
    }

    /**
     * Retrieve release groups that begin with this Name
     *
     * @param name
     * @return
     */
    public static Set<ReleaseGroup> getByStartingName(String name)
    {
        // A null or empty prefix returns an immutable empty set instead of a "%" query that would
        // match every stored release group.
        if ((name == null) || (name.length() == 0))
        {
            return Collections.emptySet();
        }
        return getStartingWithNameFromDatabase(name);
    }


    private static ReleaseGroup getFromDatabase(String releaseGroupId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // This fetches the wrapper row by its identifier, the release group id; null means it
            // is not stored.
            MusicBrainzReleaseGroupWrapper rc = (MusicBrainzReleaseGroupWrapper) session.get(MusicBrainzReleaseGroupWrapper.class, releaseGroupId);
            if (rc == null)
            {
                return null;
            }
            else
            {
                Unmarshaller um = jc.createUnmarshaller();
                // The stored XML is unmarshalled into a new ReleaseGroup on every lookup.
                ReleaseGroup unmarshalled = (ReleaseGroup)um.unmarshal(new StringReader(rc.getXmldata()));
                MainWindow.logger.info("Found Musicbrainz Release Group:" + unmarshalled.getId() + ":" + unmarshalled.getTitle());
                return unmarshalled;
            }

        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed getReleaseFromDatabase:" + e.getMessage(), e);
            // Failures are logged and rethrown unchecked, so getOrAdd and get callers receive a
            // RuntimeException.
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Get all release groups that match this title
     *
     * @param name
     */
    private static Set<ReleaseGroup> getByNameFromDatabase(String name)
    {
        Set<ReleaseGroup> releases = new HashSet<ReleaseGroup>();

        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // The name column holds lowercased titles, and with no wildcard in the parameter this
            // is a whole-title match.
            Query q = session.createQuery("from MusicBrainzReleaseGroupWrapper t1 where t1.name like :name");
            q.setParameter("name", name, StandardBasicTypes.STRING);
            List<MusicBrainzReleaseGroupWrapper> matches = q.list();
            for (MusicBrainzReleaseGroupWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((ReleaseGroup)um.unmarshal(new StringReader(next.getXmldata())));
            }
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed getReleaseFromDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return releases;
    }

    /**
     * Get all release groups that start with
     *
     * @param name
     */
    private static Set<ReleaseGroup> getStartingWithNameFromDatabase(String name)
    {
        Set<ReleaseGroup> releases = new HashSet<ReleaseGroup>();

        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            Query q = session.createQuery("from MusicBrainzReleaseGroupWrapper t1 where t1.name like :name");
            // The trailing % turns this into a prefix match: "abbey" finds "abbey road".
            q.setParameter("name", name + '%', StandardBasicTypes.STRING);
            List<MusicBrainzReleaseGroupWrapper> matches = q.list();
            for (MusicBrainzReleaseGroupWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((ReleaseGroup)um.unmarshal(new StringReader(next.getXmldata())));
            }
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed getReleaseFromDatabase:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
        return releases;
    }

    /**
     * Add to cache
     *
     * @param releaseGroup
     * @return
     */
    private static boolean addToDatabase(ReleaseGroup releaseGroup)
    {
        Session session = null;
        try
        {
            //create session and a transaction
            session = HibernateUtil.getSession();
            // Each insert gets its own transaction, committed before the session is closed in
            // finally.
            Transaction tx = session.beginTransaction();

            //Create xml version
            StringWriter sw = new StringWriter();
            Marshaller m = jc.createMarshaller();
            // The full release group is marshalled to XML, the same form getFromDatabase reads
            // back.
            m.marshal(releaseGroup, sw);
            sw.flush();

            //Wrap ReleaseGroup In Persistent Class
            MusicBrainzReleaseGroupWrapper wrapper = new MusicBrainzReleaseGroupWrapper();
            wrapper.setGuid(releaseGroup.getId());
            //Store name in lowercase, it makes easier searching
            wrapper.setName(releaseGroup.getTitle().toLowerCase(Locale.UK));
            wrapper.setXmldata(sw.toString());

            session.save(wrapper);
            tx.commit();

            MainWindow.logger.info("Added to db releasegroup:" + releaseGroup.getId() + ":" + releaseGroup.getTitle());
            return true;
        }
        catch (ConstraintViolationException ce)
        {
            // An existing row for the same id counts as success, so this returns true just as a
            // fresh insert does.
            MainWindow.logger.severe("ReleaseGroup already exists in db:" + releaseGroup.getId() + ":" + releaseGroup.getTitle());
            return true;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed AddReleaseToDatabase:" + releaseGroup.getId() + ':' + e.getMessage(), e);
            // Any other failure is logged with the id and rethrown unchecked.
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }


}
