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
 * Identifies that a release is a classical release based on various measures of the release data
 */
public class MusicBrainzClassicalChecker {

    /**
     * @param songTrackMap
     * @param release
     * @return true if updated as classical
     */
    public boolean updateClassical(LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap, Release release) {
        // Stopping returns before any field is written, so the songs are left unchanged.
        if (SongKong.isStopTask()) {
            return false;
        }

        //Check if a classical release
        List<Medium.TrackList.Track> tracksOnRelease = ReleaseHelper.createListOfTracksInRelease(release);
        boolean classical = isClassical(tracksOnRelease,release);
        // IS_CLASSICAL is stored as "1" or "0" unless the user chose never to modify it.
        // isTreatAsClassical relies on "1". The return value does not depend on whether the field
        // was written.
        if (classical) {
            if(!UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL)) {
                for (Song song : songTrackMap.keySet()) {
                    song.setField(SongFieldKey.IS_CLASSICAL, "1");
                }
            }
            return true;
        }
        else {
            if(!UserPreferences.getInstance().isFieldNeverModify(SongFieldName.IS_CLASSICAL)) {
                for (Song song : songTrackMap.keySet()) {
                    song.setField(SongFieldKey.IS_CLASSICAL, "0");
                }
            }
            return false;
        }
    }

    /**
     * Is this a classical release based on examination of all the tracks
     *
     * @param tracks
     * @param release
     * @return
     */
    public boolean isClassical(Collection<Medium.TrackList.Track> tracks, Release release) {
        if (SongKong.isStopTask()) {
            return false;
        }

        //User is using manual settings
        if(UserPreferences.getInstance().getIdentifyClassical() == IdentifyClassicalOptions.ALL_CLASSICAL.ordinal()) {
            return true;
        }
        else if(UserPreferences.getInstance().getIdentifyClassical() == IdentifyClassicalOptions.NONE_CLASSICAL.ordinal()) {
            return false;
        }

        //Check for release group id match, release groups known not to be classical
        if((release.getReleaseGroup() != null) && (release.getReleaseGroup().getId() != null)) {
            if (NotClassicalReleaseGroupMatcher.isMatch(release.getReleaseGroup().getId())) {
                return false;
            }
        }

        //Check for release id match, releases known not to be classical
        if (NotClassicalReleaseMatcher.isIdMatch(release.getId())) {
            return false;
        }

        //We score the likelihood that each track is a classical track
        int isClassical = 0;
        int isNotClassical = 0;

        for (Medium.TrackList.Track next : tracks) {
            //Looks for evidence that indicates a classical track
            if (isClassical(release, next)) {
                isClassical++;
            } else {
                isNotClassical++;
            }

        }

        // Ties count as not classical. An empty track collection gives 0 against 0, so it is not
        // classical either.
        if (isClassical > isNotClassical) {
            MainWindow.logger.info("ISCLASSICAL:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + "IC:" + isClassical + ":INC:" + isNotClassical);
            return true;
        } else {
            MainWindow.logger.info("NOTCLASSICAL:" + ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit()) + ":" + release.getId() + ":" + release.getTitle() + ":IC:" + isClassical + ":INC:" + isNotClassical);
            return false;
        }
    }

    /**
     * Is this release a classical release
     *
     * @param songTrackMap
     * @param release
     * @return
     */
    public boolean isClassical(LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap, Release release) {
        boolean isClassical = isClassical(songTrackMap.values(), release);
        return isClassical;
    }

    public boolean isClassicalConductorOrOrchestra(Release release, Medium.TrackList.Track track, RelationList list) {
        for (Relation relation : list.getRelation()) {
            // The first conductor or orchestra relation is enough.
            if (relation.getType().equals(ArtistRelationType.CONDUCTOR.getValue())) {
                MainWindow.logger.fine("IsClassicalConductor:"+release.getId()+":"+TrackHelper.getTitle(track)+":"+release.getTitle());
                return true;
            }
            if (relation.getType().equals(ArtistRelationType.ORCHESTRA.getValue())) {
                MainWindow.logger.fine("IsClassicalOrchestra:"+release.getId()+":"+TrackHelper.getTitle(track)+":"+release.getTitle());
                return true;
            }
        }
        return false;
    }

    /**
     * Check for classical instruments
     * @param release
     * @param track
     * @param list
     * @return
     */
    public InstrumentCount isClassicalPerformer(Release release, Medium.TrackList.Track track, RelationList list) {
        InstrumentCount ic = new InstrumentCount();

        for(Relation relation:list.getRelation()) {
            if (relation.getType().equals(ArtistRelationType.INSTRUMENT.getValue())) {
                boolean isClassicalMatch   = false;
                boolean isClassicalOrPopMatch = false;
                if((relation.getAttributeList() !=null) && (relation.getAttributeList().getAttribute() != null)) {
                    for(String attr : relation.getAttributeList().getAttribute()) {
                        if(ClassicalInstrument.isMatch(attr)) {
                            isClassicalMatch = true;
                        }
                        else if(ClassicalOrPopRockInstrument.isMatch(attr)) {
                            isClassicalOrPopMatch = true;
                        }
                    }

                    // Each instrument relation is counted once. A classical instrument wins over a
                    // classical-or-pop one, and a relation with attributes that match neither list
                    // counts as pop/rock. Relations without an attribute list are not counted.
                    if(isClassicalMatch) {
                        ic.incClassicalInstrumentCount();
                    }
                    else if(isClassicalOrPopMatch) {
                        ic.incNothingCount();
                    }
                    else {
                        ic.incPoprockCount();
                    }
                }
            }
        }
        return ic;
    }

    /**
     * Does this track appear to be a classical track
     *
     * @param release
     * @param track
     * @return
     */
    public boolean isClassical(Release release, Medium.TrackList.Track track) {
        MainWindow.logger.config("Classical Checking "+release.getId() +":" + ArtistCreditHelper.getArtistNameFromArtistCredit(ArtistCreditHelper.getTrackLevelArtistCredit(track, release)) + ":" +TrackHelper.getTitle(track) );
        try {
            int score = 0;
            int scoreCheck = 0;

            //Ignore untitled and silence tracks
            if (TrackHelper.getTitle(track).equals("[untitled]") || TrackHelper.getTitle(track).equals("[silence]")) {
                return false;
            }

            //1.Work-Type
            if ((track.getRecording() != null) && !Strings.isNullOrEmpty(track.getRecording().getWork1Type())) {
                if (WorkType.isClassical(track.getRecording().getWork1Type())) {
                    MainWindow.logger.fine("IsClassicalWorkType:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                    scoreCheck++;
                    score++;
                }
                else if (WorkType.isNotClassical(track.getRecording().getWork1Type())) {
                    MainWindow.logger.fine("IsNotClassicalWorkType:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                    scoreCheck++;
                }
            }

            //2.Look for two artists one for track/work (composer) and one for recording (performer)
            if (track != null && track.getArtistCredit() != null
                    && track.getRecording() != null && track.getRecording().getArtistCredit() != null
                    && ArtistCreditHelper.isTrackArtistsDifferentToRecordingArtists(track)) {
                MainWindow.logger.fine("IsClassicalRecordingTrackArtist:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                scoreCheck++;
                score++;
            }

            //3.Composition sections eg Movements
            if ((track.getRecording() != null) && !Strings.isNullOrEmpty(track.getRecording().getWork2Id())) {
                MainWindow.logger.fine("IsClassicalMultiWork:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                scoreCheck++;
                score++;
            }

            //4.Part refs in track title
            if (ClassicalTitleMatcher.isMatch(TrackHelper.getTitle(track))) {
                MainWindow.logger.fine("IsClassicalRecordingTrackArtist:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                scoreCheck++;
                score++;
            }

            //5.Is the release from a classical label
            if (release.getLabelInfoList() != null && release.getLabelInfoList().getLabelInfo() != null
                && release.getLabelInfoList().getLabelInfo().size() > 0) {
                // The label check is only counted when the release has label info. A release with
                // no labels is neither helped nor penalised.
                scoreCheck++;
                if (ClassicalLabelMatcher.isMatch(release)) {
                    MainWindow.logger.fine("IsClassicalRecordingLabel:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                    score++;
                }
            }

            //6.Does the release have classical artist (person, composer, conductor)
            scoreCheck++;
            if (ClassicalPersonMatcher.isMatch(ArtistCreditHelper.getTrackLevelArtistCredit(track, release))) {
                MainWindow.logger.fine("IsClassicalPerson:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                score++;

            } else if (ClassicalComposerMatcher.isMatch(ArtistCreditHelper.getTrackLevelArtistCredit(track, release))) {
                MainWindow.logger.fine("IsClassicalComposer:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                score++;
            } else if (ClassicalConductorMatcher.isMatch(ArtistCreditHelper.getTrackLevelArtistCredit(track, release))) {
                MainWindow.logger.fine("IsClassicalConductor:" + release.getId() + ":" + TrackHelper.getTitle(track) + ":"+release.getTitle());
                score++;
            }

            //7.Does the recording have conductors, orchestras or classical instruments?
            if ((track.getRecording() != null) && (track.getRecording().getRelationList() != null) && !track.getRecording().getRelationList().isEmpty()) {
                List<RelationList> relationListList = track.getRecording().getRelationList();
                for (RelationList relationList : relationListList) {
                    // Only relation lists that target artists are considered.
                    if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue())) {
                        if(relationList.getRelation().size() > 0) {
                            // scoreCheck is counted once per artist relation list that has
                            // relations. A conductor or orchestra adds score without adding
                            // another check, so a recording with one can push the ratio above one
                            // half on its own.
                            scoreCheck++;
                        }
                        boolean isClassicalConductorOrOrchestra = isClassicalConductorOrOrchestra(release, track, relationList);
                        if(isClassicalConductorOrOrchestra) {
                            score++;
                        }
                        InstrumentCount ic = isClassicalPerformer(release, track, relationList);
                        //More classical instruments than pop instruments
                        if( ic.getClassicalInstrumentCount() > ic.getPoprockCount()) {
                            scoreCheck++;
                            score++;
                        }
                        else if( ic.getClassicalInstrumentCount() < ic.getPoprockCount()) {
                            scoreCheck++;
                        }
                    }
                }
            }

            //8.Classical Genre
            if(release.getGenreList() != null) {
                // A classical genre on the release makes every track classical at once, whatever
                // the score. This check runs last, so the checks before it only add log lines when
                // it matches. Discogs genre types are tried before the general genre matcher.
                for(String genre:release.getGenreList().getGenre()) {
                    if(DiscogsGenreType.isClassical(genre)) {
                        return true;
                    }
                }
                for(String genre:release.getGenreList().getGenre()) {
                    if(ClassicalGenreMatcher.isMatch(genre)) {
                        return true;
                    }
                }
            }

            //Classical if at least half the checks matched
            if ((score * 2) >= (scoreCheck)) {
                MainWindow.logger.config("MatchesClassical:" + score + ":" + scoreCheck + ":" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
                return true;
            }

            MainWindow.logger.config("NotClassical:" + score + ":" + scoreCheck + ":" + release.getId() + ":" + TrackHelper.getTitle(track) + ":" + release.getTitle());
            return false;
        } catch (RuntimeException ex) {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            Errors.addError(ex.getMessage(), ex);

            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
    }

    /**
     * Treat as classical file for option
     *
     * @param song
     * @return
     */
    public static boolean isTreatAsClassical(Song song) {
        // Both the option and a stored "1" are required, so an unset field counts as not
        // classical.
        return UserOption.IS_APPLY_CLASSICAL.getBooleanValue()
            && song.getFieldValueOrEmptyString(SongFieldKey.IS_CLASSICAL).equals("1");
    }

    /**
     * Check has single level work in MusicBrainz
     *
     * @param track
     * @return
     */
    private boolean isSingleLevelWork(Medium.TrackList.Track track) {
        Recording recording = track.getRecording();
        // Single level means work1 is set without work2. It is only checked after multi-level
        // grouping has been tried.
        if (!Strings.isNullOrEmpty(recording.getWork1Id()) && Strings.isNullOrEmpty(recording.getWork2Id())) {
            return true;
        }
        return false;
    }

    /**
     * Check if track has a 2 level work and put in map ready to group under the same work
     *
     * @param track    to check
     * @param tracksByWork map to add to
     * @return
     */
    private boolean groupByMusicBrainzWork(Medium.TrackList.Track track, ArrayListMultimap<String, WorkNameAndTrack> tracksByWork) {
        // Two-level and three-level works are both grouped under the work2 name. The key is
        // lowercased so names that differ only in case share a group, while the original case is
        // kept for display.
        Recording recording = track.getRecording();
        if (!Strings.isNullOrEmpty(recording.getWork1Id()) && !Strings.isNullOrEmpty(recording.getWork2Id()) && Strings.isNullOrEmpty(recording.getWork3Id())) {
            tracksByWork.put(recording.getWork2Name().toLowerCase(), new WorkNameAndTrack(recording.getWork2Name(), track));
            return true;
        } else if (!Strings.isNullOrEmpty(recording.getWork1Id()) && !Strings.isNullOrEmpty(recording.getWork2Id()) && !Strings.isNullOrEmpty(recording.getWork3Id())) {
            tracksByWork.put(recording.getWork2Name().toLowerCase(), new WorkNameAndTrack(recording.getWork2Name(), track));
            return true;
        }

        return false;
    }

    /**
     * Set work information on all tracks for this work
     *
     * @param tmqm                map of work information for tracks
     * @param tracksForWork       work to process
     * @param isContiguousTracks  all tracks for work are contiguous
     * @param composer            composer for the work
     */
    private void setWorkForTrack(Map<String, MovementAndWork> tmqm, List<WorkNameAndTrack> tracksForWork,
                                 boolean isContiguousTracks, Artist composer) {
        for (WorkNameAndTrack trackForWork : tracksForWork) {
            Medium.TrackList.Track nextTrack = trackForWork.getTrack();
            MovementAndWork maw = new MovementAndWork(isContiguousTracks);
            maw.setWork(trackForWork.getFinalWorkName());
            // The movement total is the number of tracks in this group.
            maw.setMovementTotal(tracksForWork.size());
            if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork1Id()) &&
                !Strings.isNullOrEmpty(nextTrack.getRecording().getWork2Id())) {
                maw.setHasMultiLevelMusicBrainzWorks(true);
            }

            //Overall work is the highest level MusicBrainz work available
            if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork8Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork8Name());
            } else if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork7Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork7Name());
            } else if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork6Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork6Name());
            } else if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork5Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork5Name());
            } else if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork4Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork4Name());
            } else if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork3Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork3Name());
            } else if (!Strings.isNullOrEmpty(nextTrack.getRecording().getWork2Name())) {
                maw.setOverallWork(nextTrack.getRecording().getWork2Name());
            } else {
                maw.setOverallWork(maw.getWork());
            }


            if (composer != null) {
                maw.setComposer(createComposerLastNameForWork(composer));
            }
            // The composer value already ends with ": ", so the overall work becomes, for example,
            // "Bach: " followed by the work name.
            if(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK.getBooleanValue()) {
                if (maw.getComposer() != null) {
                    maw.setOverallWork(maw.getComposer() + maw.getOverallWork());
                }
            }
            setMovementAndPartForWork(maw, nextTrack, tracksForWork);

            // Keyed by track id, and a later put for the same id replaces the earlier one.
            tmqm.put(nextTrack.getId(), maw);
        }
    }

    /**
     * Create composer last name (could be initials) from Artist (either from the artist name or with initials)
     *
     * @param composer
     * @return
     */
    public static String createComposerLastNameForWork(Artist composer) {
        // The initials form is used when foreign artists are translated or there is no Latin name.
        // Otherwise the last space-separated word of the name is used, so "Johann Sebastian Bach"
        // gives "Bach: ". A name without a space is used whole.
        if(UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getBooleanValue() || Strings.isNullOrEmpty(composer.getLatinName())) {
            StringBuilder sb = ComposerExtractInitials.getLastnameWithInitials(composer);
            // Trims the final two characters when the built name is longer than two. A name of two
            // characters or fewer is kept whole.
            if (sb.length() > 2) {
                sb.setLength(sb.length() - 2);
            }
            return sb + ": ";
        }
        else {
            String composerName = composer.getName();
            if(composerName.contains(" ")) {
                return composerName.substring(composerName.lastIndexOf(" ")).trim() + ": ";
            }
            return composerName + ": ";
        }
    }

    /**
     * Are all tracks in the work contiguous
     *
     * @param tracksForParticularWork
     * @return
     */
    private boolean isAllTracksInWorkContiguous(List<WorkNameAndTrack> tracksForParticularWork) {
        boolean isContiguousTracks = true;
        Medium.TrackList.Track lastTrack = null;
        for (WorkNameAndTrack trackForWork : tracksForParticularWork) {
            Medium.TrackList.Track next = trackForWork.getTrack();
            if (lastTrack == null) {
                lastTrack = next;
            } else {
                // Positions must rise by exactly one in list order. For example, 3, 4, 5 is
                // contiguous, but 3, 5 or 4, 3 is not. A group with a single track is always
                // contiguous.
                if ((next.getPosition().intValue() != (lastTrack.getPosition().intValue() + 1))) {
                    isContiguousTracks = false;
                    break;
                }
                lastTrack = next;
            }
        }
        return isContiguousTracks;
    }

    /**
     * Grouping movements but does not deal with tracks that are part of movements but not part of any work
     *
     * @return map of trackids and their associated MovementAndTrack
     */
    public Map<String, MovementAndWork> groupMovements(Release release) {
        Multiset<String> composers = HashMultiset.create();
        ComposerInTitleChecker.addComposerToASet(composers, release);

        Map<String, MovementAndWork> tmqm = new LinkedHashMap<String, MovementAndWork>();
        ArrayListMultimap<String, WorkNameAndTrack> tracksByWork = ArrayListMultimap.create();

        //Find tracks that have been grouped together by MusicBrainz in same work
        //or whose title is in the format work: movement we assume all tracks with same work name are under same work
        List<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
        for (Medium.TrackList.Track next : tracks) {
            //If MusicBrainz has grouped the works
            if (groupByMusicBrainzWork(next, tracksByWork)) {
                continue;
            }
            //Consider there is only a single level structure
            if(isSingleLevelWork(next)) {
                continue;
            }
            //Try and group by track title if not a composer name
            String title = TrackHelper.getTitle(next);
            if (!Strings.isNullOrEmpty(title) && PartNumberMatcher.isSingleSeperatorTitle(title)) {
                String work = PartNumberMatcher.getWork(title);
                if (!Strings.isNullOrEmpty(work)) {
                    // A title prefix that is really a composer name is not treated as a work. The
                    // lookup uses the lowercased text.
                    if (!composers.contains(work.toLowerCase()) && !ClassicalComposerMatcher.isLastNameMatch(work.toLowerCase())) {
                        tracksByWork.put(work.toLowerCase(), new WorkNameAndTrack(work, next));
                    }
                }
            }
        }


        //Now set the work details for each group of tracks
        for (String work : tracksByWork.keySet()) {
            // Values for each key keep release track order. Both the contiguity check and the
            // fallback movement numbering depend on this order.
            List<WorkNameAndTrack> tracksForParticularWork = tracksByWork.get(work);

            //Check Composer same for all tracks in a work
            Set<ArtistWrapper> composersForTracks = getComposersForTracks(tracksForParticularWork, release);
            // A group whose tracks have more than one distinct composer is skipped, so its tracks
            // get no entry in the result map. A group with no composer found still gets an entry,
            // with a null composer.
            if(composersForTracks.size() <= 1) {
                Artist composer = null;
                if(composersForTracks.size() == 1) {
                    composer = composersForTracks.iterator().next().getArtist();
                }
                boolean isContiguousTracks = isAllTracksInWorkContiguous(tracksForParticularWork);
                // The final work name must be set before setWorkForTrack reads it.
                simplifyWorkNameForAllTracksInWork(composers, tracksForParticularWork);
                setWorkForTrack(tmqm, tracksForParticularWork, isContiguousTracks, composer);
            }
        }

        return tmqm;
    }

    /**
     * Choose the final work name for all tracks in the work: the most common work name taken from the track titles
     * if every track has one, otherwise the most common MusicBrainz work name.
     *
     * @param composers
     * @param tracksInWork
     */
    private void simplifyWorkNameForAllTracksInWork(Multiset<String> composers, List<WorkNameAndTrack> tracksInWork) {
        //Work name from track title, unless it is actually a composer name
        for (WorkNameAndTrack trackForWork : tracksInWork) {
            Medium.TrackList.Track track = trackForWork.getTrack();
            String title = TrackHelper.getTitle(track);
            if (!Strings.isNullOrEmpty(title) && PartNumberMatcher.isSingleSeperatorTitle(title)) {
                String work = PartNumberMatcher.getWork(title);
                if (!Strings.isNullOrEmpty(work)) {
                    if (!composers.contains(work.toLowerCase()) && !ClassicalComposerMatcher.isLastNameMatch(work.toLowerCase())) {
                        trackForWork.setWorkNameFromTitle(work);
                    }
                }
            }
        }

        //Work is same based on title
        Multiset<String> workNamesBasedOnTitle = HashMultiset.create();
        for (WorkNameAndTrack trackForWork : tracksInWork) {
            if(!Strings.isNullOrEmpty(trackForWork.getWorkNameFromTitle())) {
                workNamesBasedOnTitle.add(trackForWork.getWorkNameFromTitle());
            }
        }
        // The first element is the most frequent name. Among names with equal counts, the pick
        // follows the multiset's iteration order, not track order.
        Multiset<String> inOrderSet = Multisets.copyHighestCountFirst(workNamesBasedOnTitle);
        // Multiset size counts duplicates, so this equals the track count only when every track in
        // the group got a work name from its title. For example, titles giving "Sonata", "Sonata"
        // and "sonata" make size 3 for 3 tracks, and "Sonata" is chosen for all three. If even one
        // track lacks a title work name, the MusicBrainz names below are used instead.
        if(inOrderSet.size() == tracksInWork.size()) {
            for (WorkNameAndTrack trackForWork : tracksInWork) {
                trackForWork.setFinalWorkName(inOrderSet.elementSet().iterator().next());
            }
            return;
        }

        //Work is same based on MusicBrainz Work
        Multiset<String> mostPopularWorkName = HashMultiset.create();
        for (WorkNameAndTrack trackForWork : tracksInWork) {
            mostPopularWorkName.add(trackForWork.getWorkName());
        }
        Multiset<String> inOrderSet1 = Multisets.copyHighestCountFirst(mostPopularWorkName);
        for (WorkNameAndTrack trackForWork : tracksInWork) {
            trackForWork.setFinalWorkName(inOrderSet1.elementSet().iterator().next());
        }

    }

    /**
     * Get only distinct composers for all the tracks in a work
     * @param trackForWork
     * @param release
     * @return
     */
    public static Set<ArtistWrapper> getComposersForTracks(List<WorkNameAndTrack> trackForWork, Release release) {
        Set<ArtistWrapper> composers = new HashSet<ArtistWrapper>();
        for(WorkNameAndTrack workAndTrack:trackForWork) {
            Medium.TrackList.Track track = workAndTrack.getTrack();
            composers.addAll(getComposersForTrack(track, release));
        }
        return composers;
    }

    /**
     * Get Composer for the track if there is just one, and track credit is the composer then use this, otherwise
     * look for relationship to recordings for the composer.
     * @param track
     * @return
     */
    public static Set<ArtistWrapper> getComposersForTrack(Medium.TrackList.Track track, Release release) {
        Set<ArtistWrapper> composers = new HashSet<ArtistWrapper>();
        ArtistCredit ac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);
        // The track credit is used only when it is a single name that matches a known composer.
        // Otherwise the composer relations on the recording are used.
        if (ac.getNameCredit().size() == 1 && ClassicalComposerMatcher.isMatch(ac.getNameCredit().get(0))) {
            composers.add(new ArtistWrapper(ac.getNameCredit().get(0).getArtist()));
        }
        else if (track.getRecording().getRelationList() != null && !track.getRecording().getRelationList().isEmpty()) {
            List<RelationList> relationListList = track.getRecording().getRelationList();
            for (RelationList relationList : relationListList) {
                if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue())) {
                    for (Relation relation : relationList.getRelation()) {
                        if (relation.getType().equals(ArtistRelationType.COMPOSER.getValue())) {
                            composers.add(new ArtistWrapper(relation.getArtist()));
                        }
                    }
                }
            }
        }
        return composers;
    }

    /**
     * Set movement details For Work
     *
     * @param maw
     * @param track
     * @param tracksForWork all tracks in this work
     */
    private void setMovementAndPartForWork(MovementAndWork maw, Medium.TrackList.Track track,
                                           List<WorkNameAndTrack> tracksForWork) {
        String part;
        String movement;
        // Part and movement come from a single-separator title first. Failing that, they come from
        // the work1 name of a two-level MusicBrainz work, and otherwise from the title again.
        if (PartNumberMatcher.isSingleSeperatorTitle(TrackHelper.getTitle(track))) {
            part = PartNumberMatcher.getPart(TrackHelper.getTitle(track));
            movement = PartNumberMatcher.getMovement(TrackHelper.getTitle(track));
        } else {
            Recording recording = track.getRecording();
            if (!Strings.isNullOrEmpty(recording.getWork1Id()) && !Strings.isNullOrEmpty(recording.getWork2Id()) && Strings.isNullOrEmpty(recording.getWork3Id())) {
                part = PartNumberMatcher.getPart(recording.getWork1Name());
                movement = PartNumberMatcher.getMovement(recording.getWork1Name());
            } else {
                part = PartNumberMatcher.getPart(TrackHelper.getTitle(track));
                movement = PartNumberMatcher.getMovement(TrackHelper.getTitle(track));
            }
        }

        // The part falls back to the whole title, so it stays empty only when the title itself is
        // empty.
        if (Strings.isNullOrEmpty(part)) {
            part = TrackHelper.getTitle(track);
        }
        if (Strings.isNullOrEmpty(movement)) {
            movement = PartNumberMatcher.getMovementFromShortTitle(TrackHelper.getTitle(track));
        }

        //Sometimes part name is missing so we don't set maw
        if (!Strings.isNullOrEmpty(part)) {

            maw.setPart(part);
            maw.setMovement(movement);
            //Part number from roman numerals in the part
            String partNo = PartNumberMatcher.getRomanNumeralsPartNumberFromComposition(part);
            if(Strings.isNullOrEmpty(partNo) && maw.isHasMultiLevelMusicBrainzWorks()) {
                partNo = PartNumberMatcher.getRomanNumeralsPartNumberFromComposition(track.getRecording().getWork1Name());
            }

            if (Strings.isNullOrEmpty(partNo)) {    //roman numerals for part are missing, use position of track within the work
                for (int i = 0; i < tracksForWork.size(); i++) {
                    Medium.TrackList.Track nextTrack = tracksForWork.get(i).getTrack();
                    if (nextTrack.getId().equals(track.getId())) {
                        // For example, the third track in the group gets "III", which then gives
                        // movement number "3".
                        partNo = RomanToDecimal.decimalToRoman(String.valueOf(i + 1));
                    }
                }

            }
            if (!Strings.isNullOrEmpty(partNo)) {
                maw.setPartNo(partNo);
                int movementNo = RomanToDecimal.romanToDecimal(partNo);
                if (movementNo > 0) {
                    maw.setMovementNo(String.valueOf(movementNo));
                }
            } else {
                Errors.addError("Unable to derive movementNo from " + HyperlinkMaker.makeMusicBrainzTrackHyperlink(track.getId()) + " " + TrackHelper.getTitle(track));
            }

        } else {
            Errors.addError("Unable to derive movementName from " + HyperlinkMaker.makeMusicBrainzTrackHyperlink(track.getId()) + " " + TrackHelper.getTitle(track));
        }
    }
}
