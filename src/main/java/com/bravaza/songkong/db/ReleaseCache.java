/*
 * Caches MusicBrainz releases in the database as XML and fetches missing ones through the web
 * search client. getOrAdd first reads the database without locking. On a miss, addFromWeb takes a
 * class-wide lock, reads the database again, and only then queries the web service and stores what
 * it returns. So only one thread fetches from the web at a time, and a release that another thread
 * has just stored is reused. Rows are keyed by release id, keep a lowercased title for name
 * searches, and hold the marshalled XML, which is read back through one shared JAXB context built
 * when the class loads.
 */
package com.bravaza.songkong.db;

import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.MusicBrainzReleaseWrapper;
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
public class ReleaseCache
{
    //Lock for the cache
    private static Lock lock = new ReentrantLock();

    //The JAXBContext for parsing database xml data into Java data structures
    private static JAXBContext jc;

    /**
     * Runs once, when the class is first used. If it throws, the first caller gets an
     * ExceptionInInitializerError and later uses of the class fail.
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
     * Calling this empty method loads the class, so the static block runs before worker threads
     * touch it.
     */
    public static void init()
    {
    //do nothing but ensures cache initialised before multithreading starts
    }

    public static void add(Release release)
    {
        // This path writes without taking the lock. A concurrent insert of the same id is absorbed
        // by the constraint-violation catch in addToDatabase.
        if(get(release.getId())==null)
        {
            addToDatabase(release);
        }
    }

    /**
     * Returns null when the task is stopping or the web query finds nothing. Otherwise it returns
     * the release even if storing it failed.
     */
    private static Release addFromWeb(String releaseId)
    {
        // Checked before taking the lock, so a stopping task never queues behind a running web
        // query.
        if(SongKong.isStopTask())
        {
            return null;
        }
        SongKong.checkIn();
        MainWindow.logger.severe("AddFromWeb:" + releaseId);
        Release release = null;

        // The lock is held across the whole web query, so every miss waits for any fetch in
        // progress. The finally block releases it even when the query or the store throws.
        lock.lock();     //begins web query lock
        try
        {
            //Get within lock so another thread can't add between the get and the add
            release = get(releaseId);
            // A hit here means another thread fetched and stored this release while this one
            // waited for the lock.
            if (release != null)
            {
                return release;
            }

            //Album has not already been added to database
            MusicBrainzSearchRelease dsr = new MusicBrainzSearchRelease();
            // A null result means the web service found no match. It is only logged and returned
            // as null.
            release = dsr.queryByReleaseId(releaseId);
            if (release != null)
            {
                // A false result only adds a log line. The release fetched from the web is still
                // returned, but the next miss fetches it again.
                if(!addToDatabase(release))
                {
                    MainWindow.logger.severe("Release still too large for database, cannot be cached:" + release.getId() + ":" + release.getTitle());
                }
            }
            else
            {
                //Retrieve from webservice failed
                MainWindow.logger.log(Level.WARNING,"Query for Album with Id:"+releaseId+" failed to find match");
            }
        }
        finally
        {
            lock.unlock();
        }
        return release;
    }

    /**
     * Looks in database and then in webservice
     */
    public static Release getOrAdd(String releaseId)
    {
        //Has album already been added to database ?
        Release release = get(releaseId);
        // A hit returns without touching the lock. Only a miss pays for the lock, the second
        // database read and the web query.
        if (release == null)
        {
            //Album is not already stored
            release=addFromWeb(releaseId);
        }
        // Null here means the task was stopping or the web lookup found nothing.
        return release;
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
            // Looks the row up by primary key. A missing row gives null, and getOrAdd uses that to
            // decide to go to the web.
            MusicBrainzReleaseWrapper rc = session.get(MusicBrainzReleaseWrapper.class,releaseId);
            if(rc==null)
            {
                return null;
            }
            // A new Unmarshaller is made on each call because JAXB unmarshallers are not meant to
            // be shared between threads, while the context is.
            Unmarshaller um = jc.createUnmarshaller();
            Release unmarshalledRelease = (Release) um.unmarshal(new StringReader(rc.getXmldata()));
            MainWindow.logger.info("Found MusicBrainz Release:"+unmarshalledRelease.getId()+":"+unmarshalledRelease.getTitle());
            return unmarshalledRelease;
        }
        catch(Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed getReleaseFromDatabase:" + e.getMessage(), e);
            // A failed read is rethrown, not turned into null, so getOrAdd never goes to the web
            // because of a database error.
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
            // The name is used as a LIKE pattern as given, so % and _ act as wildcards. Stored
            // names are lowercase, so a match depends on the caller passing a lowercase name.
            Query q = session.createQuery("from MusicBrainzReleaseWrapper t1 where t1.name like :name");
            q.setParameter("name", name, StandardBasicTypes.STRING);
            List<MusicBrainzReleaseWrapper> matches = q.list();
            for (MusicBrainzReleaseWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((Release) um.unmarshal(new StringReader(next.getXmldata())));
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
            Query q = session.createQuery("from MusicBrainzReleaseWrapper t1 where t1.name like :name");
            // For example "abb" becomes "abb%", matching every stored title starting with it. The
            // caller has already rejected an empty name, which would otherwise become "%" and
            // match every row.
            q.setParameter("name", name + '%', StandardBasicTypes.STRING);
            List<MusicBrainzReleaseWrapper> matches = q.list();
            for (MusicBrainzReleaseWrapper next : matches)
            {
                Unmarshaller um = jc.createUnmarshaller();
                releases.add((Release) um.unmarshal(new StringReader(next.getXmldata())));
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
            // The release is marshalled inside the open transaction, so a JAXB failure reaches the
            // last catch and is rethrown.
            session = HibernateUtil.beginTransaction();
            StringWriter sw = new StringWriter();
            Marshaller m = jc.createMarshaller();
            m.marshal(release, sw);
            sw.flush();
            MusicBrainzReleaseWrapper wrapper = new MusicBrainzReleaseWrapper();
            wrapper.setGuid(release.getId());
            // The fixed locale keeps stored names independent of the default locale. A null title
            // throws here and is rethrown by the last catch.
            wrapper.setName(release.getTitle().toLowerCase(Locale.UK));
            wrapper.setXmldata(sw.toString());
            session.save(wrapper);
            session.getTransaction().commit();
            MainWindow.logger.severe("Added to db release:" + release.getId() + ":" + release.getTitle());
            return true;
        }
        catch(ConstraintViolationException ce)
        {
            // True means the row exists, which addFromWeb treats the same as its own successful
            // insert.
            MainWindow.logger.severe("Release already exists in db:" + release.getId() + ":" + release.getTitle());
            //Just means another thread added it at same time as us, not and error
            return true;
        }
        catch(GenericJDBCException ge)
        {
            // Every GenericJDBCException is reported as too large, without its message. The false
            // result makes addFromWeb log once more while still returning the release.
            MainWindow.logger.severe("Release too large for database:" + release.getId() + ":" + release.getTitle());
            //generic sql exception but not constraint, can happen indidvudal release too large for db but still valud, just wont be cached
           return false;
        }
        catch (Exception e)
        {
            MainWindow.logger.log(Level.WARNING, "Failed AddReleaseToDatabase:" + release.getId() + ':' + e.getMessage(), e);
            // Any other failure, including marshalling, propagates unchecked out of addFromWeb,
            // after its finally block has released the lock.
            throw new RuntimeException(e);
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }


}
