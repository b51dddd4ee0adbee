/*
 * Builds the local model of the iTunes library on Windows by reading every track through the
 * iTunes COM interface and saving one ITunesTrack row per file track. All rows from one run are
 * saved in a single Hibernate transaction and tagged with a freshly incremented creation counter.
 * The latch inherited from ITunesModelCreator is counted down only after that transaction commits,
 * so threads waiting on it resume only after a run that succeeds. While the run goes on it drives
 * the model-created progress counter, and any failure is logged and rethrown.
 */
package com.bravaza.songkong.ituneshelper;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.itunes.ClassFactory;
import com.bravaza.songkong.itunes.IITFileOrCDTrack;
import com.bravaza.songkong.itunes.IITTrack;
import com.bravaza.songkong.itunes.IITTrackCollection;
import com.bravaza.songkong.itunes.ITTrackKind;
import com.bravaza.songkong.itunes.IiTunes;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.ITunesTrack;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import org.hibernate.Session;

public class WindowsITunesModelCreator extends ITunesModelCreator
{
    public WindowsITunesModelCreator(CountDownLatch latch)
    {
        super(latch);
    }

    @Override
    protected void createITunesModelInternal() throws Exception
    {
            IiTunes iTunes = null;
            Session session = null;
            try
            {
                //start a hibernate transaction
                session = HibernateUtil.beginTransaction();
                // This run's counter value is stored in every row saved below, which tells its
                // rows apart from those of earlier runs.
                int dbCreationCounter = incITunesDbCreatorCounter(session);
                MainWindow.logger.warning("**** Started:Creating iTunesModel:DBCounter:" + dbCreationCounter);
                Counters.getITunesModelCreated().reset();


                //Connect to iTunes
                iTunes = ClassFactory.createiTunesApp();
                // The whole library playlist is read, and its track count sets the progress bar
                // maximum before the loop starts.
                IITTrackCollection trackCollection = iTunes.libraryPlaylist().tracks();
                int trackCount = trackCollection.count();
                Counters.getITunesModelCreated().getBar().setIndeterminate(false);
                Counters.getITunesModelCreated().getBar().setMaximum(trackCount);
                Counters.getITunesModelCreated().getCountAsTextField().setText(String.valueOf(trackCount));
                SongKong.refreshProgress(9);

                MainWindow.logger.severe("iTunes Model Creation:"+Counters.getITunesModelCreated().getBar().getMaximum()+":"+Counters.getITunesModelCreated().getBar().isIndeterminate());
                // About one progress refresh per hundredth of the library: with 2500 tracks the
                // step is 25, so a refresh follows once i passes 25, 50, 75 and so on.
                int trackStepInc = trackCount / 100;
                int trackStep = trackStepInc;
                MainWindow.logger.severe("Track Collection Count:" + trackCollection.count() + ":StepCount:" + trackStepInc);
                int validSongCount = 0;
                int validSongsInItunes = 0;
                // Indexes run from 1 to trackCount inclusive, because item(i) is called with
                // 1-based positions.
                for (int i = 1; i < trackCount + 1; i++)
                {
                    Counters.getITunesModelCreated().increment();
                    IITTrack next = trackCollection.item(i);
                    // With fewer than 100 tracks the step is 0, so trackStep stays 0 and progress
                    // is refreshed on every track.
                    if (i > trackStep)
                    {
                        //update the progress here as we use iTunes to build the model
                        trackStep = trackStep + trackStepInc;
                        SongKong.refreshProgress(9);
                    }
                    // Only file tracks count toward validSongsInItunes, and every other kind is
                    // skipped.
                    if (next.kind().equals(ITTrackKind.ITTrackKindFile))
                    {
                        validSongsInItunes++;
                        IITFileOrCDTrack nextTrack = next.queryInterface(IITFileOrCDTrack.class);
                        //Skip tracks without a location
                        if (nextTrack.location() != null)
                        {
                            /**
                             * Get the tracks iTunes persistent ID
                             */
                            int low = iTunes.itObjectPersistentIDLow(nextTrack);
                            // The low and high halves of the persistent ID are stored together, so
                            // the row can later be matched back to this iTunes track.
                            int high = iTunes.itObjectPersistentIDHigh(nextTrack);

                            if (nextTrack.location() != null)
                            {
                                MainWindow.logger.config("--Adding to our iTunes Model from iTunes:" + nextTrack.location().toLowerCase());
                                // The location is lowercased before it is logged or stored, so
                                // lookups against the model must use lowercased paths too.
                                ITunesTrack itt = new ITunesTrack(dbCreationCounter, nextTrack.name(), null, nextTrack.location().toLowerCase(), low, high);
                                session.save(itt);
                                validSongCount++;
                            }
                            else
                            {
                                MainWindow.logger.severe("--Unable to add to iTunes model:" + nextTrack);
                            }
                        }
                    }
                }
                MainWindow.logger.severe("*** Completed:Creating iTunesModel:" + trackCount + ":" + validSongsInItunes + ":Valid Song Count:" + validSongCount);
                // The last refresh is posted to the Swing event thread and may run after the
                // commit below.
                SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run()

            {
                SongKong.refreshProgress(9);
            }
        });
        // Committing before countDown means waiters never see a half-written model, and on any
        // exception the latch is not counted down here.
        session.getTransaction().commit();
        latch.countDown();
    }catch(NullPointerException npe){
        // A NullPointerException during this work is reported as iTunes not being installed, then
        // rethrown to the caller.
        MainWindow.logger.log(Level.SEVERE, "-----iTunes cannot be found, is it installed on this computer ?", npe);
        throw npe;
    }catch(
    Exception ex)
    {
        MainWindow.logger.log(Level.SEVERE, "-----iTunes model creation failed:" + ex.getMessage(), ex);
        throw ex;
    }
    finally
    {
        // Runs on success and on failure, so the session opened by beginTransaction is always
        // closed.
        HibernateUtil.closeSession(session);
    }

    }

}
