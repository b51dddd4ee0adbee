/*
 * Sets a Song's title from a MusicBrainz track once DoUpdate allows the TITLE field to change. The
 * base title is the track title, or the recording title when the track title is null or the user
 * prefers recording titles, and it is passed through Apostrophier.replace. Non-classical songs may
 * then get featured artists appended. Classical songs get the movement name, a composer-prefixed
 * title, or the plain title, depending on the MovementAndWork and user options.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.classical.MovementAndWork;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedArtist;
import com.bravaza.songkong.analyse.multiselectoption.MovementToTitle;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Set;

public class MusicBrainzTitleUpdater
{
    /**
     * Update the song title from the track or recording title
     */
    public void updateSongTitle(Song song, Medium.TrackList.Track track, Release release, ArtistCredit artistCredit, boolean isClassical, MovementAndWork mav, boolean isSongOnlyMatch)
    {
        if (DoUpdate.doUpdateField(song, SongFieldName.TITLE, isSongOnlyMatch))
        {
            String title;
            // This falls back to the recording title when the track has no title or the option is
            // set, which requires the track to have a Recording.
            if ((track.getTitle() != null) && !UserOption.IS_USE_RECORDING_TITLE.getBooleanValue())
            {
                title = Apostrophier.replace(track.getTitle());
            }
            else
            {
                title = Apostrophier.replace(track.getRecording().getTitle());
            }

            if (!isClassical)
            {
                // The stored preference is an int compared with the enum ordinal, so the
                // FeaturedArtist constant order must match the stored values.
                if ((UserPreferences.getInstance().getFeaturedArtists() == FeaturedArtist.ADD_TO_TITLE.ordinal()))
                {
                    song.setField(SongFieldKey.TITLE, title + ArtistCreditHelper.getFeaturedArtistsForTitleFromArtistCredit(artistCredit));
                }
                else
                {
                    song.setField(SongFieldKey.TITLE, title);
                }
            }
            else
            {
                if (mav != null)
                {
                    // The movement name is used only for a work with more than one movement on
                    // contiguous tracks. For example, a single-movement work, or movements spread
                    // over non-contiguous tracks, keeps the track title.
                    if ((mav.getMovementTotal() > 1) && mav.isContiguousTracks())
                    {
                        // The option's int value indexes MovementToTitle.values(), so the enum
                        // order must match the stored setting, and an out-of-range value would
                        // fail here.
                        switch (MovementToTitle.values()[UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE.getIntValue()])
                        {
                            case YES:
                                song.setField(SongFieldKey.TITLE, mav.getPart());
                                break;
                            case NO:
                                song.setField(SongFieldKey.TITLE, title);
                                break;
                            case ALL_FORMATS_EXCEPT_IF_ITUNES_RECOGNISES_MOVEMENT_FIELD:
                                // ID3 and the MP4 family (mp4, m4a, m4b, m4p) keep the plain
                                // title, and every other format gets the movement name.
                                if (song.isId3() || song.isMp4() || song.isM4a() || song.isM4b() || song.isM4p())
                                {
                                    song.setField(SongFieldKey.TITLE, title);
                                }
                                else
                                {
                                    song.setField(SongFieldKey.TITLE, mav.getPart());
                                }
                                break;
                            // Any other MovementToTitle constant falls back to the plain title.
                            default:
                                song.setField(SongFieldKey.TITLE, title);
                                break;
                        }
                    }
                    else
                    {
                        song.setField(SongFieldKey.TITLE, title);
                    }
                }
                else
                {
                    // With no MovementAndWork, the composer prefix is added only when the option
                    // is on and exactly one composer is found. Zero or several composers leave the
                    // plain title, and the prefix is joined directly in front of the title.
                    if (UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP.getBooleanValue())
                    {
                        Set<ArtistWrapper> composers = ClassicalChecker.getComposersForTrack(track, release);
                        if (composers.size() == 1)
                        {
                            song.setField(SongFieldKey.TITLE, ClassicalChecker.createComposerLastNameForWork(composers.iterator()
                                    .next()
                                    .getArtist()) + title);
                        }
                        else
                        {
                            song.setField(SongFieldKey.TITLE, title);
                        }
                    }
                    else
                    {
                        song.setField(SongFieldKey.TITLE, title);
                    }
                }
            }
        }
    }

}
