/*
 * Stores Discogs releases in the database as XML text and reads them back as Release objects. Each
 * row is keyed by the release id, keeps the title in lowercase for name searches, and holds the
 * marshalled XML. Reads open a Hibernate session, load the matching rows and unmarshal them with
 * one JAXB context built when the class loads. add looks up the id before writing, and a
 * constraint violation at commit counts as success, so two threads adding the same release do not
 * fail.
 */
package com.bravaza.songkong.db;

import com.bravaza.musicschema.Release;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.DiscogsReleaseWrapper;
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
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.GenericJDBCException;
import org.hibernate.type.StandardBasicTypes;

/**
 * Manages release cache
 */
public class DiscogsReleaseCache
{
    //Lock for the cache
    private static Lock lock = new ReentrantLock();

    //The JAXBContext for parsing database xml data into Java data structures
    private static JAXBContext jc;

    /**
     * Runs once, when the class is first used, and every read and write reuses the context. If it
     * throws, the first caller gets an ExceptionInInitializerError and the class stays unusable.
     */
    static
    {
        try
        {
            jc = JAXBContext.newInstance("com.bravaza.musicschema");
        }
        catch (JAXBException je)
        {
            throw new RuntimeException("Unable to create SongKong prepared statement:" + je.getMessage(),je);
        }
    }

    /**
     * Calling this empty method loads the class, so the static block runs on the calling thread.
     */
    public static void init()
    {
    //do nothing but ensures cache initialised before multithreading starts
    }

    public static void add(Release release)
    {
        // The lookup unmarshals the whole stored XML just to test whether the row exists. The
        // boolean from addToDatabase is dropped, so a release too large to store is simply not
        // cached.
        if(get(release.getId())==null)
        {
            addToDatabase(release);
        }
    }


    public static Release get(String releaseId)
    {
        return getFromDatabase(releaseId);
    }

    public static Set<Release> getByName(String name)
    {
        return getByNameFromDatabase(name);
    }

    public static Set<Release> getByStartingName(String name)
    {
        // A null or empty name returns an empty set. Otherwise "abb" becomes the pattern "abb%",
        // which matches every stored lowercase title starting with it.
        if(name==null || name.length()==0)
        {
            //Avoid running with empty name or will get an expensive lookup of every release
           return Collections.emptySet();
        }
        return getByStartingWithNameFromDatabase(name);
    }


    private static Release getFromDatabase(String releaseId)
    {
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // Looks the row up by primary key. A missing row gives null rather than an exception,
            // and add relies on that to decide whether to write.
            DiscogsReleaseWrapper rc = (DiscogsReleaseWrapper) session.get(DiscogsReleaseWrapper.class,releaseId);
            if(rc==null)
            {
                return null;
            }
            // A new Unmarshaller is made on each call because JAXB unmarshallers are not meant to
            // be shared between threads, while the context is.
            Unmarshaller um = jc.createUnmarshaller();
            Release unmarshalledRelease = (Release) um.unmarshal(new StringReader(rc.getData()));
            MainWindow.logger.info("Found Discogs Release:"+unmarshalledRelease.getId()+":"+unmarshalledRelease.getTitle());
            return unmarshalledRelease;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed getReleaseFromDatabase:" + e.getMessage(), e);
            // Any failure, including stored XML that cannot be parsed, is logged and rethrown
            // unchecked, so null always means "not found" and never an error.
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    private static Set<Release> getByNameFromDatabase(String name)
    {
        Set<Release> releases = new HashSet<Release>();
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            // The name goes into LIKE unchanged, so % or _ in it act as wildcards. Stored names
            // are lowercase, so a match depends on the caller passing a lowercase name.
            Query q = session.createQuery("from DiscogsReleaseWrapper t1 where t1.name like :name");
            q.setParameter("name", name, StandardBasicTypes.STRING);
            List<DiscogsReleaseWrapper> matches = q.list();
            for (DiscogsReleaseWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((Release) um.unmarshal(new StringReader(next.getData())));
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
        // When no rows match, this returns an empty set, not null.
        return releases;
    }

    private static Set<Release> getByStartingWithNameFromDatabase(String name)
    {
        Set<Release> releases = new HashSet<Release>();
        Session session = null;
        try
        {
            session = HibernateUtil.getSession();
            Query q = session.createQuery("from DiscogsReleaseWrapper t1 where t1.name like :name");
            q.setParameter("name", name + '%', StandardBasicTypes.STRING);
            List<DiscogsReleaseWrapper> matches = q.list();
            for (DiscogsReleaseWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((Release) um.unmarshal(new StringReader(next.getData())));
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
     * Add release to database
     */
    private static boolean addToDatabase(Release release)
    {
        Session session = null;
        try
        {
            // The release is marshalled inside the open transaction, so a JAXB failure falls to
            // the last catch and is rethrown.
            session = HibernateUtil.beginTransaction();
            StringWriter sw = new StringWriter();
            Marshaller m = jc.createMarshaller();
            m.marshal(release, sw);
            sw.flush();
            DiscogsReleaseWrapper wrapper = new DiscogsReleaseWrapper();
            wrapper.setGuid(release.getId());
            // The fixed locale keeps stored names independent of the machine's default locale. A
            // null title throws here and is rethrown by the last catch.
            wrapper.setName(release.getTitle().toLowerCase(Locale.UK));
            wrapper.setData(sw.toString());
            session.save(wrapper);
            session.getTransaction().commit();
            MainWindow.logger.severe("Added Discogs release to db release:" + release.getId() + ":" + release.getTitle());
            return true;
        }
        catch(ConstraintViolationException ce)
        {
            // Returning true tells the caller the row exists, the same as after a fresh insert.
            MainWindow.logger.severe("Release already exists in db:" + release.getId() + ":" + release.getTitle());
            //Just means another thread added it at same time as us, not and error
            return true;
        }
        catch(GenericJDBCException ge)
        {
            // Returns false instead of throwing, so the caller keeps the release it already holds
            // in memory.
            MainWindow.logger.log(Level.SEVERE,"Failed to add release to database:" + release.getId() + ":" + release.getTitle()+":"+ ge.getMessage(), ge);
            //generic sql exception but not constraint, can happen indidvudal release too large for db but still valud, just wont be cached
           return false;
        }
        catch (Exception e)
        {
            // Every other failure, marshalling included, is logged with the id and rethrown
            // unchecked.
            MainWindow.logger.log(Level.WARNING, "Failed AddReleaseToDatabase:" + release.getId() + ':' + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }


}
