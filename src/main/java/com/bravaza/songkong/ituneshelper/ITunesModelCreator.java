/*
 * Picks a platform-specific builder of the iTunes model and runs it as a Runnable, retrying
 * through a confirmation dialog until the build succeeds or the user cancels. The static finders
 * look up ITunesTrack rows through Hibernate. Each finder is limited to the current value of the
 * shared static iTunesDbCreationCounter, so only rows from the latest model creation match.
 * setiTunesDbCreationCounter reads that counter from the database's maximum dbCreationCounter, and
 * incITunesDbCreatorCounter raises it inside a caller's transaction. Subclasses supply
 * createITunesModelInternal and receive the latch passed to getImpl.
 */
package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public abstract class ITunesModelCreator implements Runnable {

    public static final String ITUNES_LIBRARY_FILE = "iTunes Library.itl";
    /**
     * Substring matched against exception messages in createITunesModel to tell the
     * already-running case apart from every other failure.
     */
    public static final String WINDOWS_CO_CREATE_INSTANCE_ERROR_MSG = "CoCreateInstance failed";
    /**
     * Used by every finder as the generation filter; getiTunesDbCreationCounter treats zero as not
     * yet loaded from the database.
     */
    public static Integer iTunesDbCreationCounter = 0;
    /**
     * Snapshot of the songs in the last creation of the ITunesModel
     */
    protected HashMap<String, ITunesTrack> songs = new HashMap<String, ITunesTrack>();
    /**
     * Supplied by the caller of getImpl; this class only stores it.
     */
    protected CountDownLatch latch;

    /**
     * Find ITunesTrack with the given location
     *
     * @param location
     * @return ITunesTrack with the given location, null if not found
     */
    public static ITunesTrack findIITunesTrackByLocation(String location) {
        // Declared outside the try so the finally block can pass it to closeSession, including
        // when getSession threw and it is still null.
        Session session = null;

        try {
            session = HibernateUtil.getSession();

            // DISTINCT_ROOT_ENTITY collapses duplicate result rows for one track; if several
            // tracks match, the first in the returned list is used, and the query gives up after
            // 300 seconds.
            List trackList = session.createCriteria(ITunesTrack.class).setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("dbCreationCounter", iTunesDbCreationCounter))
                    .add(Restrictions.eq("location", location)).list();
            if (trackList.size() > 0) {
                return (ITunesTrack) trackList.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            // Any query failure is logged and reported as null, so callers cannot tell an error
            // from a missing track.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        } finally {
            HibernateUtil.closeSession(session);
        }
    }


    /**
     * Find ITunesTrack with the given Original location
     *
     * @param location
     * @return ITunesTrack with the given location, null if not found
     */
    public static ITunesTrack findIITunesTrackByOriginalLocation(String location) {
        Session session = null;

        try {
            session = HibernateUtil.getSession();

            // Same lookup as by location, but keyed on originalLocation and still restricted to
            // the current creation counter.
            List trackList = session.createCriteria(ITunesTrack.class).setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("dbCreationCounter", iTunesDbCreationCounter))
                    .add(Restrictions.eq("originalLocation", location)).list();
            if (trackList.size() > 0) {
                return (ITunesTrack) trackList.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        } finally {
            HibernateUtil.closeSession(session);
        }
    }


    /**
     * Find ITunesTrack with the given persistent id
     *
     * @param persistentId
     * @return ITunesTrack with the given persistent id, null if not found
     */
    public static ITunesTrack findOSXIITunesTrackByPersistentId(String persistentId) {
        Session session = null;

        try {
            session = HibernateUtil.getSession();

            // Matches the whole persistent id string against the persistent column.
            List trackList = session.createCriteria(ITunesTrack.class).setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("dbCreationCounter", iTunesDbCreationCounter))
                    .add(Restrictions.eq("persistent", persistentId))
            .list();
            if (trackList.size() > 0) {
                return (ITunesTrack) trackList.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Find ITunesTrack with the given persistent id, split into low and high parts
     *
     * @param persistentLow
     * @param persistentHigh
     * @return ITunesTrack with the given persistent id, null if not found
     */
    public static ITunesTrack findWindowsIITunesTrackByPersistentId(Integer persistentLow, Integer persistentHigh) {
        Session session = null;

        try {
            session = HibernateUtil.getSession();

            // Both halves must match, so a track with the same low part but a different high part
            // is not returned.
            List trackList = session.createCriteria(ITunesTrack.class).setTimeout(300)
                    .setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY)
                    .add(Restrictions.eq("dbCreationCounter", iTunesDbCreationCounter))
                    .add(Restrictions.eq("persistentLow", persistentLow))
                    .add(Restrictions.eq("persistentHigh", persistentHigh))
                    .list();
            if (trackList.size() > 0) {
                return (ITunesTrack) trackList.get(0);
            } else {
                return null;
            }

        } catch (Exception ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        } finally {
            HibernateUtil.closeSession(session);
        }
    }

    /**
     * Increment db creation counter (use within transaction)
     *
     * @param session
     */
    public static int incITunesDbCreatorCounter(Session session) {
        MainWindow.logger.log(Level.SEVERE,"incITunesDbCreatorCounter");
        // Reloads the counter from the database maximum first, so the result is that maximum plus
        // one even if the static value was stale; a stored maximum of 4 gives 5, and an empty
        // table gives 1.
        setiTunesDbCreationCounter(session);
        iTunesDbCreationCounter++;
        return iTunesDbCreationCounter;
    }


    /**
     * Get db creation counter
     */
    public static int getiTunesDbCreationCounter(Session session) {
        // Null or zero counts as not loaded, so a database whose maximum really is zero is queried
        // again on every call.
        if (iTunesDbCreationCounter == null || iTunesDbCreationCounter == 0) {
            setiTunesDbCreationCounter(session);
        }
        return iTunesDbCreationCounter;
    }

    /**
     * Retrieves and sets maximum value if any exists in database
     *
     * @param session
     */
    public static void setiTunesDbCreationCounter(Session session) {
        // max over no rows yields null rather than an exception, and the null is handled below.
        Query q = session.createQuery("select max(dbCreationCounter) from ITunesTrack").setTimeout(300);
        iTunesDbCreationCounter = (Integer) q.setMaxResults(1).uniqueResult();
        // An empty table leaves the counter at zero, so the next incITunesDbCreatorCounter returns
        // 1.
        if (iTunesDbCreationCounter == null) {
            MainWindow.logger.warning("ItunesDbCreationCounterIsNull");
            iTunesDbCreationCounter = 0;
        }
    }

    protected ITunesModelCreator(CountDownLatch latch) {
        this.latch = latch;
    }

    public void run() {
        createITunesModel();
    }

    /**
     * Build the iTunes model for this platform
     *
     * @throws Exception
     */
    protected abstract void createITunesModelInternal() throws Exception;

    /**
     * Windows is checked first. On macOS the configuration flag selects the Music app builder over
     * the iTunes one, and any other platform gets the Linux builder, whose build does nothing.
     */
    public static ITunesModelCreator getImpl(final CountDownLatch latch) {

        //Windows
        if (Platform.isWindows()) {
            return new WindowsITunesModelCreator(latch);
        }

        //OSX
        else if (Platform.isOSX()) {
            //Macos Music
            if(SongKong.songKong.config.isMacosMusicSupported())
            {
                return  new OSXMusicAppModelCreator(latch);
            }
            //Itunes
            else
            {
                return new OSXITunesModelCreator(latch);
            }
        }

        //Linux
        return new LinuxITunesModelCreator(latch);
    }

    /**
     * Create Model, if operation fails retry
     */
    public void createITunesModel() {

        // Loop until created or user cancels
        while (true) {
            // Each pass runs a full build; only a normal return breaks out with success, and any
            // exception leads to a dialog.
            try {
                MainWindow.logger.severe("start:");
                createITunesModelInternal();
                MainWindow.logger.severe("end:");
                break;
            } catch (Exception ex) {
                //Cannot create instance because already running, have the ability to cancel or we retry
                if (ex.getMessage() != null && ex.getMessage().contains(WINDOWS_CO_CREATE_INSTANCE_ERROR_MSG)) {
                    // Reached only when the message contains the CoCreateInstance text; a null
                    // message falls through to the generic branch.
                    List<String> messages = new ArrayList<String>();
                    messages.add(InfoMessage.MSG_ITUNES_ALREADY_RUNNING1.getMsg());
                    messages.add(InfoMessage.MSG_ITUNES_ALREADY_RUNNING2.getMsg());
                    // Blocks this worker thread until the user answers. OK restarts the build from
                    // the beginning, while Cancel or closing the dialog takes the cancel branch.
                    int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), messages.toArray(), MessageTitle.PROBLEM_UPDATING_ITUNES.getMsg(), JOptionPane.OK_CANCEL_OPTION);
                    //Ok = retry
                    if (result == JOptionPane.OK_OPTION) {
                        continue;
                    }
                    //Cancel
                    else {
                        // Turning the preference off makes ITunesTask.isReallyUpdateItunes return
                        // false, and clearing the static creator lets ITunesTask.createModel start
                        // a fresh one later.
                        GeneralPreferences.getInstance().setUpdateItunes(false);
                        ITunesTask.iTunesModelCreator = null;
                        // When no task dialog exists, nothing is cancelled and the loop just ends.
                        if (SongKong.mainWindow.dialog != null) {
                            MainWindow.logger.warning("Cancelling because iTunes was already running before started task, and customer elected to cancel task");
                            MainWindow.userInfoLogger.warning("Cancelling because iTunes was already running before started task, and customer elected to cancel task");
                            //Add this to the errors also
                            Errors.addError("Cancelling because iTunes was already running before started task, and customer elected to cancel task");
                            SongKong.mainWindow.dialog.cancelTask();
                        }
                        break;
                    }
                } else {
                    // Any other failure shows a five-part message including the exception text and
                    // offers the same retry or cancel choice.
                    List<String> messages = new ArrayList<String>();
                    messages.add(InfoMessage.MSG_ITUNESMODEL_FAILURE1.getMsg());
                    messages.add(InfoMessage.MSG_ITUNESMODEL_FAILURE2.getMsg(ex.getMessage()));
                    messages.add(InfoMessage.MSG_ITUNESMODEL_FAILURE3.getMsg());
                    messages.add(InfoMessage.MSG_ITUNESMODEL_FAILURE4.getMsg());
                    messages.add(InfoMessage.MSG_ITUNESMODEL_FAILURE5.getMsg());
                    int result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), messages.toArray(), MessageTitle.PROBLEM_UPDATING_ITUNES.getMsg(), JOptionPane.OK_CANCEL_OPTION);
                    //Ok = retry
                    if (result == JOptionPane.OK_OPTION) {
                        continue;
                    }
                    //Cancel
                    else {
                        // Unlike the already-running case, this cancel adds no entry to Errors and
                        // writes nothing to the user info log.
                        GeneralPreferences.getInstance().setUpdateItunes(false);
                        ITunesTask.iTunesModelCreator = null;
                        if (SongKong.mainWindow.dialog != null) {
                            MainWindow.logger.warning("Cancelling because of iTunesCreateModelError");
                            SongKong.mainWindow.dialog.cancelTask();
                        }
                        break;
                    }
                }
            }
        }
    }
}
