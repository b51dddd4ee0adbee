/*
 * Copies recording-level MusicBrainz data from a track's Recording into a Song: the work
 * hierarchy, BPM, and AcousticBrainz key, mood and type scores, plus the recording id, artist and
 * title through updateNonClassicalBasics. update writes the work fields first. It then, for
 * non-album matches, may fill missing AcousticBrainz values from the cache into the Recording, and
 * only after that runs updateBpm and updateAcousticBrainz, which read those Recording values, so
 * that order must be kept. Every optional field write goes through DoUpdate.doUpdateField with the
 * isSongOnlyMatch flag fixed at construction. BPM and AcousticBrainz writes also need a
 * Premium/Pro/Melco or Lite license and the IS_MODIFY_BPM option.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Recording;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acousticbrainz.AcousticBrainz;
import com.bravaza.songkong.analyse.acousticbrainz.AcousticBrainzWrapper;
import com.bravaza.songkong.analyse.acousticbrainz.Mood;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.cache.AcousticBrainzCache;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

/**
 * Update Song with details in Recording from MusicBrainz
 */
public class MusicBrainzRecordingUpdateSong
{

    /**
     * True if matching to a recording rather than a track on a release
     */
    boolean isSongOnlyMatch = false;

    /**
     * Construct the updater
     *
     * @param isSongOnlyMatch true its a match to a recording rather than track on a release
     */
    public MusicBrainzRecordingUpdateSong(boolean isSongOnlyMatch)
    {
        // The flag is passed to every DoUpdate.doUpdateField call and to the artist and title
        // updaters, so for the life of this object it decides which fields may be overwritten.
        this.isSongOnlyMatch = isSongOnlyMatch;
    }

    /**
     * Populate the Song using data contained in the Recording
     *
     * @param isAlbumMatch       true if this is an album match, in which case no on demand AcousticBrainz lookup is done
     * @param isUpdateWorkType : true if the WorkType can be overwritten with values from MusicBrainz
     */
    public void update(Song song, Medium.TrackList.Track track, boolean isAlbumMatch, boolean isUpdateWorkType)
    {
        // Work fields are written before, and independently of, the license and option checks that
        // gate the BPM and AcousticBrainz steps below.
        updateWork(song, track, isUpdateWorkType);

        //If requested to keep score then make sure the recording has its AcousticBrainz data
        if (!isAlbumMatch  && (LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite()) && UserOption.IS_MODIFY_BPM.getBooleanValue())
        {
            // Same license and option gate as updateBpm and updateAcousticBrainz, plus the
            // non-album condition, so the cache is consulted only when those steps will actually
            // run.
            if (track.getRecording() != null)
            {
                Recording recording = track.getRecording();
                //If track has not been checked then do on demand checking from the cache
                if ((recording.getMoodAggressive() == null) && (recording.isAbChecked() == null || !recording.isAbChecked()))
                {
                    // The cache is keyed by recording id. A null result leaves the Recording as it
                    // is, and the later steps then skip every field whose value is null.
                    AcousticBrainzWrapper abw = AcousticBrainzCache.getInstanceOf().get(recording.getId());
                    if (abw != null)
                    {
                        AcousticBrainz acousticBrainz = new AcousticBrainz();
                        // The Recording is handed over with the cached data, and the steps below
                        // read only the Recording, so whatever this call sets there is what
                        // reaches the Song.
                        acousticBrainz.updateRecordingFromCachedAcousticBrainz(recording, abw);
                    }
                }

            }
        }


        // BPM is read from the Recording after any cache fill above, so cached values are
        // included.
        updateBpm(song, track);

        updateAcousticBrainz(song, track);
    }

    /**
     * Update non classical values from MusicBrainz
     */
    public void updateNonClassicalBasics(Song song, Medium.TrackList.Track track, Release release)
    {
        // The recording id is set unconditionally, without a doUpdateField check, and this line
        // requires the track to have a Recording.
        song.setMusicbrainzRecordingId(track.getRecording().getId());

        // The artist credit is resolved once and shared by the artist and title updaters, so any
        // featured artists appended to the title come from the same credit as the artist fields.
        ArtistCredit artistCredit = ArtistCreditHelper.getSongArtistCredit(track, release);
        MusicBrainzArtistUpdater.updateArtist(song, artistCredit, isSongOnlyMatch);

        MusicBrainzTitleUpdater updater = new MusicBrainzTitleUpdater();
        // Passing false for isClassical and null for the MovementAndWork sends updateSongTitle
        // down its non-classical branch: the track or recording title, optionally followed by
        // featured artists.
        updater.updateSongTitle(song, track, release, artistCredit, false, null, isSongOnlyMatch);

    }

    /**
     * @param isUpdateWorkType : true if the WorkType can be overwritten with values from MusicBrainz
     */
    private void updateWork(Song song, Medium.TrackList.Track track, boolean isUpdateWorkType)
    {
        // The Recording is not null-checked here, unlike in the AcousticBrainz steps, so update
        // needs a track that has one.
        Recording recording = track.getRecording();

        //Only update if we have at least one work
        if (!Strings.isNullOrEmpty(recording.getWork1Id()))
        {
            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RECORDING_WORK, isSongOnlyMatch))
            {
                song.setField(SongFieldKey.MUSICBRAINZ_RECORDING_WORK, recording.getWork1Name());
            }

            if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RECORDING_WORK_ID, isSongOnlyMatch))
            {
                song.setField(SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID, recording.getWork1Id());
            }

            // The part type is written only when non-empty, so an existing PART_TYPE is never
            // cleared by an empty value.
            if (!Strings.isNullOrEmpty(recording.getWork1Type()))
            {
                if (DoUpdate.doUpdateField(song, SongFieldName.PART_TYPE, isSongOnlyMatch))
                {
                    song.setField(SongFieldKey.PART_TYPE, recording.getWork1Type());
                }
            }

            //Update Work (Minim Group) and its PartOF hierarchy
            if (!Strings.isNullOrEmpty(recording.getWork2Id()))
            {
                // The chain of work ids is followed until the first empty one. Works between work1
                // and that point fill PARTOF levels 1 upward, and the last non-empty work becomes
                // the top-level MUSICBRAINZ_WORK. For example, with works 1-4 set and 5 empty:
                // work2 goes to LEVEL1, work3 to LEVEL2, and work4 to MUSICBRAINZ_WORK. Ids after
                // the first gap are ignored even if set, and work1 never goes into a PARTOF level.
                if (!Strings.isNullOrEmpty(recording.getWork3Id()))
                {
                    updateWorkIdNameAndTypeAtLevel(song, recording.getWork2Id(), recording.getWork2Name(), recording.getWork2Type(), SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_TYPE);

                    if (!Strings.isNullOrEmpty(recording.getWork4Id()))
                    {
                        updateWorkIdNameAndTypeAtLevel(song, recording.getWork3Id(), recording.getWork3Name(), recording.getWork3Type(), SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_TYPE);

                        if (!Strings.isNullOrEmpty(recording.getWork5Id()))
                        {
                            updateWorkIdNameAndTypeAtLevel(song, recording.getWork4Id(), recording.getWork4Name(), recording.getWork4Type(), SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_TYPE);

                            if (!Strings.isNullOrEmpty(recording.getWork6Id()))
                            {
                                updateWorkIdNameAndTypeAtLevel(song, recording.getWork5Id(), recording.getWork5Name(), recording.getWork5Type(), SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_TYPE);

                                if (!Strings.isNullOrEmpty(recording.getWork7Id()))
                                {

                                    updateWorkIdNameAndTypeAtLevel(song, recording.getWork6Id(), recording.getWork6Name(), recording.getWork6Type(), SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_TYPE);

                                    if (!Strings.isNullOrEmpty(recording.getWork8Id()))
                                    {

                                        updateWorkIdNameAndTypeAtLevel(song, recording.getWork7Id(), recording.getWork7Name(), recording.getWork7Type(), SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6, SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_TYPE);

                                        // At most eight works are read: with all eight set, work2
                                        // to work7 fill levels 1 to 6 and work8 is the top work.
                                        updateWorkIdNameAndType(song, recording.getWork8Id(), recording.getWork8Name(), recording.getWork8Type(), isUpdateWorkType);
                                    }
                                    else
                                    {
                                        updateWorkIdNameAndType(song, recording.getWork7Id(), recording.getWork7Name(), recording.getWork7Type(), isUpdateWorkType);
                                    }
                                }
                                else
                                {
                                    updateWorkIdNameAndType(song, recording.getWork6Id(), recording.getWork6Name(), recording.getWork6Type(), isUpdateWorkType);
                                }
                            }
                            else
                            {
                                updateWorkIdNameAndType(song, recording.getWork5Id(), recording.getWork5Name(), recording.getWork5Type(), isUpdateWorkType);
                            }
                        }
                        else
                        {
                            updateWorkIdNameAndType(song, recording.getWork4Id(), recording.getWork4Name(), recording.getWork4Type(), isUpdateWorkType);
                        }
                    }
                    else
                    {
                        updateWorkIdNameAndType(song, recording.getWork3Id(), recording.getWork3Name(), recording.getWork3Type(), isUpdateWorkType);
                    }
                }
                else
                {
                    updateWorkIdNameAndType(song, recording.getWork2Id(), recording.getWork2Name(), recording.getWork2Type(), isUpdateWorkType);
                }
            }
            else
            {
                // With only work1 present, it fills both the recording work fields above and the
                // top-level work fields here.
                updateWorkIdNameAndType(song, recording.getWork1Id(), recording.getWork1Name(), recording.getWork1Type(), isUpdateWorkType);
            }
        }
    }


    /**
     * Update the work id, name and type fields of one level of the PartOf hierarchy
     */
    private void updateWorkIdNameAndTypeAtLevel(Song song, String id, String name, String type, SongFieldKey fieldNameId, SongFieldKey fieldName, SongFieldKey fieldType)
    {
        // Permission is checked against the general MUSICBRAINZ_WORK_ID, MUSICBRAINZ_WORK and
        // WORK_TYPE names rather than per-level names, so one setting governs the top work and
        // every PARTOF level alike.
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_WORK_ID, isSongOnlyMatch))
        {
            song.setField(fieldNameId, id);
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_WORK, isSongOnlyMatch))
        {
            song.setField(fieldName, name);
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.WORK_TYPE, isSongOnlyMatch))
        {
            // An empty type leaves the existing level type in place instead of blanking it.
            if (!Strings.isNullOrEmpty(type))
            {
                song.setField(fieldType, type);
            }
        }
    }

    /**
     * @param isUpdateWorkType : true if the WorkType can be overwritten with values from MusicBrainz
     */
    private void updateWorkIdNameAndType(Song song, String id, String name, String type, boolean isUpdateWorkType)
    {
        // Id and name are written whenever permitted, with no emptiness check, while the type also
        // needs isUpdateWorkType and a non-empty value.
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_WORK_ID, isSongOnlyMatch))
        {
            song.setField(SongFieldKey.MUSICBRAINZ_WORK_ID, id);
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_WORK, isSongOnlyMatch))
        {
            song.setField(SongFieldKey.MUSICBRAINZ_WORK, name);
        }
        // Because of short-circuit evaluation, doUpdateField is consulted only after the flag and
        // emptiness tests pass.
        if (isUpdateWorkType && !Strings.isNullOrEmpty(type) && DoUpdate.doUpdateField(song, SongFieldName.WORK_TYPE, isSongOnlyMatch))
        {
            song.setField(SongFieldKey.WORK_TYPE, type);
        }
    }

    private void updateBpm(Song song, Medium.TrackList.Track track)
    {
        if ((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite()) && UserOption.IS_MODIFY_BPM.getBooleanValue())
        {
            // A Recording BPM of exactly "0.0" is treated as having no BPM, so the Song's existing
            // values are kept.
            if (DoUpdate.doUpdateField(song, SongFieldName.BPM, isSongOnlyMatch) && track.getRecording() != null && track.getRecording().getBpm() != null && !track.getRecording().getBpm()
                    .equals("0.0"))
            {
                String bpm = track.getRecording().getBpm();

                // FBPM keeps the full decimal string, while BPM gets the characters before the
                // first '.': for "120.5", FBPM is "120.5" and BPM is "120".
                song.setField(SongFieldKey.FBPM, bpm);

                //We only store integer part for BPM
                song.setField(SongFieldKey.BPM, bpm.substring(0, bpm.indexOf(".")));
            }
        }
    }

    /**
     * Update Song with AcousticBrainz data held in the Recording
     *
     * @param track
     */
    private void updateAcousticBrainz(Song song, Medium.TrackList.Track track)
    {
        //If requested to keep score and we have the data in the recording then store as is
        if ((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite()) && UserOption.IS_MODIFY_BPM.getBooleanValue())
        {
            // Each field below is written only when permitted and its Recording value is non-null
            // or non-empty, so missing AcousticBrainz data never clears an existing value.
            if (track.getRecording() != null)
            {
                // The key scale is stored as-is, while the mood and type scores below are passed
                // through Mood.convertValueFromDecimalFactorToIntegralPercentage before storing.
                if (DoUpdate.doUpdateField(song, SongFieldName.KEY, isSongOnlyMatch) && !Strings.isNullOrEmpty(track.getRecording().getKeyScale()))
                {
                    song.setField(SongFieldKey.KEY, track.getRecording().getKeyScale());
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.MOOD_AGGRESSIVE, isSongOnlyMatch) && track.getRecording().getMoodAggressive() != null)
                {
                    song.setField(SongFieldKey.MOOD_AGGRESSIVE, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getMoodAggressive()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.MOOD_RELAXED, isSongOnlyMatch) && track.getRecording().getMoodRelaxed() != null)
                {
                    song.setField(SongFieldKey.MOOD_RELAXED, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getMoodRelaxed()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.MOOD_SAD, isSongOnlyMatch) && track.getRecording().getMoodSad() != null)
                {
                    song.setField(SongFieldKey.MOOD_SAD, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getMoodSad()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.MOOD_HAPPY, isSongOnlyMatch) && track.getRecording().getMoodHappy() != null)
                {
                    song.setField(SongFieldKey.MOOD_HAPPY, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getMoodHappy()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.MOOD_PARTY, isSongOnlyMatch) && track.getRecording().getMoodParty() != null)
                {
                    song.setField(SongFieldKey.MOOD_PARTY, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getMoodParty()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.MOOD_DANCEABILITY, isSongOnlyMatch) && track.getRecording().getMoodDanceability() != null)
                {
                    song.setField(SongFieldKey.MOOD_DANCEABILITY, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getMoodDanceability()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.ACOUSTIC, isSongOnlyMatch) && track.getRecording().getTypeAcoustic() != null)
                {
                    song.setField(SongFieldKey.ACOUSTIC, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getTypeAcoustic()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.ELECTRONIC, isSongOnlyMatch) && track.getRecording().getTypeElectronic() != null)
                {
                    song.setField(SongFieldKey.ELECTRONIC, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getTypeElectronic()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.INSTRUMENTAL, isSongOnlyMatch) && track.getRecording().getTypeInstrumental() != null)
                {
                    song.setField(SongFieldKey.INSTRUMENTAL, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getTypeInstrumental()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.TIMBRE, isSongOnlyMatch) && track.getRecording().getTypeTimbre() != null)
                {
                    song.setField(SongFieldKey.TIMBRE, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getTypeTimbre()));
                }

                if (DoUpdate.doUpdateField(song, SongFieldName.TONALITY, isSongOnlyMatch) && track.getRecording().getTypeTonality() != null)
                {
                    song.setField(SongFieldKey.TONALITY, Mood.convertValueFromDecimalFactorToIntegralPercentage(track.getRecording().getTypeTonality()));
                }

                // Valence and arousal are derived after the individual scores, and only inside
                // this license and option gate with a non-null Recording.
                calculateMoodAndValence(song, track);
            }
        }
    }


    /**
     * Calculate Mood Valence and Arousal
     *
     * @param track
     */
    private void calculateMoodAndValence(Song song, Medium.TrackList.Track track)
    {
        // All four of aggressive, relaxed, happy and sad must be non-null, while party and
        // danceability are not required. IS_MODIFY_BPM is not tested here because the only caller,
        // updateAcousticBrainz, has already checked it.
        if (((LicenseType.isPremiumOrProOrMelco() || LicenseType.isLite())) && track.getRecording() != null && track.getRecording().getMoodAggressive() != null && track.getRecording().getMoodAggressive() != null &&
                track.getRecording().getMoodRelaxed() != null && track.getRecording().getMoodRelaxed() != null &&
                track.getRecording().getMoodHappy() != null && track.getRecording().getMoodHappy() != null &&
                track.getRecording().getMoodSad() != null && track.getRecording().getMoodSad() != null)
        {
            // Mood.setMoodValenceArousal receives the Song together with the whole Recording
            // rather than individual values.
            Mood.setMoodValenceArousal(song, track.getRecording());
        }
    }
}
