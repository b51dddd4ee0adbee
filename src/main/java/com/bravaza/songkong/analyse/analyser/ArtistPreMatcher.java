package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.scoring.CompilationHelper;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * There are times when we may want to perform some common sense matching to even
 * gather more data before getting musicbrainz fingerprints or metadata match.
 *
 */
public class ArtistPreMatcher
{
    /**
     * The Various Artists branches require more than 4 songs, so at least 5.
     */
    public static final int MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA = 4;

    /** Songgroup that we are processing */
    private SongGroup songGroup;

    /**
     * List of songs to be checked
     */
    private List<Song> songs;


    public ArtistPreMatcher(SongGroup songGroup, List<Song> songs)
    {
        this.songGroup = songGroup;
        this.songs = songs;
    }

    /**
     * Run all the prematchers
     *
     */
    public void validate()
    {
        setEmptyAlbumArtistToTrackArtist();
    }

    /**
     * Sets the album artist to the track artist if the track artist is set and the album artist is empty
     * and all the same.
     *
     */
    public void setEmptyAlbumArtistToTrackArtist()
    {
        // Only the first value of each field is read. Empty values are not added, so they never
        // count as a distinct value.
        Set<String> artists = new HashSet<String>();
        Set<String> albums = new HashSet<String>();
        Set<String> albumArtists = new HashSet<String>();
        // One song without an artist rules out copying a single artist to the album artist.
        boolean isArtistForEveryTrack = true;
        for (Song song : songs)
        {
            String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
            if (!Strings.isNullOrEmpty(artist))
            {
                artists.add(artist);
            }
            else
            {
                isArtistForEveryTrack = false;
            }

            String albumArtist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
            if (!Strings.isNullOrEmpty(albumArtist))
            {
                albumArtists.add(albumArtist);
            }

            String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
            if (!Strings.isNullOrEmpty(album))
            {
                albums.add(album);
            }
        }
        // The branches below are exclusive and tested in order, so the first one that fits wins.
        // This branch does not check the album, so songs spanning several albums still get the
        // single artist.
        if ((isArtistForEveryTrack && (artists.size() == 1 && albumArtists.size() == 0)))
        {
            String onlyTrackArtist = artists.iterator().next();
            MainWindow.logger.severe(songGroup.getShortKey() + "Setting AlbumArtist from artist:" + onlyTrackArtist + ":Size:" + songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "Setting AlbumArtist from artist:" + onlyTrackArtist + ":Size:" + songs.size());
            for (Song song : songs)
            {
                // Each field is written only when DoUpdate allows it for that song.
                if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, true))
                {
                    song.setAlbumArtist(onlyTrackArtist);
                }
                if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS, true))
                {
                    song.setAlbumArtists(onlyTrackArtist);
                }
            }
        }

        //Every song has a different artist, no album artist and all on one album so treat as Various Artists,
        //only done if more than MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA songs
        else if (
                 (songs.size() > MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA) &&
                 (artists.size() == songs.size()) &&
                 (albumArtists.size() == 0) &&
                 (albums.size() == 1)
                )
        {
            // artists.size() equal to the song count can only hold when every song has an artist
            // and no two share one. Five songs, five artists, one album and no album artist
            // qualify.
            MainWindow.logger.severe(songGroup.getShortKey() + "Setting AlbumArtist to Various Artists:Size:" + songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "Setting AlbumArtist to Various Artists:Size:" + songs.size());
            for (Song song : songs)
            {
                ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
            }
        }
        //An album where all songs artists are different and album artists are also all different, so treat as Various Artists
       else if ((songs.size() > MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA) &&
                (artists.size() == songs.size()) &&
                (albumArtists.size() == songs.size()) &&
                (albums.size() == 1)
               )
       {
           // This branch also requires each song to carry its own distinct album artist.
           MainWindow.logger.severe(songGroup.getShortKey() + "Setting AlbumArtist to Various Artists(2):Size:" + songs.size());
           MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "Setting AlbumArtist to Various Artists(2):Size:" + songs.size());
           for (Song song : songs)
           {
               ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
           }
       }
       //No artists at all but the album name indicates a compilation
       else if ((artists.size() == 0 && albumArtists.size() == 0 &&
                   (albums.size() == 1  &&
                     CompilationHelper.isCompilationBasedOnNameOnly(albums.iterator().next()))))
       {
           // No minimum song count applies here. The single album name alone must be judged a
           // compilation.
           MainWindow.logger.severe(songGroup.getShortKey() + "Setting AlbumArtist to Various Artists(2):Size:" + songs.size());
           MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "Setting AlbumArtist to Various Artists(2):Size:" + songs.size());
           for (Song song : songs)
           {
               ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
           }
       }

        //All artists and albums are empty so just log it
        else if (artists.size() == 0 && albumArtists.size() == 0 && albums.size() == 0)
        {
            // This branch only logs and changes no fields.
            MainWindow.logger.severe(songGroup.getShortKey() + "No Existing metadata for songGroup:Size:" + songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey() + "No Existing metadata for songGroup:Size:" + songs.size());
        }
    }
}
