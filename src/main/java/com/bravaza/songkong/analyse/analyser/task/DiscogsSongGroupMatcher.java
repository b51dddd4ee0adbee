/*
 * Matches one group of songs to Discogs inside a single Hibernate transaction, then hands the
 * group on to the next pipeline stage. On a match it records match info and progress, commits, and
 * submits the whole group to the song saver service. When no match is found, the user options
 * decide what happens next. Songs not yet on a MusicBrainz release can go to
 * MusicBrainzSongMatcher one by one, each song can be retried alone with DiscogsSongMatcher, or
 * the group can simply be saved. Stale state, interruption and general failures still send the
 * group to the saver. The network, database and memory handlers do not. The finally block always
 * bumps the completed count, closes the session through SessionUtil and reports the work as done
 * to MainAnalyserService.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.math.BigInteger;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.hibernate.HibernateException;
import org.hibernate.StaleObjectStateException;
import org.hibernate.exception.GenericJDBCException;

public class DiscogsSongGroupMatcher extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean>
{
    /**
     * Set only after every hand-off in the try block has been made. The interruption and
     * general-error handlers read it to decide whether the group still needs to be sent to the
     * saver.
     */
    private boolean isSubmittedToNextTask = false;

    public DiscogsSongGroupMatcher(SongGroup songGroup)
    {
        super(songGroup);
    }

    @Override
    public Boolean call()
    {
        try
        {
            SessionUtil.log(this.getClass().getName(), songGroup, true);
            // A stop request or a group with no song ids ends the task at once. The finally block
            // still runs, so the completed count grows and workDone is reported even though the
            // call count was not incremented.
            if (SongKong.isStopTask() || songGroup.getSongIds().size() == 0)
            {
                return false;
            }
            SongKong.checkIn();
            pipelineCount.incCallCount();

            MainWindow.logger.warning("DiscogsSongGroupMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            // session is an inherited field, so the catch blocks and the finally block can roll it
            // back or close it. The songs are loaded through this same session, so any changes to
            // them belong to this one transaction.
            session = HibernateUtil.beginTransaction();
            List<Song> songs = songGroup.getSongs(session);
            // matchSongs comes from the superclass and reports whether the group could be matched
            // to Discogs. Everything after this point depends only on that boolean and the user
            // options.
            if(matchSongs(songGroup, songs))
            {
                // Match info and progress are written before the commit, so they land in the same
                // transaction as the matched songs. The session is committed and closed before the
                // group is queued for saving.
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);
                SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            else //Unable to Match by any means assuming release is correct
            {
                // Nothing matched, but the transaction is still committed and the session closed
                // before any follow-up tasks are queued.
                session.getTransaction().commit();
                HibernateUtil.closeSession(session);

                //MusicBrainz Enabled and not otherwise constrained, so try and match these songs to MusicBrainz.
                if ((UserOption.IS_SEARCH_MUSICBRAINZ.getBooleanValue()) && (!UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue() && !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue()))
                {
                    //But we only need to do that if all the songs havent already been matched to Musicbrainz.
                    boolean alreadyMatchedToMusicBrainz = true;
                    // The flag starts true and turns false at the first song whose matched bitmask
                    // lacks the MusicBrainz release bit, so an empty list leaves it true. For
                    // example, a value of 6 (binary 110) gives true for testBit(1) and testBit(2)
                    // and false for testBit(0).
                    for (Song song : songs)
                    {
                        BigInteger matched = BigInteger.valueOf(song.getMatched());
                        if (!matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
                        {
                            alreadyMatchedToMusicBrainz = false;
                            break;
                        }
                    }

                    if (alreadyMatchedToMusicBrainz)
                    {
                        SongSaverAnalyserService.getInstanceOf().submit(this, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
                    }
                    else //Match the songs not yet matched to MusicBrainz
                    {
                        // Each song becomes its own single-song group under the same parent. Songs
                        // without the MusicBrainz release bit go to MusicBrainzSongMatcher on the
                        // main analyser. The rest go straight to the saver, keyed by filename
                        // rather than by the group's short key. With three songs where only the
                        // second has the bit, two matcher tasks and one saver task are queued.
                        for(Song song:songs)
                        {
                            BigInteger matched = BigInteger.valueOf(song.getMatched());
                            if (!matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
                            {
                                SongGroup sg = new SongGroup(songGroup.getParent());
                                sg.addSongId(song.getRecNo());
                                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg));
                            }
                            //Already matched to MusicBrainz so just save this song
                            else
                            {
                                SongGroup sg = new SongGroup(songGroup.getParent());
                                sg.addSongId(song.getRecNo());
                                SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(song.getFilename(), sg));
                            }
                        }
                    }
                }
                //Musicbrainz disabled so process each song individually
                else if (!UserOption.IS_MATCH_BY_FOLDER_ONLY.getBooleanValue() && !UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getBooleanValue())
                {
                    // Reached when MusicBrainz search is off and neither constraint option is set.
                    // Each song is retried alone against Discogs by its own DiscogsSongMatcher.
                    for (Song song : songs)
                    {
                        SongGroup sg = new SongGroup(songGroup.getParent());
                        sg.addSongId(song.getRecNo());
                        MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(sg));
                    }
                }
                //Constrained by folder or all songs matched to release
                else
                {
                    // Reached when either constraint option is on, so songs are not matched one by
                    // one and the group is saved as it stands. For example, with MusicBrainz on
                    // but match-by-folder-only set, both earlier conditions fail and this branch
                    // runs.
                    SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
                }
            }
            // Reached only after every submission above returned without throwing.
            isSubmittedToNextTask = true;
            return true;
        }
        catch(StaleObjectStateException sose)
        {
            // A Hibernate stale object state sends the group to the saver unchanged and reports
            // failure.
            MainWindow.logger.log(Level.SEVERE,"Cannot resubmit DiscogsSongGroupMatcher because executor shutdown going to Save instead",sose);
            SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            return false;
        }
        catch (InterruptedException ie)
        {
            MainWindow.logger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:" + Strings.nullToEmpty(ie.getMessage()), ie);
            MainWindow.userInfoLogger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:" + Strings.nullToEmpty(ie.getMessage()), ie);
            // Queues the group for saving only if the try block did not finish its hand-offs, so
            // the group is not queued twice.
            if (!isSubmittedToNextTask)
            {
                SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            return false;
        }
        catch (NetworkRetriesExceededException ne)
        {
            // Network and unknown-host failures are passed to ExceptionHandling. The task returns
            // false without rolling back and without queuing the group for saving.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch (com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch (UnknownHostException une)
        {
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch (GenericJDBCException jde)
        {
            // Database errors roll back the inherited session before ExceptionHandling deals with
            // them, and the group is not sent on.
            SessionUtil.rollback(session);
            MainWindow.logger.severe("Failed");
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch (HibernateException he)
        {
            SessionUtil.rollback(session);
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher" + Strings.nullToEmpty(he.getMessage()), he);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher" + Strings.nullToEmpty(he.getMessage()), he);
            ExceptionHandling.handleHibernateException(he);
            return false;
        }
        catch (Exception e)
        {
            // Any other exception is logged to both loggers, rolled back, added to the error list
            // and counted. The group is still sent to the saver unless it was already handed on.
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher" + Strings.nullToEmpty(e.getMessage()), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher" + Strings.nullToEmpty(e.getMessage()), e);
            SessionUtil.rollback(session);
            Errors.addError("Unable to match group to Discogs:" + songGroup.getParent() + ":" + Strings.nullToEmpty(e.getMessage()), e);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            if (!isSubmittedToNextTask)
            {
                SongSaverAnalyserService.getInstanceOf().submit(this,new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
            }
            return false;
        }
        catch (OutOfMemoryError ome)
        {
            // OutOfMemoryError is an Error rather than an Exception, so the handler above does not
            // catch it and it needs its own block.
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            SessionUtil.rollback(session);
            return false;
        }
        finally
        {
            // Runs on every exit, including the early stop return, so the completed count can grow
            // for calls that never incremented the call count.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            SessionUtil.log(this.getClass().getName(), songGroup, false);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
    }
}
