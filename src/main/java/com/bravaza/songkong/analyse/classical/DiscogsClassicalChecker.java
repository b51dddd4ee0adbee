/*
 * Decides whether a release taken from Discogs is classical and records the verdict on its songs.
 * updateClassical builds the release's track list and passes it to the collection form of
 * isClassical. That method first applies the user's identify-classical preference and a
 * release-title check, and otherwise lets each track vote through the per-track isClassical. The
 * per-track check totals evidence from the title, labels, track artist credit, recording artist
 * relations and genres. Songs are updated only where DoUpdate allows a Discogs change to the
 * IS_CLASSICAL field.
 */
package com.bravaza.songkong.analyse.classical;

import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.analyse.multiselectoption.DiscogsGenreType;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class DiscogsClassicalChecker extends ClassicalChecker
{
    /**
     * Given a list oftracks , check each combination against the track artist utilising the release data to make our
     * decision
     *
     * @return if more classical than not
     */
    @Override
    public boolean isClassical(Collection<Medium.TrackList.Track> tracks, Release release)
    {
        // A stopped task answers false at once, without inspecting any track.
        if (SongKong.isStopTask())
        {
            return false;
        }

        //Does Not Matter What Kind of Album, we are forcing classical
        if (UserPreferences.getInstance().getIdentifyClassical() == IdentifyClassicalOptions.ALL_CLASSICAL.ordinal())
        {
            return true;

            //Does Not Matter What kind of Album, we are forcing NON classical
        } else if (UserPreferences.getInstance().getIdentifyClassical() == IdentifyClassicalOptions.NONE_CLASSICAL.ordinal())
        {
            return false;

            //Does Matter What kind of Album, we are letting Checking if Release is classical influence it.
        } else if (NotClassicalReleaseMatcher.isNameMatch(release.getTitle()))
        {
            return false;
        } else
        {
            // Every track gives one vote, and classical must win strictly: 3 against 3 gives
            // false, and an empty collection gives 0 against 0, also false.
            int isClassical = 0;
            int isNotClassical = 0;
            for (Medium.TrackList.Track next : tracks)
            {
                if (isClassical(release, next))
                {
                    isClassical++;
                } else
                {
                    isNotClassical++;
                }
            }
            if (isClassical > isNotClassical)
            {
                MainWindow.logger.info("ISCLASSICAL:" +ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":"+ release.getId() + ":" + release.getTitle() + "IC:" + isClassical + ":INC:" + isNotClassical);
                return true;
            } else
            {
                MainWindow.logger.info("NOTCLASSICAL:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":" + release.getId() + ":" + release.getTitle() + ":IC:" + isClassical + ":INC:" + isNotClassical);
                return false;
            }
        }
    }

    /**
     * Test to determine if this track of the release is classical.
     */
    @Override
    public boolean isClassical(Release release, Medium.TrackList.Track track)
    {
        // scoreCheck counts the pieces of evidence that were weighed and score counts those that
        // pointed to classical; the verdict compares the two at the end.
        MainWindow.logger.config("Classical Checking "+release.getId() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getTrackLevelArtistCredit(track, release))+":"+ TrackHelper.getTitle(track));
        try
        {
            int score = 0;
            int scoreCheck = 0;

            //Title
            if(TrackHelper.getTitle(track).equals("[untitled]") || TrackHelper.getTitle(track).equals("[silence]"))
            {
                return false;
            }
            // A title match raises both counters, while a non-matching title raises neither, so
            // the title only ever helps.
            if (ClassicalTitleMatcher.isMatch(TrackHelper.getTitle(track)))
            {
                MainWindow.logger.fine("IsClassicalRecordingTrackArtist:" + release.getId() + ":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                scoreCheck++;
                score++;
            }

            //Label
            if (release.getLabelInfoList() != null && release.getLabelInfoList().getLabelInfo() != null && release.getLabelInfoList().getLabelInfo().size() > 0)
            {
                scoreCheck++;
                if (ClassicalLabelMatcher.isMatch(release))
                {
                    MainWindow.logger.fine("IsClassicalRecordingLabel:" + release.getId() + ":" + TrackHelper.getTitle(track) +":"+release.getTitle());
                    score++;
                }
            }

            //Track Artist Credit
            scoreCheck++;
            ArtistCredit ac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);


            String artistName = ArtistCreditHelper.getArtistNameFromArtistCredit(ac);
            //Try matching against persons first -this may be an ensemble but still give a chance to see if they are also a person
            if (ClassicalPersonMatcher.isNameMatch(artistName))
            {
                MainWindow.logger.fine("IsClassicalPerson:" + release.getId() + ":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                score++;
            }
            //Try matching artist name as a composer
            else if(ClassicalComposerMatcher.isMatch(artistName))
            {
                MainWindow.logger.fine("IsClassicalComposer:" + release.getId() + ":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                score++;
            }
            //Try matching artist name as a conductor
            else if(ClassicalConductorMatcher.isMatch(artistName))
            {
                MainWindow.logger.fine("IsClassicalConductor:" + release.getId() + ":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                score++;
            }

            //RELATION LISTS
            if (track.getRecording() != null && track.getRecording().getRelationList() != null && !track.getRecording().getRelationList().isEmpty())
            {
                List<RelationList> relationListList = track.getRecording().getRelationList();
                for (RelationList relationList : relationListList)
                {
                    //Relation List Artists
                    if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                    {
                        if (relationList.getRelation().size() > 0)
                        {
                            scoreCheck++;
                            boolean isClassicalConductorOrOrchestra = isClassicalRole(release, track, relationList);
                            if(isClassicalConductorOrOrchestra)
                            {
                                score++;
                            }
                            InstrumentCount ic = isClassicalPerformer(release, track, relationList);
                            if (ic.getClassicalInstrumentCount() > ic.getPoprockCount())
                            {
                                scoreCheck++;
                                score++;
                            }
                            else if (ic.getClassicalInstrumentCount() < ic.getPoprockCount())
                            {
                                scoreCheck++;
                            }
                        }
                    }
                }
            }

            //Release Genres and Styles
            if(release.getGenreList()!=null)
            {
                for(String genre:release.getGenreList().getGenre())
                {
                    //Check whether a Discogs Genre
                    if(DiscogsGenreType.isClassical(genre))
                    {
                        return true;
                    }
                }
                for(String genre:release.getGenreList().getGenre())
                {
                    if(ClassicalGenreMatcher.isMatch(genre))
                    {
                        return true;
                    }
                }
            }


            // Decision time,we are fairly generous here
            if (score * 2 >= scoreCheck)
            {
                MainWindow.logger.config("MatchesClassical:" + score + ":" + scoreCheck + ":" + release.getId() + ":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                return true;
            } else
            {
                MainWindow.logger.config("NotClassical:" + score + ":" + scoreCheck + ":" + release.getId() + ":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                return false;
            }
        }
        catch (RuntimeException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            Errors.addError(ex.getMessage(), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    /**
     * Writes "1" or "0" to IS_CLASSICAL for each song whose Discogs update is permitted and
     * returns the album verdict. If the task is stopped, no song is touched and the method returns
     * false.
     */
    public boolean updateClassical(Set<Song> songs, Release release)
    {
        if (SongKong.isStopTask())
        {
            return false;
        }

        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);

        //Mark songs as classical only if we identify it as a classical album over all
        if (isClassical(tracksOnRelease, release))
        {
            for (Song song : songs)
            {
                if (DoUpdate.doDiscogsUpdateField(song, SongFieldName.IS_CLASSICAL))
                {
                    song.setField(SongFieldKey.IS_CLASSICAL, "1");
                }
            }
            return true;
        } else
        {
            for (Song song : songs)
            {
                if (DoUpdate.doDiscogsUpdateField(song, SongFieldName.IS_CLASSICAL))
                {
                    song.setField(SongFieldKey.IS_CLASSICAL, "0");
                }
            }
            return false;
        }
    }
}
