package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.ObjectFactory;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.analyse.multiselectoption.ClassicalMusicTrackArtist;
import com.bravaza.songkong.analyse.multiselectoption.SaveOperaFormat;
import com.bravaza.songkong.analyse.multiselectoption.WorkToGroup;
import com.bravaza.songkong.analyse.musicbrainz.ArtistRelationshipsAndCredits;
import com.bravaza.songkong.analyse.musicbrainz.ArtistWrapper;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzArtistUpdater;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzRecordingUpdateSong;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzSoundtrackChecker;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzTitleUpdater;
import com.bravaza.songkong.analyse.musicbrainz.RankingMatcher;
import com.bravaza.songkong.analyse.musicbrainz.RelationWrapper;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Class for saving classical information to song from data that was added to the track and the release
 * held within the artistsrelationshipsandcredits class
 */
public class MusicBrainzClassicalUpdateSong {
    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzClassicalUpdateSong");
    private ArtistRelationshipsAndCredits cars;
    private ObjectFactory of = new ObjectFactory();

    /**
     * cars supplies the song-only-match flag passed to every DoUpdate check, plus the relation and
     * credit data used for composer, catalog and artist fields.
     */
    public MusicBrainzClassicalUpdateSong(ArtistRelationshipsAndCredits cars) {
        this.cars = cars;
    }

    /**
     * Fallback that fills WORK and OVERALL_WORK from the MusicBrainz work only while they are
     * still empty, so values already written by updateMovementFields are kept.
     */
    public void updateDefaultWorkAndOverallWork(Song song, Medium.TrackList.Track track, Release release) {
        // OVERALL_WORK is only written in the WORK_OVERALLWORK opera format, and only when a
        // MusicBrainz work exists to copy.
        if (UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getIntValue() == SaveOperaFormat.WORK_OVERALLWORK.ordinal()
            && DoUpdate.doUpdateField(song, SongFieldName.OVERALL_WORK, cars.isSongOnlyMatch()) &&
            Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.OVERALL_WORK)) &&
            !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_WORK))) {
            //If update the work with the composer add it
            if(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK.getBooleanValue()) {
                // The composer prefix is added only when exactly one composer is found; with none
                // or several the plain work is used, so no composer is picked arbitrarily.
                Set<ArtistWrapper> composers = ClassicalChecker.getComposersForTrack(track, release);
                if(composers.size()==1) {
                    ArtistWrapper composer = composers.iterator().next();
                    // The prefix is joined directly to the work with no separator added here.
                    song.setField(SongFieldKey.OVERALL_WORK, ClassicalChecker.createComposerLastNameForWork(composer.getArtist()) + song.getMusicbrainzWork());
                }
                else {
                    song.setField(SongFieldKey.OVERALL_WORK, song.getMusicbrainzWork());
                }

            }
            else {
                song.setField(SongFieldKey.OVERALL_WORK, song.getMusicbrainzWork());
            }

        }

        // Unlike OVERALL_WORK, WORK is filled whatever opera format is selected.
        if (DoUpdate.doUpdateField(song, SongFieldName.WORK, cars.isSongOnlyMatch()) &&
            Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.WORK)) &&
            !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_WORK))) {
                song.setField(SongFieldKey.WORK, song.getMusicbrainzWork());
        }
    }


    /**
     * The order matters: recording fields first, then opus, catalog and nickname, then work and
     * movement fields (not for soundtracks), then artist fields, and the title last so it can use
     * the movement data.
     */
    public void update(Song song, Medium.TrackList.Track track, Release release, Map<String, MovementAndWork> trackIdToMovementWorkMap) {
        //Possible ArtistCredits for the track
        ArtistCredit rac = ArtistCreditHelper.getRecordingLevelArtistCredit(track, release);
        // The four credit variants are built up front because the artist branches below and the
        // title update each pick a different one.
        ArtistCredit tac = ArtistCreditHelper.getTrackLevelArtistCredit(track, release);
        ArtistCredit mbrtac = ArtistCreditHelper.getCombinedRecordingTrackArtistCreditForClassical(track, release);
        ArtistCredit mbtrac = ArtistCreditHelper.getCombinedTrackRecordingArtistCreditForClassical(track, release);


        //Standard New Update (coverride existing values) - because we are using musicbrainz ids and song key
        MusicBrainzRecordingUpdateSong mrus = new MusicBrainzRecordingUpdateSong(cars.isSongOnlyMatch());
        // Set without a DoUpdate check, because the match is keyed on the MusicBrainz recording
        // id.
        song.setMusicbrainzRecordingId(track.getRecording().getId());
        mrus.update(song, track, true, false);

        deriveOpus(song, track, release);
        deriveClassicalCatalog(song, track, release);
        deriveClassicalNickname(song, track, release);
        // Tracks treated as a soundtrack get no work or movement fields at all.
        if (!MusicBrainzSoundtrackChecker.isTreatAsSoundtrack(song)) {
            //Update Work and MovementNo
            if (trackIdToMovementWorkMap != null) {
                // With a null map only the MusicBrainz work fallback below applies.
                updateMovementFields(song, track, trackIdToMovementWorkMap);
            }
            // Must run after updateMovementFields, since it only fills fields that are still
            // empty.
            updateDefaultWorkAndOverallWork(song, track, release);
        }

        //Artist Fields - We now store this as full Artist but in this is not very useful for classical because users
        //tend to want performer grouped so we still have to decide what artist to put in general artist as well
        //as these are more readable to the user

        // By default strategy is to put performers in MusicItem.Artist, Arranger in
        // ALBUMARTIST, Composer in Composer but if no relationship data
        // available for a particular role will be put into ALBUM ARTIST - we
        // do this by firstly trying to put artists in the place they should"
        // be put ( because we want to entries in ID3v23 so can append separators) but then if no
        // explicit relationship data we put into ALBUM ARTIST and copy to MusicItem.ALBUMARTIST
        ArtistCredit songArtistCredit = cars.constructSongArtistCredit();
        // Relationship data takes precedence. Otherwise, if ARTIST is already set and the combined
        // credit has at most one name, only the COMPOSER preference with exactly one name rewrites
        // it. With no names nothing changes.
        if (songArtistCredit != null) {
                //Populates artists nvpfields if artist relationships for any of the roles that those fields power
            //Then uses this flag to decide whether to populate generic artist from the nvp roles and/or musicitem.artist from musicbrainz artistcredit
                MusicBrainzArtistUpdater.updateClassicalTrackArtistsFieldsFromArtistCredit(song, songArtistCredit, cars.isSongOnlyMatch());
        } else if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)) && mbrtac.getNameCredit().size() <= 1) {
            //We've already, once, updated ARTIST field with the first performer so we know it cannot be put into
            //the composer artist field, but because we dont currently have performer relationship data we should put
            //any additional artists into the composer but only that
            if (mbrtac.getNameCredit().size() == 1 && UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.COMPOSER.ordinal()) {
                MusicBrainzArtistUpdater.updateClassicalTrackArtistsFieldsFromArtistCredit(song, tac, cars.isSongOnlyMatch());
            }
        } else {
            // Performer-style preferences use the recording-level credit, COMPOSER uses the
            // track-level one and the all-roles preference uses the combined one. Any other
            // preference leaves the artist fields as they are.
            if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA.ordinal() || UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR.ordinal() || UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_OR_ORCHESTRA_OR_CONDUCTOR_OR_COMPOSER.ordinal()) {
                MusicBrainzArtistUpdater.updateClassicalTrackArtistsFieldsFromArtistCredit(song, rac, cars.isSongOnlyMatch());
            } else if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.COMPOSER.ordinal()) {
                MusicBrainzArtistUpdater.updateClassicalTrackArtistsFieldsFromArtistCredit(song, tac, cars.isSongOnlyMatch());
            } else if (UserPreferences.getInstance().getClassicalTrackArtist() == ClassicalMusicTrackArtist.PERFORMERS_AND_ORCHESTRA_AND_CONDUCTOR_AND_COMPOSER.ordinal()) {
                MusicBrainzArtistUpdater.updateClassicalTrackArtistsFieldsFromArtistCredit(song, mbrtac, cars.isSongOnlyMatch());
            }
        }

        //Title - for classical format (the appearance) may vary depending upon user preferences
        if (trackIdToMovementWorkMap != null) {
            // The lookup can return null for a track missing from the map, which is the same as
            // passing no movement data.
            new MusicBrainzTitleUpdater().updateSongTitle(song, track, release, mbrtac, true, trackIdToMovementWorkMap.get(track.getId()), cars.isSongOnlyMatch());
        } else {
            new MusicBrainzTitleUpdater().updateSongTitle(song, track, release, mbrtac, true, null, cars.isSongOnlyMatch());
        }
    }

    /**
     * The recording title is tried first and the release title only when the recording has none.
     * Each pattern captures at least one digit, so a found opus is never empty.
     */
    private void deriveOpus(Song song, Medium.TrackList.Track track, Release release) {
        String opus = OpusMatcher.getOpus(track.getRecording().getTitle());
        if (opus == null) {
            opus = OpusMatcher.getOpus(release.getTitle());
        }
        if (!Strings.isNullOrEmpty(opus)) {
            if (DoUpdate.doUpdateField(song, SongFieldName.OPUS, cars.isSongOnlyMatch())) {
                song.setField(SongFieldKey.OPUS, opus);
            }
            // RANKING is only tried when an opus was found, and it is read from the recording
            // title even when the opus came from the release title.
            if (DoUpdate.doUpdateField(song, SongFieldName.RANKING, cars.isSongOnlyMatch())) {
                String ranking = RankingMatcher.getRanking(track.getRecording().getTitle());
                if (!Strings.isNullOrEmpty(ranking)) {
                    song.setField(SongFieldKey.RANKING, ranking);
                }
            }
        }
    }

    private void deriveClassicalCatalog(Song song, Medium.TrackList.Track track, Release release) {
        // Only the first composer relation is used. With no composer relations no catalog is
        // derived.
        List<RelationWrapper> releaseWrappers = cars.getRelationsofType(SongFieldKey.COMPOSER);
        //Should we be inferring classical catalog just on releaseGroupRelation composers or performers as well ?
        if (releaseWrappers.size() > 0) {
            String classicalCatalog = ClassicalCatalogMatcher.getClassicalCatalog(TrackHelper.getTitle(track), releaseWrappers.get(0).getRelation().getArtist().getId());
            if (classicalCatalog != null && DoUpdate.doUpdateField(song, SongFieldName.CLASSICAL_CATALOG, cars.isSongOnlyMatch())) {
                song.setField(SongFieldKey.CLASSICAL_CATALOG, classicalCatalog);
            }
        }
    }

    private void deriveClassicalNickname(Song song, Medium.TrackList.Track track, Release release) {
        // Uses the track title from TrackHelper rather than the recording title used for the opus.
        String nickname = ClassicalNicknameMatcher.getClassicalNickname(TrackHelper.getTitle(track));
        if (nickname != null && DoUpdate.doUpdateField(song, SongFieldName.CLASSICAL_NICKNAME, cars.isSongOnlyMatch())) {
            song.setField(SongFieldKey.CLASSICAL_NICKNAME, nickname);
        }
    }

    //We separate Work and Overall Work so that the user can name each grouping per their naming preference
    //Using Work, OverallWork is our own creation used to as works to order better in minimserver
    private void setOperaFormatMinimServer(Song song,MovementAndWork maw) {
        //Place Movement Work into WORK
        if (DoUpdate.doUpdateField(song, SongFieldName.WORK, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getWork())) {
                song.setField(SongFieldKey.WORK, maw.getWork());
            }
        }

        //Place Movement Overall Work into OVERALL_WORK
        if (DoUpdate.doUpdateField(song, SongFieldName.OVERALL_WORK, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getOverallWork())) {
                song.setField(SongFieldKey.OVERALL_WORK, maw.getOverallWork());
            }
        }
    }

    /**
     * In this format SECTION holds the movement's own work and WORK holds the larger grouping, the
     * reverse of the MinimServer format where WORK holds the movement's work.
     */
    private void setOperaFormatRoon(Song song, MovementAndWork maw) {
        //Place main Work into SECTION which indicates it is part of a larger group
        if (DoUpdate.doUpdateField(song, SongFieldName.SECTION, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getWork())) {
                song.setField(SongFieldKey.SECTION, maw.getWork());
            }
        }

        //Place Movement Overall Work into WORK
        if (DoUpdate.doUpdateField(song, SongFieldName.WORK, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getOverallWork())) {
                song.setField(SongFieldKey.WORK, maw.getOverallWork());
            }
        }
    }

    /**
     * The same as the Roon format but using GROUPING. The later grouping step can write GROUPING
     * again, but it writes the same work value.
     */
    private void setOperaFormatLyrion(Song song, MovementAndWork maw) {
        //Place main Work into GROUPING which indicates it is part of a larger group
        if (DoUpdate.doUpdateField(song, SongFieldName.GROUPING, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getWork())) {
                song.setField(SongFieldKey.GROUPING, maw.getWork());
            }
        }

        //Place Movement Overall Work into WORK
        if (DoUpdate.doUpdateField(song, SongFieldName.WORK, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getOverallWork())) {
                song.setField(SongFieldKey.WORK, maw.getOverallWork());
            }
        }
    }

    /**
     * Update field specifically for movement and related fields
     */
    private void updateMovementFields(Song song, Medium.TrackList.Track track, Map<String, MovementAndWork> trackIdToMovementWorkMap) {
        // Tracks missing from the map get no movement fields.
        MovementAndWork maw = trackIdToMovementWorkMap.get(track.getId());
        if (maw == null) {
            return;
        }

        // Each field is written only when DoUpdate allows it and the value is non-empty, so blank
        // data never clears an existing value.
        if (DoUpdate.doUpdateField(song, SongFieldName.PART, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getPart())) {
                song.setField(SongFieldKey.PART, maw.getPart());
            }
        }

        if (DoUpdate.doUpdateField(song, SongFieldName.MOVEMENT, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getMovement())) {
                song.setField(SongFieldKey.MOVEMENT, maw.getMovement());
            }
        }

        //Opera Format
        if(!maw.getWork().equals(maw.getOverallWork())) {
            // Work differing from overall work marks a track inside a larger grouping such as an
            // opera. The option picks the tag pair, and any other option value writes nothing
            // here.
            if (UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getIntValue() == SaveOperaFormat.WORK_OVERALLWORK
                .ordinal()) {
                setOperaFormatMinimServer(song, maw);
            } else if (UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getIntValue() == SaveOperaFormat.SECTION_WORK.ordinal()) {
                setOperaFormatRoon(song, maw);
            } else if (UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getIntValue() == SaveOperaFormat.GROUPING_WORK.ordinal()) {
                setOperaFormatLyrion(song, maw);
            }
        }
        //Non-Opera Work generic implementation for non-Opera formats
        else {
            // Work equals overall work, so WORK takes it, and OVERALL_WORK is only written in the
            // WORK_OVERALLWORK format.
            if (DoUpdate.doUpdateField(song, SongFieldName.WORK, cars.isSongOnlyMatch())) {
                if (!Strings.isNullOrEmpty(maw.getWork())) {
                    song.setField(SongFieldKey.WORK, maw.getWork());
                }
            }
            if (UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getIntValue() == SaveOperaFormat.WORK_OVERALLWORK
                .ordinal()) {
                if (DoUpdate.doUpdateField(song, SongFieldName.OVERALL_WORK, cars.isSongOnlyMatch())) {
                    if (!Strings.isNullOrEmpty(maw.getOverallWork())) {
                        song.setField(SongFieldKey.OVERALL_WORK, maw.getOverallWork());
                    }
                }
            }
        }



        // The type comes from the overall work, not from the movement's own work.
        if (DoUpdate.doUpdateField(song, SongFieldName.WORK_TYPE, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getOverallWorkType())) {
                song.setField(SongFieldKey.WORK_TYPE, maw.getOverallWorkType());
            }
        }

        if (DoUpdate.doUpdateField(song, SongFieldName.PARTNUMBER, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getPartNo())) {
                song.setField(SongFieldKey.PARTNUMBER, maw.getPartNo());
            }
        }

        // Gated on the movement name, so a track without a movement name gets no movement number
        // or total.
        if (DoUpdate.doUpdateField(song, SongFieldName.MOVEMENT_NO, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getMovement())) {
                song.setField(SongFieldKey.MOVEMENT_NO, maw.getMovementNo());
            }
        }

        if (DoUpdate.doUpdateField(song, SongFieldName.MOVEMENT_TOTAL, cars.isSongOnlyMatch())) {
            if (!Strings.isNullOrEmpty(maw.getMovement())) {
                // The total is held as a number and stored as its string form.
                song.setField(SongFieldKey.MOVEMENT_TOTAL, String.valueOf(maw.getMovementTotal()));
            }
        }

        //Grouping Field
        if (DoUpdate.doUpdateField(song, SongFieldName.GROUPING, cars.isSongOnlyMatch())) {
            //Only if this is a work file
            if (maw != null) {
                // The option value is used as an ordinal index, so it must lie within
                // WorkToGroup's range or values() throws ArrayIndexOutOfBoundsException. The
                // default case leaves GROUPING untouched.
                switch (WorkToGroup.values()[UserOption.COMBO_CLASSICAL_WORK_TO_GROUP.getIntValue()]) {
                    case YES:
                        song.setField(SongFieldKey.GROUPING, maw.getWork());
                        break;
                    case ID3_ITUNES_COMPATABILITY:
                        //Only if id3 format
                        if (song.isId3()) {
                            song.setField(SongFieldKey.GROUPING, maw.getWork());
                        }
                        break;
                    case ALL_FORMATS_EXCEPT_MP4:
                        // Excludes the whole MP4 container family: mp4, m4a, m4b and m4p.
                        if (!(song.isMp4() || song.isM4a() || song.isM4b() || song.isM4p())) {
                            song.setField(SongFieldKey.GROUPING, maw.getWork());
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        //Minimserver Group
        if (DoUpdate.doUpdateField(song, SongFieldName.MINIMSERVER_GROUP, cars.isSongOnlyMatch())) {

            // Grouping only applies to works with more than one movement on contiguous tracks. The
            // composer is prepended with no separator when the option is on and a composer is
            // known.
            if (maw.getMovementTotal() > 1 && maw.isContiguousTracks()) {
                if (!Strings.isNullOrEmpty(maw.getWork())) {
                    if(UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP.getBooleanValue() && maw.getComposer()!=null) {
                        song.setField(SongFieldKey.MINIM_SERVER_GROUP, maw.getComposer()+maw.getWork());
                    }
                    else {
                        song.setField(SongFieldKey.MINIM_SERVER_GROUP, maw.getWork());
                    }
                }
            }
        }

    }

}
