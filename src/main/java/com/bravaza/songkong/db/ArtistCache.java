/*
 * Persists MusicBrainz Artist objects through Hibernate. Each artist is stored as its JAXB XML
 * text inside a MusicBrainzArtistWrapper row, together with the artist id and the lowercased
 * artist name. Lookups by id reload the row and unmarshal the XML. Name lookups lowercase the
 * search text to match the stored name and run a LIKE query, either as an exact match or as a
 * prefix. getOrAdd looks in the database first and, on a miss, fetches the artist from MusicBrainz
 * through addFromWeb and stores it. Each database method opens its own session and closes it in
 * finally.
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
import com.bravaza.songlayer.MusicBrainzArtistWrapper;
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
import org.musicbrainz.mmd2.Artist;

public class ArtistCache
{
    private static Lock lock = new ReentrantLock();
    /**
     * Create JaxbContext
     */
    private static JAXBContext jc;

    /**
     * One JAXB context for the whole mmd2 package is shared by every method, and each call creates
     * its own marshaller or unmarshaller from it, because those objects are not thread-safe. If
     * the context cannot be created, the class fails to initialise.
     */
    static
    {
        try
        {
            jc = JAXBContext.newInstance("org.musicbrainz.mmd2");
        }
        catch (JAXBException e)
        {
            throw new RuntimeException("Unable to create SongKong prepared statement:" + e.getMessage(), e);
        }
    }


    /**
     * The body is empty; calling it only forces the class to load, which runs the static block
     * that creates the JAXB context.
     */
    public static void init()
    {
    }

    /**
     * Add this Artist
     *
     * @param artist
     */
    public static void add(Artist artist)
    {

        // Checking by id first means an artist that is already stored is not written again. A null
        // artist throws NullPointerException here.
        if ((get(artist.getId())) == null)
        {
            addToDatabase(artist);
        }
    }

    /**
     * Retrieve from Musicbrainz
     *
     * @return
     */
    private static Artist addFromWeb(String artistId)
    {
        // When the running task is being stopped, this returns null without querying, so callers
        // of getOrAdd see the same result as for a failed fetch.
        if(SongKong.isStopTask())
        {
            return null;
        }
        SongKong.checkIn();

        MainWindow.logger.severe("AddFromWeb:" + artistId);
        Artist artist = null;
        try
        {
            // The database is checked again before querying MusicBrainz, so an artist stored since
            // the caller's own lookup is returned without a web request.
            artist = get(artistId);
            if (artist == null)
            {
                artist = MusicBrainzGetQuerys.getMusicBrainzArtistById(artistId);
                // The fetched artist is stored before being returned, so later get calls find it
                // locally.
                addToDatabase(artist);
            }
        }
        catch (HitRateLimitException hre)
        {
            ExceptionHandling.handleRateLimitExceeeded();
        }
        catch (NetworkException ne)
        {
            MainWindow.logger.log(Level.WARNING, "Query for Artist with Id:" + artistId + " failed with network error:" + ne.getMessage(), ne);
        }
        catch (InvalidMusicBrainzQueryException imqe)
        {
            MainWindow.logger.log(Level.WARNING, "Query for Album with Id:" + artistId + " failed with:" + imqe.getMessage(), imqe);
        }
        catch (MbException imqe)
        {
            MainWindow.logger.log(Level.WARNING, "Query for Album with Id:" + artistId + " failed:" + imqe.getMessage(), imqe);
        }

        // The result is null when the task was stopped or when any MusicBrainz query failure was
        // caught above. Database failures are not caught here and propagate as RuntimeException.
        return artist;
    }

    /**
     * getFromDatabase errors propagate unchecked from here. A null result means the artist is
     * neither stored nor retrievable from the web.
     */
    public static Artist getOrAdd(String artistId)
    {
        Artist artist = get(artistId);
        if (artist == null)
        {
            artist = addFromWeb(artistId);
        }
        return artist;
    }

    /**
     * Retrieve artist from cache
     *
     * @param artistId
     * @return
     */
    public static Artist get(String artistId)
    {
        return getFromDatabase(artistId);
    }

    /**
     * Retrieve artists from cache
     *
     * @param name
     * @return
     */
    public static Set<Artist> getByName(String name)
    {
        // The name is lowercased with the UK locale to match the lowercased names written by
        // addToDatabase. Because it is used in a LIKE query, any % or _ in it acts as a wildcard.
        // A null name throws NullPointerException.
        return getByNameFromDatabase(name.toLowerCase(Locale.UK));
    }

    /**
     * Retrieve artists that begin with this Name
     *
     * @param name
     * @return
     */
    public static Set<Artist> getByStartingName(String name)
    {
        // A null or empty prefix returns an immutable empty set, since querying with just "%"
        // would match every stored artist.
        if ((name == null) || (name.length() == 0))
        {
            return Collections.emptySet();
        }
        return getStartingWithNameFromDatabase(name.toLowerCase(Locale.UK));
    }


    private static Artist getFromDatabase(String artistId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // This fetches the wrapper row by its identifier, which is the artist id passed in;
            // null means the artist is not stored.
            MusicBrainzArtistWrapper rc = (MusicBrainzArtistWrapper) session.get(MusicBrainzArtistWrapper.class, artistId);
            if (rc == null)
            {
                return null;
            }
            else
            {
                Unmarshaller um = jc.createUnmarshaller();
                // Each lookup unmarshals the stored XML into a new Artist instance, so callers
                // never share the object returned to another caller.
                Artist unmarshalled = (Artist) um.unmarshal(new StringReader(rc.getXmldata()));
                MainWindow.logger.info("Found MusicBrainz Artist:" + unmarshalled.getId() + ":" + unmarshalled.getName());
                return unmarshalled;
            }

        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed getReleaseFromDatabase:" + e.getMessage(), e);
            // Any failure, including an unreadable XML row, is logged and rethrown unchecked.
            // Callers such as getOrAdd do not catch it.
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Get all artists that match this name
     *
     * @param name
     */
    private static Set<Artist> getByNameFromDatabase(String name)
    {
        Set<Artist> releases = new HashSet<Artist>();

        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // The parameter carries no wildcard, so this matches the whole name: "abba" finds the
            // stored name "abba" but not "abba gold".
            Query q = session.createQuery("from MusicBrainzArtistWrapper t1 where t1.name like :name");
            q.setParameter("name", name, StandardBasicTypes.STRING);
            List<MusicBrainzArtistWrapper> matches = q.list();
            for (MusicBrainzArtistWrapper next : matches)
            {
                // A fresh unmarshaller is created for each row, and every matching row is added to
                // the result set.
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((Artist) um.unmarshal(new StringReader(next.getXmldata())));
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
        MainWindow.logger.config("Looking for:" + name + ":found:" + releases.size());
        return releases;
    }

    /**
     * Get all artists that start with
     *
     * @param name
     */
    private static Set<Artist> getStartingWithNameFromDatabase(String name)
    {
        Set<Artist> releases = new HashSet<Artist>();

        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            Query q = session.createQuery("from MusicBrainzArtistWrapper t1 where t1.name like :name");
            // Appending % makes this a prefix match: "the b" finds "the beatles" and "the band".
            q.setParameter("name", name + '%', StandardBasicTypes.STRING);
            List<MusicBrainzArtistWrapper> matches = q.list();
            for (MusicBrainzArtistWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((Artist) um.unmarshal(new StringReader(next.getXmldata())));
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
     * @param artist
     * @return
     */
    private static boolean addToDatabase(Artist artist)
    {
        MainWindow.logger.severe("Adding To Artist Cache:" + artist.getName());
        Session session = null;
        try
        {
            //create session and a transaction
            session = HibernateUtil.getSession();
            // The insert runs in its own transaction, which is committed before the session is
            // closed in finally.
            Transaction tx = session.beginTransaction();

            //Create xml version
            StringWriter sw = new StringWriter();
            Marshaller m = jc.createMarshaller();
            // The whole artist is marshalled to XML so the row holds the full object, which
            // getFromDatabase turns back into an Artist.
            m.marshal(artist, sw);
            sw.flush();

            //Wrap Artist In Persistent Class
            MusicBrainzArtistWrapper wrapper = new MusicBrainzArtistWrapper();
            wrapper.setGuid(artist.getId());
            //Store name in lowercase, it makes easier searching
            wrapper.setName(artist.getName().toLowerCase(Locale.UK));
            wrapper.setXmldata(sw.toString());

            session.save(wrapper);
            tx.commit();

            MainWindow.logger.severe("Added to db release:" + artist.getId() + ":" + artist.getName());
            return true;
        }
        catch (ConstraintViolationException ce)
        {
            // A duplicate id is treated as success; the method returns true either way, so callers
            // cannot tell a new insert from an existing row.
            MainWindow.logger.severe("Artist already exists in db:" + artist.getId() + ":" + artist.getName());
            return true;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed AddReleaseToDatabase:" + artist.getId() + ':' + e.getMessage(), e);
            // Any other failure, such as a null name or a marshalling error, is logged and
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }


}
