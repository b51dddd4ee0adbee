/*
 * Before matching, inspects a group of songs' existing artist, album artist and album values and,
 * when they follow a recognisable pattern, fills in the album artist fields so a MusicBrainz
 * lookup sees the same structure. validate is the entry point and only calls
 * setEmptyAlbumArtistToTrackArtist. That method first collects the distinct values and then
 * applies the first rule that fits. The song group supplies only the key that prefixes log
 * messages.
 */
package com.bravaza.songkong.analyse.artist;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.SongGroup;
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
 * Validate artist fields on a dir group basis, to make sure Musicbrainz can match same way that SongKong can
 */
public class ArtistPreMatcher
{
    //If Various Artists we require album to obviously be same but with different artists this
    //is minimum size of files for this check to be considered valid
    public static final int MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA = 4;

    /**
     * Used only for its short key in log lines.
     */
    private SongGroup songGroup;

    /**
     * The songs examined; they are updated in place.
     */
    private List<Song> songs;

    public ArtistPreMatcher(SongGroup songGroup,List<Song> songs)
    {
        this.songGroup = songGroup;
        this.songs = songs;
    }

    public void validate()
    {
        setEmptyAlbumArtistToTrackArtist();
    }


    /**
     * If AlbumArtist field not set, we try and setup in a way Musicbrainz can match
     */
    public void setEmptyAlbumArtistToTrackArtist()
    {
        // These sets hold distinct non-empty first values, so the counts below are counts of
        // different values, not of songs. A song with an empty album or album artist simply adds
        // nothing.
        Set<String>artists = new HashSet<String>();
        Set<String>albums = new HashSet<String>();
        Set<String>albumArtists = new HashSet<String>();
        boolean isArtistForEveryTrack = true;
        for(Song song:songs)
        {
            String artist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ARTIST);
            if(!Strings.isNullOrEmpty(artist))
            {
                artists.add(artist);
            }
            else
            {
                // One song without an artist blocks the single-artist rule below but none of the
                // others.
                isArtistForEveryTrack = false;
            }

            String albumArtist = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);
            if(!Strings.isNullOrEmpty(albumArtist))
            {
                albumArtists.add(albumArtist);
            }
            String album = song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM);
            if(!Strings.isNullOrEmpty(album))
            {
                albums.add(album);
            }
        }

        // The rules are tested in order and at most one runs. Single-artist rule: every song has
        // an artist, all are the same, and no song has an album artist. Each song's album artist
        // and album artists fields are then set to that artist, each only where DoUpdate allows.
        if(isArtistForEveryTrack && artists.size() == 1 && albumArtists.size() == 0 )
        {
            String onlyTrackArtist = artists.iterator().next();
            MainWindow.logger.severe(songGroup.getShortKey()+ "Setting AlbumArtist from artist:" + onlyTrackArtist +":Size:"+songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()+ "Setting AlbumArtist from artist:" + onlyTrackArtist +":Size:"+songs.size());
            for(Song song:songs)
            {
                if(DoUpdate.doUpdateField(song,SongFieldName.ALBUM_ARTIST,true))
                {
                    song.setAlbumArtist(onlyTrackArtist);
                }

                if(DoUpdate.doUpdateField(song,SongFieldName.ALBUM_ARTISTS,true))
                {
                    song.setAlbumArtists(onlyTrackArtist);
                }
            }
        }
        else if((songs.size()> MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA) && artists.size() == songs.size() && albumArtists.size() ==0 &&  albums.size() == 1)
        {
            // Reached with more than four songs (so five or more) when each song has a different
            // artist, which holds only when the distinct count equals the song count. No song may
            // have an album artist, and all non-empty albums must agree. For example, 6 songs with
            // 6 artists on album "Hits" land here; with 4 songs nothing happens.
            MainWindow.logger.severe(songGroup.getShortKey()+ "Setting AlbumArtist to Various Artists:Size:"+songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()+ "Setting AlbumArtist to Various Artists:Size:"+songs.size());
            for(Song song:songs)
            {
                ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
            }
        }
        else if((songs.size()> MIN_SONGS_TO_CONSIDER_AS_ALBUM_FOR_VA) &&  artists.size() == songs.size() && albumArtists.size() ==songs.size() &&  albums.size() == 1)
        {
            // Same test, except every song already has a distinct album artist; those are
            // overwritten with Various Artists.
            MainWindow.logger.severe(songGroup.getShortKey()+ "Setting AlbumArtist to Various Artists(2):Size:"+songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()+ "Setting AlbumArtist to Various Artists(2):Size:"+songs.size());
            for(Song song:songs)
            {
                ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
            }
        }
        else if(artists.size() ==0 && albumArtists.size() ==0 &&  albums.size() == 1  && CompilationHelper.isCompilationBasedOnNameOnly(albums.iterator().next()))
        {
            // There is no artist or album artist anywhere, but the single album name alone marks
            // the group as a compilation.
            MainWindow.logger.severe(songGroup.getShortKey()+ "Setting AlbumArtist to Various Artists(2):Size:"+songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()+ "Setting AlbumArtist to Various Artists(2):Size:"+songs.size());
            for(Song song:songs)
            {
                ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
            }
        }
        else if(artists.size() ==0 && albumArtists.size() ==0 &&  albums.size() == 0 )
        {
            // There is nothing to work from, so this is only logged. An empty song list also lands
            // here, since all three sets are empty and the single-artist rule needs exactly one
            // artist.
            MainWindow.logger.severe(songGroup.getShortKey()+ "No Existing metadata for songGroup:Size:"+songs.size());
            MainWindow.userInfoLogger.severe(songGroup.getShortKey()+ "No Existing metadata for songGroup:Size:"+songs.size());
        }
    }

}
