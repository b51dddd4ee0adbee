/*
 * Applies a matched MusicBrainz release to a set of songs. It caches the release and, when artwork
 * changes are enabled, finds and saves the front and back covers through SaveCoverImage, then
 * reloads them by data key in this object's session. Each song's track position is looked up in
 * the release's flattened track list, and the resulting song-to-track map is passed with the
 * images to MusicBrainzUpdateSong, which shares the same session.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.hibernate.Session;

public class UpdateTrackFromMusicbrainzRelease
{
    /**
     * Supplied by the caller and never opened or closed here; it serves the image lookups and is
     * handed to MusicBrainzUpdateSong.
     */
    private Session session;

    public UpdateTrackFromMusicbrainzRelease(Session session)
    {
        this.session = session;
    }

    /**
     *  Update song from the MusicBrainz Release
     *
     * @param songsTrackPosMapping
     * @param release
     */
    public void updateSongsFromRelease(Map<Song, Integer> songsTrackPosMapping, Release release)
    {
        try
        {
            if (!MusicBrainzReleaseCache.getInstanceOf().isInCache(release.getId()))
            {
                MusicBrainzReleaseCache.getInstanceOf().add(release);
            }

            CoverImage frontCoverImage = null;
            CoverImage backCoverImage = null;

            if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
            {
                // SaveCoverImage works in its own sessions, so the saved image is reread here by
                // key; a null key means no usable image and the songs then get a null cover.
                String frontCoverImageDataKey = SaveCoverImage.findCreateAndSaveFrontCoverArt(release);
                if (frontCoverImageDataKey != null)
                {
                    frontCoverImage = ImageCache.findImageByDataKey(session, frontCoverImageDataKey);
                }
                String backCoverImageDataKey = SaveCoverImage.findCreateAndSaveBackCoverArt(release);
                if (backCoverImageDataKey != null)
                {
                    backCoverImage = ImageCache.findImageByDataKey(session, backCoverImageDataKey);
                }
            }

            List<Medium.TrackList.Track> tracksInRelease = ReleaseHelper.createListOfTracksInRelease(release);

            LinkedHashMap<Song, Medium.TrackList.Track> songTrackMap = new LinkedHashMap<Song, Medium.TrackList.Track>();
            for (Map.Entry<Song, Integer> next : songsTrackPosMapping.entrySet())
            {
                Song song = next.getKey();
                // The Integer is used directly as an index into the track list, so an index past
                // its end makes get throw, which the catch below logs and rethrows.
                Medium.TrackList.Track currTrack = tracksInRelease.get(next.getValue());
                if (currTrack != null)
                {
                    songTrackMap.put(song, currTrack);
                }
                else
                {
                    MainWindow.logger.warning("Unable to find match for " + song.getRecNo() + ":" + next.getValue());
                }
            }
            if (songTrackMap.size() > 0)
            {
                new MusicBrainzUpdateSong(session).updateSongsFromMusicBrainz(songTrackMap, release, frontCoverImage, backCoverImage);
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // Rethrown after logging so the caller still sees the failure.
            throw ex;
        }
    }
}
