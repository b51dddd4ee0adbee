package com.bravaza.songkong.analyse.analyser;

import com.bravaza.acoustid.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.MatchedToDiscogsCache;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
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

/**
 * Match a group of songs to a single Discogs release. If the group cannot be matched, the songs are passed on
 * to MusicBrainz or to individual Discogs matching depending on the user preferences, and are finally saved.
 */
public class DiscogsSongGroupMatcher  extends AbstractDiscogsSongGroupMatcher implements Callable<Boolean>
{
    //Have we finally submitted this to the Final SongSave task
    private boolean isSubmittedToNextTask=false;

    /**
     * The group and its counters are held by the superclass; this class only decides where the
     * songs go next.
     */
    public DiscogsSongGroupMatcher(SongGroup songGroup)
    {
        super(songGroup);
    }

    /**
     * Model Task, very unlikely to handle cancelTask
     */
    public Boolean call()
    {
        try
        {
            SessionUtil.log(this.getClass().getName(),songGroup,true);
            // An empty group or a stop request returns before checkIn and incCallCount, but the
            // finally block still runs. So the completed count rises and workDone is called, while
            // no SongSaver is submitted for this group.
            if (SongKong.isStopTask() || songGroup.getSongIds().size() == 0)
            {
                return false;
            }
            
            SongKong.checkIn();
            pipelineCount.incCallCount();
            MainWindow.logger.warning("DiscogsSongGroupMatcher:start:" + songGroup.getParent() + ":" + songGroup.getSongIds().size());

            //Take each and every song in the group and match to Discogs Release, even if they have already been matched to
            //another Release
            session = HibernateUtil.beginTransaction();
            // The songs belong to the session just opened. matchSongs and both cache updates must
            // run before the commit below, while that session is still open.
            List<Song> songs = songGroup.getSongs(session);

            //Try and match all songs to the same Discogs Release
            if (matchSongs(songGroup, songs))
            {
                //Update match information for songs so that matched to Discogs
                MatchedToDiscogsCache.saveMatchInfoForRelease(session, songs);

                //Now update db with the match information and update progress count
                MatchedToDiscogsCache.updateProgressAndCounts(new HashSet<Song>(songs));

                //Save now makes sure any changes to the Discogs object is saved to database
                session             .getTransaction()
                                    .commit();

                // The session is closed before the save task is submitted, so SongSaver never runs
                // while this transaction is still open.
                HibernateUtil       .closeSession(session);

                //Save to song file
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(),songGroup.getSongIds()));
            }
            else
            {
                // Commit even when no release matched, so anything written during the attempt is
                // kept before the songs are handed to other tasks.
                session             .getTransaction()
                                    .commit();

                HibernateUtil       .closeSession(session);

                //Check whether every song in the group is already matched to a MusicBrainz release
                if (UserPreferences.getInstance().isSearchMusicBrainz() && !UserPreferences.getInstance().isMatchByFolderOnly() && !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
                {
                    // This starts true, so the loop only has to find one song without the
                    // MusicBrainz release bit. An empty list would count as all matched, but empty
                    // groups have already returned above.
                    boolean alreadyMatchedToMusicBrainz = true;
                    for (Song song : songs)
                    {
                        // getMatched is a bit field. If the bit number were 2, a value of 5
                        // (binary 101) has it set and a value of 3 (binary 011) does not.
                        BigInteger matched = BigInteger.valueOf(song.getMatched());
                        if (!matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
                        {
                            alreadyMatchedToMusicBrainz = false;
                            break;
                        }
                    }

                    //All songs are already matched to MusicBrainz therefore we do not need to match again
                    //so just save to song file
                    if (alreadyMatchedToMusicBrainz)
                    {
                        MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
                    }

                    //Not all songs are matched to MusicBrainz so match the unmatched ones individually
                    //and save the rest
                    else
                    {
                        //Search individually
                        for (Song song : songs)
                        {
                            BigInteger matched = BigInteger.valueOf(song.getMatched());
                            if (!matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
                            {
                                // Each unmatched song gets its own one-song group under the same
                                // parent, so the MusicBrainz matcher works on that file alone.
                                SongGroup sg = new SongGroup(songGroup.getParent());
                                sg.addSongId(song.getRecNo());
                                MainAnalyserService.getInstanceOf().submit(this, new MusicBrainzSongMatcher(sg, song.getRecNo()));
                            }
                            else
                            {
                                // Songs already matched are saved one by one, keyed by filename
                                // rather than the group key.
                                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(song.getFilename(), song.getRecNo()));
                            }
                        }
                    }
                }
                //Not matching to MusicBrainz but need to attempt to match on an individual basis
                else if (!UserPreferences.getInstance().isMatchByFolderOnly() && !UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly())
                {
                    // Every song is matched on its own. Each DiscogsSongMatcher submits its own
                    // SongSaver, so no group-level save is submitted on this path.
                    for (Song song : songs)
                    {
                        SongGroup sg = new SongGroup(songGroup.getParent());
                        sg.addSongId(song.getRecNo());
                        MainAnalyserService.getInstanceOf().submit(this, new DiscogsSongMatcher(sg, song.getRecNo()));
                    }
                }
                else
                {
                    // With folder-only or whole-release-only matching there is no per-song
                    // fallback, so the unmatched group is only saved.
                    MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
                }
            }
            // This is set only after every submission above has been made. The
            // InterruptedException and Exception handlers check it so that a group already handed
            // on is not saved a second time.
            isSubmittedToNextTask = true;
        }
        catch(StaleObjectStateException sose)
        {
                // This catch must stay ahead of the HibernateException catch, because
                // StaleObjectStateException is a subclass and would otherwise never reach here.
                MainWindow.logger.log(Level.SEVERE, "Cannot resubmit DiscogsSongGroupMatcher because executor shutdown going to Save instead",sose);
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
               return false;
        }
        catch(InterruptedException ie)
        {
            // After an interrupt the songs are still saved, unless they were already submitted to
            // a later task.
            MainWindow.logger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:" + ie.getMessage(), ie);
            MainWindow.userInfoLogger.log(Level.SEVERE, "---DiscogsSongGroupMatcher:" + ie.getMessage(), ie);
            if (isSubmittedToNextTask == false)
            {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
            return false;
        }
        catch(NetworkRetriesExceededException ne)
        {
            // Two different NetworkRetriesExceededException types exist, one from the Acoustid
            // client and one from the search client. Neither path submits a save.
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAcoustidNetworkRetriesExceeded(ne);
            return false;
        }
        catch(com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException ne)
        {
            MainWindow.userInfoLogger.severe(ne.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(ne);
            return false;
        }
        catch(UnknownHostException une)
        {
            // A failed host lookup is handled the same way as the search client running out of
            // retries.
            MainWindow.userInfoLogger.severe(une.getClass().getName());
            ExceptionHandling.handleAlbunackNetworkRetriesExceeded(une);
            return false;
        }
        catch(GenericJDBCException jde)
        {
            // GenericJDBCException is a HibernateException, so it has to be caught first to get
            // database-specific handling. No save is submitted here.
            MainWindow.logger.severe("Failed");
            ExceptionHandling.handleDatabaseException(jde);
            return false;
        }
        catch(HibernateException he)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher"+ he.getMessage(), he);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher"+ he.getMessage(), he);
            ExceptionHandling.handleHibernateException(he);
            return false;
        }
        catch(Exception e)
        {
            MainWindow.userInfoLogger.log(Level.SEVERE, songGroup.getShortKey() + "DiscogsSongGroupMatcher" + e.getMessage(), e);
            MainWindow.logger.log(Level.SEVERE, songGroup.getShortKey() +"DiscogsSongGroupMatcher"+ e.getMessage(), e);
            // The transaction is rolled back first, and the group is then still sent to save
            // below.
            SessionUtil.rollback(session);
            Errors.addError("Unable to match group to Discogs:" + songGroup.getParent() + ":" + e.getMessage(), e);
            Counters.getErrors().getCounter().incrementAndGet();
            SongKong.refreshProgress(12);

            //Even if error we still save results
            if (isSubmittedToNextTask == false)
            {
                MainAnalyserService.getInstanceOf().submit(this, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
            }
            return false;
        }
        catch(java.lang.OutOfMemoryError ome)
        {
            // OutOfMemoryError is an Error, not an Exception, so only this handler catches it. No
            // save is submitted.
            SessionUtil.rollback(session);
            ExceptionHandling.handleOutOfMemory(ome, songGroup);
            return false;
        }
        finally
        {
            // This runs on every path, including the early stop return, so each call counts as
            // completed once and calls workDone once.
            pipelineCount.incCompletedCount();
            SessionUtil.commitAndClose(session, songGroup);
            SessionUtil.log(this.getClass().getName(),songGroup,false);
            MainAnalyserService.getInstanceOf().workDone(this);
        }
        // This is reached only when no exception was caught. Stop requests and empty groups return
        // false above.
        return true;
    }

}
