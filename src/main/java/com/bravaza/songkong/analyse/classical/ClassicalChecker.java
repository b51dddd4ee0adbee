package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.jthinksearch.client.schema.ArtistRelationType;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.analyse.multiselectoption.DiscogsGenreType;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.analyse.musicbrainz.ArtistWrapper;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.MutableInteger;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Decides whether tracks and releases are classical by scoring and voting, and groups classical
 * tracks into works with part and movement numbers.
 */
public class ClassicalChecker
{

    /** Work out if all tracks on a given release are classical or not
    *
    * @param songTrackMap
    * @param release
    */
    public boolean updateClassical(LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap,Release release)
    {
        // A stopped task returns false without writing IS_CLASSICAL to any song.
        if(SongKong.isStopTask())
        {
            return false;
        }

        // The vote uses every track on the release, not only those in songTrackMap, but only the
        // songs in the map have the field written.
        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);

        if(isClassical(tracksOnRelease,release))
        {
            // When the field is marked never-modify, no song is touched, but the return value
            // still reports the release result.
            if (!UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL))
            {
                for (Song song : songTrackMap.keySet())
                {
                    song.setField(SongFieldKey.IS_CLASSICAL, "1");
                }
            }
            return true;
        }
        else
        {
            if (!UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL))
            {
                for (Song song : songTrackMap.keySet())
                {
                    song.setField(SongFieldKey.IS_CLASSICAL, "0");
                }
            }
            return false;
        }
    }

    /** Is whole release classical?
     *
     * @param tracks
     * @param release
     * @return
     */
    public boolean isClassical(Collection<Medium.TrackList.Track> tracks, Release release)
    {
        if(SongKong.isStopTask())
        {
            return false;
        }

        // The stored option is compared by enum ordinal, so reordering IdentifyClassicalOptions
        // changes the meaning of a saved preference. The forced all or none settings bypass every
        // check below, including the release group and release exclusions.
        if(UserPreferences.getInstance().getIdentifyClassical()== IdentifyClassicalOptions.ALL_CLASSICAL.ordinal())
        {
            return true;
        }
        else if(UserPreferences.getInstance().getIdentifyClassical()==IdentifyClassicalOptions.NONE_CLASSICAL.ordinal())
        {
            return false;
        }
        else
        {
            if((release.getReleaseGroup()!=null) && (release.getReleaseGroup().getId()!=null))
            {
                // The exclusion matchers run before any track is scored. A match makes the whole
                // release not classical, whatever its tracks would score.
                if(NotClassicalReleaseGroupMatcher.isMatch(release.getReleaseGroup().getId()))
                {
                    return false;
                }
            }

            if(NotClassicalReleaseMatcher.isIdMatch(release.getId()))
            {
                return false;
            }
            int isClassical = 0;
            int isNotClassical = 0;
            for(Medium.TrackList.Track next: tracks)
            {
                if(isClassical(release,next))
                {
                    isClassical++;
                }
                else
                {
                    isNotClassical++;
                }
            }
            // The release needs a strict majority of classical tracks. A tie, or an empty track
            // collection (0 > 0 fails), counts as not classical.
            if((isClassical)>isNotClassical)
            {
                MainWindow.logger.info("ISCLASSICAL:"+ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":" +release.getId()+":"+release.getTitle()+"IC:"+isClassical+":INC:"+isNotClassical);
                return true;
            }
            else
            {
                MainWindow.logger.info("NOTCLASSICAL:"+ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())+":" +release.getId()+":"+ release.getTitle()+":IC:"+isClassical+":INC:"+isNotClassical);
                return false;
            }
        }
    }

    /** Is whole release classical?
     *
     * @param songTrackMap
     * @param release
     * @return
     */
    public boolean isClassical(LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap,Release release)
    {
        // Unlike updateClassical, this variant votes only over the tracks held in the map.
        return isClassical(songTrackMap.values(),release);
    }

    /** Role, are the roles that suggest this is a classical track
    *
    * @param release
    * @param track
    * @param relationList
    * @return
    */
    public boolean isClassicalRole(Release release,Medium.TrackList.Track track,RelationList relationList)
    {
        // Returns on the first conductor, composer or orchestra relation. Relations of any other
        // type are passed over.
        for(Relation relation : relationList.getRelation())
        {
            //Role level
            if(relation.getType().equals(ArtistRelationType.CONDUCTOR.getValue()))
            {
                //Has conductor role, good sign of classical
                MainWindow.logger.fine("IsClassicalConductor:" + release.getId()+":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                return true;
            }
            else if(relation.getType().equals(ArtistRelationType.COMPOSER.getValue()))
            {
                //Has composer role, good sign of classical
                MainWindow.logger.fine("IsClassicalComposer:" + release.getId()+":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                return true;
            }
            else if(relation.getType().equals(ArtistRelationType.ORCHESTRA.getValue()))
            {
                //Has orchestra role, good sign of classical
                MainWindow.logger.fine("IsClassicalOrchestra:" + release.getId()+":" + TrackHelper.getTitle(track)+":"+release.getTitle());
                return true;

            }
        }
        return false;
    }


    /** Performer, do any of the performers suggest this is a classical track
     *
     * @param release
     * @param track
     * @param relationList
     * @return
     */
    public InstrumentCount isClassicalPerformer(Release release, Medium.TrackList.Track track, RelationList relationList)
    {
        // Each instrument relation with an attribute list lands in exactly one bucket. It is
        // classical if any of its instruments is classical, otherwise "nothing" if any is
        // classical-or-pop, otherwise pop/rock. An empty attribute list therefore counts as
        // pop/rock. A relation with no attribute list is not counted.
        InstrumentCount ic = new InstrumentCount();
        for(Relation relation : relationList.getRelation())
        {
            if(relation.getType().equals(ArtistRelationType.INSTRUMENT.getValue()))
            {
                boolean isClassicalMatch = false;
                boolean isClassicalOrPopMatch = false;
                if((relation.getAttributeList()!=null) && (relation.getAttributeList().getAttribute()!=null))
                {
                    for(String attr : relation.getAttributeList().getAttribute())
                    {
                        if(ClassicalInstrument.isMatch(attr))
                        {
                            isClassicalMatch = true;
                        }
                        else if(ClassicalOrPopRockInstrument.isMatch(attr))
                        {
                            isClassicalOrPopMatch = true;
                        }
                    }

                    if(isClassicalMatch)
                    {
                        //This looks at the instruments the performer plays, if they
                        //can play more than one instrument check for classical or poprock match, they count as
                        //classical if any of the instruments are classical.
                        ic.incClassicalInstrumentCount();
                    }
                    else if(isClassicalOrPopMatch)
                    {
                        //Can play lots of instruments so not conclusive evidence of classical
                        ic.incNothingCount();
                    }
                    else
                    {
                        ic.incPoprockCount();
                    }
                }
            }
        }
        return ic;
    }

    /** Work out if an individual track is classical based on metadata, uses lots of different checks so outcome
     * always based on score
     */
    public boolean isClassical(Release release,Medium.TrackList.Track track)
    {   
        MainWindow.logger.config("Classical Checking "+ release.getId() + ":" + ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getTrackLevelArtistCredit(track, release)) +":"+ TrackHelper.getTitle(track));
        try
        {

            int score = 0;
            int scoreCheck = 0;

            //Not classical (yet) untitled tracks
            if(TrackHelper.getTitle(track).equals("[untitled]") || TrackHelper.getTitle(track).equals("[silence]"))
            {
                // Placeholder titles are ruled out before any scoring or genre check. In the
                // release vote they count as not-classical tracks, even on a release with a
                // classical genre.
                return false;
            }

            /* MusicBrainz Work stores classical type concepts */
            if((track.getRecording()!=null) && (!Strings.isNullOrEmpty(track.getRecording().getWork1Type())))
            {
                if(WorkType.isClassical(track.getRecording().getWork1Type()))
                {
                    MainWindow.logger.fine("IsClassicalWorkType:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                    scoreCheck++;
                    score++;
                }
                else if(WorkType.isNotClassical(track.getRecording().getWork1Type()))
                {
                    MainWindow.logger.fine("IsNotClassicalWorkType:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                    // A work type known to be not classical adds a check without a score, which
                    // lowers the ratio. A work type in neither list adds nothing.
                    scoreCheck++;
                }
            }

            /* If track artist differs from recording artist probably a classical work realm*/
            if((track!=null) && (track.getArtistCredit()!=null) && (track.getRecording()!=null) && (track.getRecording().getArtistCredit()!=null) && (ArtistCreditHelper.isTrackArtistsDifferentToRecordingArtists(track)))
            {
                    MainWindow.logger.fine("IsClassicalRecordingTrackArtist:"+release.getId()+":"+ TrackHelper.getTitle(track)+":"+release.getTitle());
                    scoreCheck++;score++;
            }

            /** Multiple work tags set, close to were it has to be classical */
            if((track.getRecording()!=null) && (!Strings.isNullOrEmpty(track.getRecording().getWork2Id())))
            {
                    MainWindow.logger.fine("IsClassicalMultiWork:"+release.getId()+":"+TrackHelper.getTitle(track)+":"+release.getTitle());
                    scoreCheck++;score++;
            }

            /** Look for words in thetitle that suggest it is classical  */
            if(ClassicalTitleMatcher.isMatch(TrackHelper.getTitle(track)))
            {
                MainWindow.logger.fine("IsClassicalRecordingTrackArtist:"+release.getId()+":"+ TrackHelper.getTitle(track)+":"+release.getTitle());
                scoreCheck++;score++;
            }

            /**  Check particular labels */
            if((release.getLabelInfoList()!=null) && (release.getLabelInfoList().getLabelInfo()!=null) && (release.getLabelInfoList().getLabelInfo().size()>0))
            {
                // The label check only counts when the release has label info, so a release
                // without labels is not marked down for it.
                scoreCheck++;
                if(ClassicalLabelMatcher.isMatch(release))
                {
                    MainWindow.logger.fine("IsClassicalRecordingLabel:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                    score++;
                }
            }

            /**  Check particular person*/
            scoreCheck++;
            // This check always counts, but it scores at most one point, whichever of person,
            // composer or conductor matches first.
            if(ClassicalPersonMatcher.isMatch(ArtistCreditHelper.getTrackLevelArtistCredit(track, release)))
            {
                MainWindow.logger.fine("IsClassicalPerson:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                score++;
            }
            else if(ClassicalComposerMatcher.isMatch(ArtistCreditHelper.getTrackLevelArtistCredit(track, release)))
            {
                MainWindow.logger.fine("IsClassicalComposer:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                score++;
            }
            else if(ClassicalConductorMatcher.isMatch(ArtistCreditHelper.getTrackLevelArtistCredit(track, release)))
            {
                MainWindow.logger.fine("IsClassicalConductor:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                score++;
            }

            /** Check the Roles and Performers of the tracks to see if suggest classical*/
            if((track.getRecording()!=null) && (track.getRecording().getRelationList()!=null) &&
               (!track.getRecording().getRelationList().isEmpty()))
            {
                List<RelationList> relationListList = track.getRecording().getRelationList();
                for(RelationList relationList : relationListList)
                {
                    if(relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                    {
                        //Track level information about the artists involved
                        if(relationList.getRelation().size()>0)
                        {
                            // Each artist relation list with at least one relation adds one check
                            // for roles. Instruments add a second check only when the classical
                            // and pop/rock counts differ. Equal counts, including none at all, add
                            // nothing, so one list can score at most 2 of 2.
                            scoreCheck++;
                            boolean isClassicalConductorOrOrchestra = isClassicalRole(release,track,relationList);
                            if(isClassicalConductorOrOrchestra)
                            {
                                //Has conductor or orchestra role, good sign of classical
                                score++;
                            }
                            InstrumentCount ic = isClassicalPerformer(release,track,relationList);
                            if(ic.getClassicalInstrumentCount()>ic.getPoprockCount())
                            {
                                //Has instrument of the same type typically used in classical
                                scoreCheck++;score++;
                            }
                            else if(ic.getClassicalInstrumentCount()<ic.getPoprockCount())
                            {
                                //Has instrument of the same type typically used in pop
                                scoreCheck++;
                            }
                        }
                    }
                }
            }

            /**  Check genre for tracks*/
            if(release.getGenreList()!=null)
            {
                // Any classical genre on the release returns true at once, overriding every score
                // gathered above for this track. The Discogs genre list is tried before the
                // general genre matcher.
                for(String genre:release.getGenreList().getGenre())
                {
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


            // A track is classical when at least half of the counted checks scored. For example, 2
            // of 4 passes because 4 >= 4, and 1 of 3 fails because 2 < 3. scoreCheck is always at
            // least 1 here because the person check always counts, so a track with no score never
            // passes this rule.
            if(score*2 >= scoreCheck)
            {
                MainWindow.logger.config("MatchesClassical:" + score+":"+scoreCheck+":"+ release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                return true;
            }
            else
            {
                MainWindow.logger.config("NotClassical:" +score+":"+scoreCheck+":"+release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                return false;
            }
        }
        catch (RuntimeException ex)
        {
            // Any runtime failure while scoring is logged and counted as an error, and the track
            // is then treated as not classical.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            Errors.addError(ex.getMessage(),ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
    }


    /** Does the user want to treat this as Classical?
     *
     * @param song
     * @return boolean true if treat this as classical
     */
    public static boolean isTreatAsClassical(Song song)
    {                                                                                                                                                                       
        // This needs both the user option and a stored IS_CLASSICAL of exactly "1"; any other
        // stored value gives false.
        return (UserOption.IS_APPLY_CLASSICAL.getBooleanValue()) && (song.getFieldValueOrEmptyString(SongFieldKey.IS_CLASSICAL).equals("1"));
    }

    /** Does this track has only one level of work set
    *
    * @param track
    * @return
    */
    private boolean isSingleLevelWork(Medium.TrackList.Track track)
    {
        Recording recording  = track.getRecording();
        // Returns true only when work1 is set and work2 is empty. A track with no work1 is not
        // single-level. The recording must be non-null.
        if((!Strings.isNullOrEmpty(recording.getWork1Id())) && (Strings.isNullOrEmpty(recording.getWork2Id())))
        {
            return true;
        }
        return false;
    }

    /** Does this track have a musicbrainz Work that can be used as a work on its own
     */
    private boolean groupByMusicBrainzWork(Medium.TrackList.Track track,ArrayListMultimap<String,WorkNameAndTrack> tracksByWork)
    {
        Recording recording  = track.getRecording();
        // Both branches need work1 and work2 set and differ only on work3. Any track with two or
        // more work levels is therefore grouped under its work2 name. The key is lowercased, so
        // names that differ only in case share a group, while WorkNameAndTrack keeps the original
        // spelling.
        if((!Strings.isNullOrEmpty(recording.getWork1Id())) && (!Strings.isNullOrEmpty(recording.getWork2Id())) && (Strings.isNullOrEmpty(recording.getWork3Id())))
        {
            tracksByWork.put(recording.getWork2Name().toLowerCase(),new WorkNameAndTrack(recording.getWork2Name(),track));
            return true;
        }
        else if((!Strings.isNullOrEmpty(recording.getWork1Id())) && (!Strings.isNullOrEmpty(recording.getWork2Id())) && (!Strings.isNullOrEmpty(recording.getWork3Id())))
        {
            //Regardless of work3 data we use work2 for work
            tracksByWork.put(recording.getWork2Name().toLowerCase(),new WorkNameAndTrack(recording.getWork2Name(),track));
            return true;
        }
        return false;
    }

    /** With all the work names set, this method fills in the work, part and movement for each track
     *
     * @param workDetailsByTrackId
     * @param tracksForWork
     * @param isContiguousTracks
     * @param composer
     */
    private void setWorkForTrack(Map<String, MovementAndWork> workDetailsByTrackId, List<WorkNameAndTrack> tracksForWork, boolean isContiguousTracks, Artist composer)
    {
        String previousPartNo = null;

        // Both counters live for one call. Letter-suffix shifts carry across the tracks of a
        // single work but start again at zero for each work.
        MutableInteger extraCountBecauseOfPartLetters = new MutableInteger();
        MutableInteger extraCountForThisMovementOnly = new MutableInteger();
        // The part number returned for one track is passed into the next call. That is how a
        // change of roman numeral between consecutive tracks of the work is detected.
        for(WorkNameAndTrack trackForWork : tracksForWork)
        {
                //For each track
                Medium.TrackList.Track nextTrack = trackForWork.getTrack();

                //Create movement details for this track
                MovementAndWork maw = new MovementAndWork(isContiguousTracks);
                //Work
                maw.setWork(trackForWork.getFinalWorkName());
                //No of tracks in work, so in SongKong its consider movements, so includes any short tracks whether musicbrainz
                //considers them part of the movement or not
                maw.setMovementTotal(tracksForWork.size());

                Recording recording = nextTrack.getRecording();
                //Track itself part of multi musicbrainz work
                if((!Strings.isNullOrEmpty(recording .getWork1Id())) && (!Strings.isNullOrEmpty(recording .getWork2Id())))
                {
                    maw.setHasMultiLevelMusicBrainzWorks(true);
                }

                //Overall work is the highest level work that has an opera work format
                if(!Strings.isNullOrEmpty(recording.getWork8Name()) && WorkType.isOperaWorkFormat(recording.getWork8Type()))
                {
                    // Levels are tried from work8 down to work3, so the highest level with an
                    // opera work format becomes the overall work. If none qualifies, the overall
                    // work is the track's own work name, with its type taken from work2, else
                    // work1, else not set here.
                    maw.setOverallWork(recording.getWork8Name());
                    maw.setOverallWorkType(recording.getWork8Type());
                }
                else if(!Strings.isNullOrEmpty(recording.getWork7Name()) && WorkType.isOperaWorkFormat(recording.getWork7Type()))
                {
                    maw.setOverallWork(recording.getWork7Name());
                    maw.setOverallWorkType(recording.getWork7Type());
                }
                else if(!Strings.isNullOrEmpty(recording.getWork6Name()) && WorkType.isOperaWorkFormat(recording.getWork6Type()))
                {
                    maw.setOverallWork(recording.getWork6Name());
                     maw.setOverallWorkType(recording.getWork6Type());
                }
                else if(!Strings.isNullOrEmpty(recording.getWork5Name()) && WorkType.isOperaWorkFormat(recording.getWork5Type()))
                {
                    maw.setOverallWork(recording.getWork5Name());
                    maw.setOverallWorkType(recording.getWork5Type());
                }
                else if(!Strings.isNullOrEmpty(recording.getWork4Name()) && WorkType.isOperaWorkFormat(recording.getWork4Type()))
                {
                    maw.setOverallWork(recording.getWork4Name());
                    maw.setOverallWorkType(recording.getWork4Type());
                }
                else if(!Strings.isNullOrEmpty(recording.getWork3Name()) && WorkType.isOperaWorkFormat(recording.getWork3Type()))
                {
                    maw.setOverallWork(recording.getWork3Name());
                    maw.setOverallWorkType(recording.getWork3Type());
                }
                else
                {
                    maw.setOverallWork(maw.getWork());
                    if(!Strings.isNullOrEmpty(recording.getWork2Type()))
                    {
                        maw.setOverallWorkType(recording.getWork2Type());
                    }
                    else if(!Strings.isNullOrEmpty(recording .getWork1Type()))
                    {
                        maw.setOverallWorkType(recording.getWork1Type());
                    }
                }

                if(composer!=null)
                {
                    // A composer is passed in only when the work group has exactly one composer.
                    String composerNameFromTag = createComposerLastNameForWork(composer);
                    maw.setComposer(composerNameFromTag);
                }

                //Prefix the overall work with the composer if the user wants that
                if(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK.getBooleanValue())
                {
                    if(maw.getComposer()!=null)
                    {
                        // The prefix already ends with ": ", so plain concatenation gives, for
                        // example, "Last: Work".
                        maw.setOverallWork(maw.getComposer()+ maw.getOverallWork());
                    }
                }

                //Information about this movement
                previousPartNo = setMovementAndPartForWork(maw, nextTrack, tracksForWork, extraCountBecauseOfPartLetters, extraCountForThisMovementOnly, previousPartNo);


                //Store details for this track
                workDetailsByTrackId .put(nextTrack.getId(), maw);
         }
    }

    /** Create the composer prefix used for a work name, e.g. "LastName: "
     *
     * @param composer
     * @return
     */
    public static String createComposerLastNameForWork(Artist composer)
    {
        //Get composer name, if user wants to transliterate we just use this whole name right now.s
        if((UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getBooleanValue()) || (Strings.isNullOrEmpty(composer.getLatinName())))
        {
            // The initials form is used when transliteration is on or the composer has no latin
            // name. Otherwise the last word of getName is used.
            StringBuilder sb = ComposerExtractInitials.getLastnameWithInitials(composer);
            // The builder loses its last two characters before ": " is appended. A builder of two
            // characters or fewer is kept whole.
            if(sb.length()>2)
            {
                sb.setLength(sb.length() - 2);
            }
            return sb + ": ";
        }
        //Has a latin name so we just use the last part of the name
        else
        {
            String composerName = composer.getName();
            // Only the text after the last space is kept, so "First Middle Last" gives "Last: ". A
            // single-word name is used whole.
            if(composerName.contains(" "))
            {
                return composerName.substring(composerName.lastIndexOf(" ")).trim()+": ";
            }
            else
            {
                return composerName + ": ";
            }
        }
    }

    /** Are all tracks in the work contiguous
     */
    private boolean isAllTracksInWorkContiguous(List<WorkNameAndTrack> tracksForParticularWork)
    {
        //Tracks must be next to one another
        boolean isContiguousTracks = true;
        // An empty or one-track list counts as contiguous.
        Medium.TrackList.Track lastTrack = null;
        for(WorkNameAndTrack trackForWork : tracksForParticularWork)
        {
            Medium.TrackList.Track next = trackForWork.getTrack();
            if(lastTrack==null)
            {
                lastTrack = next;
            }
            else
            {
                // Each position must be exactly one more than the previous track's position, in
                // list order. Positions 3, 4, 5 pass; positions 3, 5 or 4, 3 fail.
                if(next.getPosition().intValue()!=(lastTrack.getPosition().intValue()+1))
                {
                    isContiguousTracks = false;
                    break;
                }
                lastTrack = next;
            }
        }
        return isContiguousTracks;
    }

    /** Divide tracks by work,moving tracks where musicbrainz already splits the work into parts
     *
     * @param release
     * @param tracksByWork
     * @param composers
     */
    private void groupTracksByWork(Release release, ArrayListMultimap<String, WorkNameAndTrack> tracksByWork, Multiset<String> composers)
    {
        List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
        // A track goes into at most one group. MusicBrainz work levels are tried first,
        // single-level works are left out, and only the remaining tracks have a work parsed from
        // the title. A track in no group gets no entry in the result of groupMovements.
        for (Medium.TrackList.Track next : tracks)
        {
            //Move these tracks listed as a work inititially
            if(groupByMusicBrainzWork(next,tracksByWork))
            {
                continue;
            }

            //Dont know yet how to handle
            if(isSingleLevelWork(next))
            {
                continue;
            }

            String title = TrackHelper.getTitle(next);

            //The work is parsed out of the title 
            if(!Strings.isNullOrEmpty(title))
            {
               if(PartNumberMatcher.isSingleSeperatorTitle(title))
               {
                   String work = PartNumberMatcher.getWork(title);

                   //If work is only present on composer data group tracks so I can sort out in second pass
                   //There may only be composer data for a few of the tracks
                   if(!Strings.isNullOrEmpty(work) && !composers.contains(work.toLowerCase()))
                   {                                                                     
                       // A title prefix that matches a composer on this release, or a known
                       // composer last name, is not used as a work name.
                       if (!ClassicalComposerMatcher.isLastNameMatch(work.toLowerCase()))
                       {
                            tracksByWork.put(work.toLowerCase(), new WorkNameAndTrack(work, next));
                       }
                    }
                }
            }
        }
    }

    /** Put movements into logical groupings.
     *
     * @param release to
     * @return collection of tracks with extra metadata
     */
    public Map<String,MovementAndWork> groupMovements(Release release)
    {
        // Composer names from the release are gathered first. Both the grouping and the title
        // simplification skip title prefixes found in this set.
        Multiset<String> composers = HashMultiset.create();
        ComposerInTitleChecker.addComposerToASet(composers, release);

        //Objects to store the results
        Map<String,MovementAndWork> workDetailsByTrackId = new LinkedHashMap<String,MovementAndWork>();

        //Group tracks by Work
        ArrayListMultimap<String ,WorkNameAndTrack> tracksByWork = ArrayListMultimap.create();
        groupTracksByWork(release, tracksByWork,composers);

        //Adjust the work names within each work group
        for(String work : tracksByWork.keySet())
        {
            List<WorkNameAndTrack> tracksForWork = tracksByWork.get(work);
            Set<ArtistWrapper> composersForTracks = getComposersForTracks(tracksForWork, release);
            //Masses have multiple composers and typically different work names for each section so dont want to rationalise due to this
            //rationalise if only one composer possibly multiple albums that different works with the same composer on then can end up merged together
            if(composersForTracks.size()<=1)
            {
                // Only groups with at most one composer are simplified. Groups with more keep
                // their original work names.
                simplifyWorkNameForAllTracksInWork(composers,tracksForWork);
            }
        }

        //If any track's work name was not parsed from its title, use the original work name for every track
        boolean isAllWorksParsedFromTitle = true;
        for(WorkNameAndTrack next : tracksByWork.values())
        {
            if(!next.isWorkSetFromTitle())
            {
                isAllWorksParsedFromTitle = false;
            }
        }

        // If even one grouped track on the release did not take its work from the title, every
        // track's final name is reset to its original work name. This undoes the simplification
        // above.
        if(!isAllWorksParsedFromTitle)
        {
            for(WorkNameAndTrack next:tracksByWork.values())
            {
                next.setFinalWorkName(next.getWorkName());
            }
        }

        //Now we have the work names that are used set for each track see have worked we can work out the details for each
        //track
        for(String work : tracksByWork.keySet())
        {
            List<WorkNameAndTrack> tracksForWork = tracksByWork.get(work);

            //Group those tracks by Composer again, because we going to treat anything with a different
            //composer as a separate object to those with the same composer.
            Set<ArtistWrapper> composersForTracks = getComposersForTracks(tracksForWork,release);

            // Groups with several composers produce no MovementAndWork at all.
            if(composersForTracks.size()<=1)
            {

                Artist composer = null;
                // With no composer, setWorkForTrack receives null and adds no composer prefix.
                if(composersForTracks.size()==1)
                {
                    composer = composersForTracks.iterator().next().getArtist();
                }

                //Check all tracks in Work are contiguous
                boolean isContiguousTracks = isAllTracksInWorkContiguous(tracksForWork);

                //For each track work out its Work,Part and Movement
                setWorkForTrack(workDetailsByTrackId, tracksForWork, isContiguousTracks, composer);
            }
        }
        return workDetailsByTrackId;
    }

    /** Uses some general rules to simplify work names where they are long and complicated, in particular
     * where MusicBrainz accepts long string that actually specificize the movement.
     *
     * This can result in 2 works combine into 1, however for works with the same composer this shouldn't matter.
     *
     * @param composers
     * @param tracksInWork
     */
    private void simplifyWorkNameForAllTracksInWork(Multiset<String> composers, List<WorkNameAndTrack> tracksInWork)
    {
        //Check tracks where we can derive work from title to see if we can use that to give us a common work name
        for(WorkNameAndTrack trackForWork:tracksInWork)
        {
            Medium.TrackList.Track track = trackForWork.getTrack();
            Recording recording = track.getRecording();

            //The work is parsed out of the title
            String title = TrackHelper.getTitle(track);
            if(!Strings.isNullOrEmpty(title))
            {
                if(PartNumberMatcher.isSingleSeperatorTitle(title))
                {
                    // A work parsed from the title is used only when the recording has no work3
                    // name.
                    if(Strings.isNullOrEmpty(recording.getWork3Name()))
                    {
                        String work = PartNumberMatcher.getWork(title);
                        if(!Strings.isNullOrEmpty(work) && !composers.contains(work.toLowerCase()))
                        {
                            if (!ClassicalComposerMatcher.isLastNameMatch(work.toLowerCase()))
                            {
                                trackForWork.setWorkNameFromTitle(work);
                            }
                        }
                    }
                }
            }
        }

        //The work names that can be derived from title, if only one and its on all tracks then just use that rather than worry about truncation etc
        Multiset<String> workNamesBasedOnTitle = HashMultiset.create();
        for(WorkNameAndTrack trackForWork:tracksInWork)
        {
            if(!Strings.isNullOrEmpty(trackForWork.getWorkNameFromTitle()))
            {
                workNamesBasedOnTitle.add(trackForWork.getWorkNameFromTitle());
            }
        }

        // This applies only when the title-derived names agree on exactly one name. Two or more
        // different names fall through to the most-popular rule below.
        if(workNamesBasedOnTitle.elementSet().size()==1)
        {

            String workNameFromTitle = workNamesBasedOnTitle.iterator().next();

            //check whether all tracks in work have title as work means will have a label
            if(workNamesBasedOnTitle.size()<tracksInWork.size())
            {
                // A track with no title-derived work is given the shared name if its title
                // contains it. size() counts every occurrence, so the total can be compared with
                // the track count.
                for(WorkNameAndTrack trackForWork:tracksInWork)
                {
                    if(trackForWork.getWorkNameFromTitle()==null)
                    {
                        String title = TrackHelper.getTitle(trackForWork.getTrack());
                        if(title.contains(workNameFromTitle))
                        {
                            trackForWork.setWorkNameFromTitle(workNameFromTitle);
                            workNamesBasedOnTitle.add(workNameFromTitle);
                        }
                    }
                }
            }

            //Check whether we have now got work names for all tracks
            if(workNamesBasedOnTitle.size()==tracksInWork.size())
            {
                // Example: 3 of 4 tracks give "Sonata", and the fourth title contains "Sonata".
                // The count reaches 4, so all four tracks use "Sonata".
                for(WorkNameAndTrack trackForWork:tracksInWork)
                {
                    trackForWork.setFinalWorkName(workNameFromTitle);
                }
                return;
            }
        }

        //Use this as first step in creating a distinct set of trimmed work names
        Multiset<String> mostPopularWorkName = HashMultiset.create();
        for(WorkNameAndTrack trackForWork:tracksInWork)
        {
            mostPopularWorkName.add(trackForWork.getWorkName());
        }
        Multiset<String> inOrderSet = Multisets.copyHighestCountFirst(mostPopularWorkName);

        //Since all work names now shortened we just set same work for every track in work group
        for(WorkNameAndTrack trackForWork:tracksInWork)
        {
            // Otherwise the most frequent original work name is used for every track in the group.
            // With tied counts, the winner follows the multiset's iteration order.
            trackForWork.setFinalWorkName(inOrderSet.elementSet().iterator().next());
        }
    }

    /** Get All the unique Composers for the Release and map to their details (from tracks)
     *
     * @param trackForWork tracks
     * @param release release
     * @return set of unique distinct composers from the passed tracks
     */
    public static Set<ArtistWrapper> getComposersForTracks(List<WorkNameAndTrack> trackForWork, Release release)
    {
        Set<ArtistWrapper> composers = new HashSet<ArtistWrapper>();

        for(WorkNameAndTrack workAndTrack: trackForWork)
        {
            Medium.TrackList.Track track = workAndTrack.getTrack();
            // Composers are deduplicated across tracks by ArtistWrapper equality.
            composers.addAll(getComposersForTrack(track,release));
        }
        return composers;
    }

    /** Get all composers for this track
     *
     * @param track to examine
     * @param release track is on
     * @return  set of composers
     */
    public static Set<ArtistWrapper> getComposersForTrack(Medium.TrackList.Track track,Release release)
    {
        Set<ArtistWrapper> composers = new HashSet<ArtistWrapper>();

        ArtistCredit ac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);
        // A track credited to exactly one artist who is a known composer takes that artist alone
        // and skips the relation lookup. Otherwise every composer relation on the recording is
        // collected, possibly none. The recording must be non-null.
        if((ac.getNameCredit().size()==1) && (ClassicalComposerMatcher.isMatch(ac.getNameCredit().get(0))))
        {
          composers.add(new ArtistWrapper(ac.getNameCredit().get(0).getArtist()));
        }
        else
        {
            //Track level information about the composer
            if((track.getRecording().getRelationList()!=null) && (!track.getRecording().getRelationList().isEmpty()))
            {
                List<RelationList> relationListList = track.getRecording().getRelationList();
                for(RelationList relationList : relationListList)
                {
                    if(relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
                    {
                        for(Relation relation : relationList.getRelation())
                        {
                            if(relation.getType().equals(ArtistRelationType.COMPOSER.getValue()))
                            {
                                ArtistWrapper artistWrapper = new ArtistWrapper(relation.getArtist());
                                composers.add(artistWrapper);
                            }
                        }
                    }
                }
            }
        }
        return composers;
    }

    /**  Set movement and part info for this track
    *
    * @param maw
    * @param track
    * @param tracksForWork
    * @param extraCountBecauseOfPartLetters
    * @param extraCountForThisMovementOnly
    * @param previousPartNo
    * @return
    */
    private String setMovementAndPartForWork(MovementAndWork  maw, Medium.TrackList.Track track, List<WorkNameAndTrack> tracksForWork,MutableInteger extraCountBecauseOfPartLetters,MutableInteger extraCountForThisMovementOnly, String previousPartNo)
    {
        //Part
        String part = null;

        //Movement
        String movement = null;

        String partNo = null;

        if(TrackHelper.getTitle(track).contains(maw.getWork()))
        {
            // When the title contains the work name, the part is the text after its first
            // occurrence, with one leading ":" removed. A lone ":" is kept as it is. For example,
            // "Sonata: Allegro" with work "Sonata" gives the part "Allegro".
            int startOfWork = TrackHelper.getTitle(track).indexOf(maw.getWork());
            part = TrackHelper.getTitle(track).substring(startOfWork + maw.getWork().length()).trim();
            part=part.trim();
            if(part.startsWith(":") && (part.length()>1))
            {
                part=part.substring(1).trim();
            }
            movement = PartNumberMatcher.getMovementFromPart(part);
        }
        else if(PartNumberMatcher.isSingleSeperatorTitle(TrackHelper.getTitle(track)))
        {
            part = PartNumberMatcher.getPart(TrackHelper.getTitle(track));
            movement = PartNumberMatcher.getMovementFromPart(part);
        }
        else if(PartNumberMatcher.isDoubleSeperatorTitle(TrackHelper.getTitle(track)))
        {
            part = PartNumberMatcher.getPartWhenMultipleColonsIfLastIsSpeed(TrackHelper.getTitle(track));
            if(part!=null)
            {
                movement = PartNumberMatcher.getMovementFromPart(part);
            }
        }
        else if(tracksForWork.size()==1)
        {
            // A one-track work that no title pattern matched uses its whole title as both part and
            // movement.
            part = TrackHelper.getTitle(track);
            movement = TrackHelper.getTitle(track);
        }

        if(part==null)
        {
            Recording recording  = track.getRecording();
            if((!Strings.isNullOrEmpty(recording.getWork1Id())) && (!Strings.isNullOrEmpty(recording.getWork2Id())) && (Strings.isNullOrEmpty(recording.getWork3Id())))
            {
                part = PartNumberMatcher.getPart(recording.getWork1Name());
                movement = PartNumberMatcher.getMovement(recording.getWork1Name());

                //Only use this information if the work and part the same on all tracks, otherwise we don't know were this fits in
                if((part!=null) && (movement!=null))
                {
                    // The part and movement taken from work1 are kept only if every other track in
                    // the group parses to the same work from its work1 name. A single mismatch
                    // clears both.
                    String possibleWorkName = PartNumberMatcher.getWork(recording.getWork1Name());
                    for(WorkNameAndTrack next:tracksForWork)
                    {
                        if(next.getTrack().getId()==track.getId())
                        {
                            continue;
                        }

                        String nextWorkName = PartNumberMatcher.getWork(next.getTrack().getRecording().getWork1Name());
                        if(!possibleWorkName.equals(nextWorkName))
                        {
                            part = null;
                            movement = null;
                            break;
                        }
                    }
                }
            }
            else
            {
                part = PartNumberMatcher.getPart(TrackHelper.getTitle(track));
                movement = PartNumberMatcher.getMovement(TrackHelper.getTitle(track));
            }
        }

        //Part is important, so errors reported later if not set, just set it here check out later
        if(Strings.isNullOrEmpty(part)){
            part = TrackHelper.getTitle(track);
        }

        //We don't check here If movement is important later, just set it here check out later
        if(Strings.isNullOrEmpty(movement))
        {
            movement = PartNumberMatcher.getMovementFromShortTitle(TrackHelper.getTitle(track));
        }

        // After the default above, the part can be empty only when the title is empty, which leads
        // to the movementName error below.
        if(!Strings.isNullOrEmpty(part))
        {
            //We have both movement and part
            maw.setPart(part);
            maw.setMovement(movement);

            //Part - PartNo
            partNo = PartNumberMatcher.getRomanNumeralsPartNumberFromComposition(part);
            // The part number is sought in this order: roman numerals in the part, then in the
            // work1 name for multi-level works, then the track's position in the work group.
            if(Strings.isNullOrEmpty(partNo) && maw.isHasMultiLevelMusicBrainzWorks())
            {
                //Try using Work 1 Name
                partNo = PartNumberMatcher. getRomanNumeralsPartNumberFromComposition(track.getRecording().getWork1Name());
            }

            if(Strings.isNullOrEmpty(partNo))
            {
                //Try deriving from position of track in the work.
                for (int i = 0; i < tracksForWork.size(); i++)
                {
                    // The position is 1-based, so the third track in the group gives "III".
                    Medium.TrackList.Track nextTrack  = tracksForWork.get(i).getTrack();
                    if(nextTrack.getId().equals(track.getId()))
                    {
                        partNo = RomanToDecimal.decimalToRoman(String.valueOf(i+1));
                    }
                }
            }
            // Some tracks have no part number at all, however derive part number from position in the work hopefully
            // this gets right answer
            if(!Strings.isNullOrEmpty(partNo))
            {
                // The part number is stored even if its roman value is not positive. In that case
                // no movement number is set and the counters are left unchanged.
                maw.setPartNo(partNo);
                //Movement
                int movementNo = RomanToDecimal.romanToDecimal(partNo);

                //If have valid roman number
                if(movementNo > 0)
                {
                    //Movement when non contiguous tracks or complex part ids
                    String part1 = PartNumberMatcher.getRomanNumeralsOnlyFromComposition(previousPartNo);
                    String part2 = PartNumberMatcher.getRomanNumeralsOnlyFromComposition(partNo);
                    
                    if((part1!=null) && (part2!=null))
                    {
                        if (!part1.equals(part2))
                        {
                            // When the roman numeral changes, the lettered tracks counted for the
                            // movement just finished move into the running total, and the
                            // per-movement counter restarts. Every later movement is therefore
                            // shifted up by the number of extra lettered tracks before it. Equal
                            // numerals leave both counters as they are.
                            extraCountBecauseOfPartLetters.addValue(extraCountForThisMovementOnly.getValue());
                            extraCountForThisMovementOnly.setValue(0);
                        }
                    }
                    //MovementNo
                    movementNo = adjustMovementNoForAlphabetSuffix(partNo,  movementNo, extraCountBecauseOfPartLetters,PartNumberMatcher.getRomanNumeralsOnlyFromComposition(previousPartNo));
                    maw.setMovementNo(String.valueOf(movementNo));

                    //Count any alphabetic suffix for this movement
                    incrementCountDueToAlphaCount(partNo, extraCountForThisMovementOnly);

                }
            }
            else
            {
                // The track keeps its part and movement; only the movement number is missing.
                Errors.addError("Unable to derive movementNo from "+ HyperlinkMaker.makeMusicBrainzTrackHyperlink(track.getId())+" " + TrackHelper.getTitle(track));
            }
        }
        else
        {
            Errors.addError("Unable to derive movementName from "+ HyperlinkMaker.makeMusicBrainzTrackHyperlink(track.getId())+" " + TrackHelper.getTitle(track));
        }
        // The returned value lets the next track in the work compare its roman numeral with this
        // one.
        return partNo;
    }

    /** Takes the current movement number adding any suffix to enhance to the next movement


    *
    * @param partNo
    * @param movementNo
    * @return
    */
    private int calcExtraAlphabeticalSuffix(String partNo,int movementNo)
    {
        //RomanNumerals we need to check if partNo has alphabetically suffix increment to account for
        //track thats not on movement, eg VI-b this should be treated part of movementNo VI as well.
        if(partNo.endsWith("a"))
        {
            //Do nothing
        }
        else if(partNo.endsWith("b"))
        {
            movementNo += 1;
        }
        else if(partNo.endsWith("c"))
        {
            movementNo += 2;
        }
        else if(partNo.endsWith("d"))
        {
            movementNo += 3;
        }
        else if(partNo.endsWith("e"))
        {
            movementNo += 4;
        }
        else if(partNo.endsWith("f"))
        {
            movementNo += 5;
        }
        else if(partNo.endsWith("g"))
        {
            movementNo += 6;
        }
        else if(partNo.endsWith("h"))
        {
            movementNo += 7;
        }
        return movementNo;
    }

    /** Calculate the movement number allowing for alphabetic suffixes and previous alphabetic suffixes

     * @param partNo
     * @param movementNo
     * @param extraCountBecauseOfPartLetters
     * @return
     */
    private int adjustMovementNoForAlphabetSuffix(String partNo,int movementNo, MutableInteger extraCountBecauseOfPartLetters,String previousPartNoStripped)
    {
        // Suffix a adds nothing, and b to h add 1 to 7. For example, VIc with a roman value of 6
        // gives 6+2=8. Only the lowercase letters a to h are recognised; any other ending adds
        // nothing.
        movementNo=calcExtraAlphabeticalSuffix(partNo,movementNo);
        movementNo += extraCountBecauseOfPartLetters.getValue();
        return movementNo;
    }

    /** Increment the count if the part number has an alphabetic suffix
     *
     * @param partNo
     */
    private void incrementCountDueToAlphaCount(String partNo,MutableInteger extraCountBecauseOfPartLetters)
    {
        //RomanNumerals we need to check if partNo has alphabetically suffix increment to account for
        //track thats not on movement, eg VI-b this should be treated part of movementNo VI as well.
        if(partNo.endsWith("a"))
        {
            //Do nothing
        }
        else if(partNo.endsWith("b"))
        {
            // Each suffix from b to h counts one extra track, while a does not, because the a
            // track keeps the movement's own number. A movement with parts a, b and c therefore
            // adds 2 to every later movement.
            extraCountBecauseOfPartLetters.inc();
        }
        else if(partNo.endsWith("c"))
        {
            extraCountBecauseOfPartLetters.inc();
        }
        else if(partNo.endsWith("d"))
        {
            extraCountBecauseOfPartLetters.inc();
        }
        else if(partNo.endsWith("e"))
        {
            extraCountBecauseOfPartLetters.inc();
        }
        else if(partNo.endsWith("f"))
        {
            extraCountBecauseOfPartLetters.inc();
        }
        else if(partNo.endsWith("g"))
        {
            extraCountBecauseOfPartLetters.inc();
        }
        else if(partNo.endsWith("h"))
        {
            extraCountBecauseOfPartLetters.inc();
        }
    }
}
