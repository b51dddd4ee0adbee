package com.bravaza.songkong.match;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.acoustid.UserSubmittedAcoustidData;
import com.bravaza.songkong.analyse.general.MiniSongCache;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.List;

/** Uses a {@link com.bravaza.songkong.analyse.general.MiniSongCache} to hold a song
 * updated with metadata submitted for its acoustid
 *
 */
public class SongAcoustIdTempCache extends MiniSongCache
{
    private List<UserSubmittedAcoustidData> usads = new ArrayList<UserSubmittedAcoustidData>();

    /** Create Cache for this song
     *
     * @param song
     * @param allUsads
     */
    public SongAcoustIdTempCache(Song song, List<UserSubmittedAcoustidData> allUsads)
    {
        super(song);
        // Copied into this object's own list. A null argument throws NullPointerException.
        this.usads.addAll(allUsads);
        addDataToSong();
    }

    /** Apply metadata to song that has been obtained from acoustid
     *
     */
    private void addDataToSong()
    {
        for (UserSubmittedAcoustidData usad : usads)
        {
            // A song without an acoustid is never changed by any entry.
            if (song.getAcoustidId() != null)
            {
                // Fields are applied one by one, so an entry with only an artist sets just the
                // artist.
                if (usad.getAcoustId().equals(song.getAcoustidId()))
                {
                    if (!Strings.isNullOrEmpty(usad.getRecording()))
                    {
                        song.setTitle(usad.getRecording());
                        isUpdatedSongFromFilename = true;
                    }
                    if (!Strings.isNullOrEmpty(usad.getArtist()))
                    {
                        song.setArtist(usad.getArtist());
                        isUpdatedSongFromFilename = true;
                    }
                    if (!Strings.isNullOrEmpty(usad.getRelease()))
                    {
                        song.setAlbum(usad.getRelease());
                        isUpdatedSongFromFilename = true;
                    }

                    //Only use the first matching item of metadata that actually updated the song
                    if(isUpdatedSongFromFilename)
                    {
                        // Later entries for the same acoustid are skipped once a field was set. An
                        // entry whose three fields are all empty does not stop the loop.
                        break;
                    }
                }
            }

        }
    }
}
