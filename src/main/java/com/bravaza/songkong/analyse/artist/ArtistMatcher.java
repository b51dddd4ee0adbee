package com.bravaza.songkong.analyse.artist;

import com.google.common.base.Strings;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.bravaza.jthinksearch.client.MusicBrainzSearchArtist;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Artist;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.toplevelanalyzer.Matched;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.UUIDCheck;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * For attempting to validate that Artist Ids match
 */
public class ArtistMatcher
{
    //Set to this value to signal is an Artist with many different songsand can be considered as
    //Multi -Artist album rather than just a compilation
    public static final int CONSIDER_AS_VA_ALBUMS_MIN_NO_TRACKS = 5;

    private List<Song> songs;

    public ArtistMatcher(List<Song> songs)
    {
        this.songs = songs;
    }

    /**
     * Adds to artistsForSong only when exactly one MusicBrainz artist has this exact name,
     * ignoring case. For an unknown or ambiguous name, or after a network failure, nothing is
     * added, and the caller detects this because the list comes out shorter.
     */
    private void findMBArtistForArtist(String artist,MusicBrainzSearchArtist dsr,Set<String>checkedArtists,ListMultimap<String, Artist>lookedupArtists,List<Artist>artistsForSong)
    {
        try
        {
            if (!checkedArtists.contains(artist.trim().toLowerCase()))
            {
                // MusicBrainz is queried only on a cache miss, so each name is searched at most
                // once per group.
                List<Artist>artistsJustFound = dsr.queryByArtistName("", artist.trim());
                addArtistsFromLookup(artist, artistsJustFound, lookedupArtists);
                checkedArtists.add(artist.toLowerCase());
            }

            // Results are cached by lowercase name. A name searched earlier reuses its result,
            // even an empty one.
            List<Artist> matchedArtists = lookedupArtists.get(artist.toLowerCase());
            if (matchedArtists.size() == 1)
            {
                artistsForSong.add(matchedArtists.get(0));
            }
        }
        catch (NetworkRetriesExceededException nfe)
        {
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }
    }

    /**
     * Keeps only results whose name equals the searched name ignoring case, all under the
     * lowercase key. For "Queen" with results "Queen", "queen" and "Queen + X", the first two are
     * stored and the loop then stops.
     */
    public static void addArtistsFromLookup(String artist, List<Artist> artistsJustFound, ListMultimap<String, Artist> lookedupArtists) 
    {
        if (artistsJustFound.size() > 0)
        {
            for (Artist next : artistsJustFound)
            {
                String bravazaName = next.getName();
                if (bravazaName.toLowerCase().equals(artist.toLowerCase()))
                {
                    lookedupArtists.put(artist.toLowerCase(), next);
                }
                //Once more than one exact match for this artist is found it is ambiguous, no point looking further
                if (lookedupArtists.get(artist.toLowerCase()).size() > 1)
                {
                    break;
                }
            }
        }
    }


    /**
     * Validate artist ids
     *
     */
    public void validateArtists()
    {
        //Used to do lookups
        MusicBrainzSearchArtist dsr = new MusicBrainzSearchArtist();
        //List of artists sarched for on Musicbrainz
        Set<String> checkedArtists = new HashSet<String>();
        //Multimap of artist name to the MbArtists Ids found for this artist
        ListMultimap<String, Artist> lookedupArtists = MultimapBuilder.linkedHashKeys().arrayListValues().build();

        // The two counters decide the album-artist fallback and the Various Artists rule below.
        int unmatchedCount = 0;
        int noAlbumArtistCount = 0;
        //Row by song
        for (Song song : songs)
        {
            if(isMatched(song))
            {
                continue;
            }
            unmatchedCount++;

            if (Strings.isNullOrEmpty(song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)))
            {
                noAlbumArtistCount++;
            }

            //Can't match if not enough info to make search (This does use the checkedArtists to avoid repeaters)
            ArtistCreditHelper.copyArtistToArtists(song,dsr,checkedArtists,lookedupArtists);
            // A song is skipped when none of the artist id or sort fields may be updated, so no
            // search is made for it.
            if (!DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_ARTIST_ID, false) && !DoUpdate.doUpdateField(song, SongFieldName.ARTISTS_SORT, false) &&
                    !DoUpdate.doUpdateField(song, SongFieldName.ARTIST_SORT, false))
            {
                continue;
            }

            List<Artist> artistsForSong = new ArrayList<Artist>();
            //We still repopulate the Artists sort fields even if Ids have been matched
            List<String> artists = song.getFieldValues(SongFieldKey.ARTISTS);
            for (String artist : artists)
            {
                findMBArtistForArtist(artist, dsr, checkedArtists, lookedupArtists, artistsForSong);
            }
            //If we couldn't link all artists to a MusicBrainz artist can't match
            if (artistsForSong.size() != artists.size())
            {
                continue;
            }

            addMBArtistIdAndSortToMatchArtists(song, artistsForSong);
        }

        // If all songs from this artist on this album have not matched
        if (unmatchedCount == songs.size())
        {
            for (Song song : songs)
            {
                if(isMatched(song))
                {
                    continue;
                }

                //Can't match if not enough info to make search (This does use the checkedArtists to avoid repeaters)
                ArtistCreditHelper.copyAlbumArtistToAlbumArtists(song, dsr, checkedArtists, lookedupArtists);
                if (!DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID, false) && !DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS_SORT, false) &&
                        !DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST_SORT, false))
                {
                    continue;
                }

                List<Artist> albumArtistsForSong = new ArrayList<Artist>();
                //We still repopulate the Albumartists sort fields even if Ids have been matched
                List<String> albumArtists = song.getFieldValues(SongFieldKey.ALBUM_ARTISTS);
                for (String artist : albumArtists)
                {
                    findMBArtistForArtist(artist, dsr, checkedArtists, lookedupArtists, albumArtistsForSong);
                }
                //If we couldn't link all album artists to a MusicBrainz artist can't match
                if (albumArtistsForSong.size() != albumArtists.size())
                {
                    continue;
                }

                addMBAlbumArtistIdAndSortToMatchArtists(song, albumArtistsForSong);
            }
        }

        //If this is an album of many different artists with no album artist, set the release artist id
        //to the MusicBrainz Various Artists id and the album artist fields to Various Artists
        if ((songs.size() > CONSIDER_AS_VA_ALBUMS_MIN_NO_TRACKS) && unmatchedCount == songs.size() && noAlbumArtistCount == songs.size())
        {
            Set<String> artistName = new HashSet<String>();
            for (Song song : songs)
            {
                artistName.add(song.getArtist());
            }
            // Every song must have a different track artist, because duplicate names collapse in
            // the set.
            if (artistName.size() == songs.size())
            {
                for (Song song : songs)
                {
                    //Even if not going to do update just overwrite
                    song.deleteField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID);
                    song.addField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, "89ad4ac3-39f7-470e-963a-56509c546377");
                    ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
                }
            }
        }
    }

    /**
     * Add values to musicbrainz_artistid, artists_sort and also artist_sort if they are allowed to be updated
     */
    private void addMBArtistIdAndSortToMatchArtists(Song song, List<Artist>artistsForSong)
    {
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_ARTIST_ID, false))
        {
            song.deleteField(SongFieldKey.MUSICBRAINZ_ARTIST_ID);
            for (Artist next : artistsForSong)
            {
                song.addField(SongFieldKey.MUSICBRAINZ_ARTIST_ID, next.getId());
            }
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.ARTISTS_SORT, false))
        {
            song.deleteField(SongFieldKey.ARTISTS_SORT);
            for (Artist next : artistsForSong)
            {
                String artistSortName = ArtistCreditHelper.getSortArtistNameFromArtist(next);
                song.addField(SongFieldKey.ARTISTS_SORT, artistSortName);
            }
        }
        // Sort names are joined with "; ", so two artists give "A; B".
        if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST_SORT, false))
        {
            StringBuilder artistSort = new StringBuilder();
            for (Artist next : artistsForSong)
            {
                String artistSortName = ArtistCreditHelper.getSortArtistNameFromArtist(next);
                artistSort.append(artistSortName + "; ");
            }
            // With no artists nothing was appended, so there is no separator to trim.
            if (artistSort.length() > 2)
            {
                artistSort.setLength(artistSort.length() - 2);
            }
            song.setField(SongFieldKey.ARTIST_SORT, Apostrophier.replace(artistSort.toString()));
        }
    }

    /**
     * Add values to musicbrainz_releaseartistid, albumartists_sort and also albumartist_sort if they are allowed to be updated
     */
    private void addMBAlbumArtistIdAndSortToMatchArtists(Song song, List<Artist>albumArtistsForSong)
    {
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID, false))
        {
            song.deleteField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID);
            for (Artist next : albumArtistsForSong)
            {
                song.addField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, next.getId());
            }
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS_SORT, false))
        {
            song.deleteField(SongFieldKey.ALBUM_ARTISTS_SORT);
            for (Artist next : albumArtistsForSong)
            {
                String artistSortName = ArtistCreditHelper.getSortArtistNameFromArtist(next);
                song.addField(SongFieldKey.ALBUM_ARTISTS_SORT, artistSortName);
            }
        }
        if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST_SORT, false))
        {
            StringBuilder artistSort = new StringBuilder();
            for (Artist next : albumArtistsForSong)
            {
                String artistSortName = ArtistCreditHelper.getSortArtistNameFromArtist(next);
                artistSort.append(artistSortName + "; ");
            }
            if (artistSort.length() > 2)
            {
                artistSort.setLength(artistSort.length() - 2);
            }
            song.setField(SongFieldKey.ALBUM_ARTIST_SORT, Apostrophier.replace(artistSort.toString()));
        }
    }

    /**
     * Has this song been matched to a release or song (if so no point linking Artist)
     */
    private boolean isMatched(Song song)
    {
        boolean isMatchedToMusicBrainzRelease = false;
        boolean isMatchedToDiscogsRelease = false;

        // getMatched is a bitmask, and each Matched flag is tested by its bit number.
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        if ((UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).trim()) && UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID).trim())) ||
                matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
        {
            isMatchedToMusicBrainzRelease = true;
        }

        if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE)) || matched.testBit(Matched.DISCOGS_RELEASE.getBitNo()))
        {
            isMatchedToDiscogsRelease = true;
        }

        boolean isMatchedToAmgRelease = matched.testBit(Matched.AMG.getBitNo());

        boolean isMatchedToMusicBrainzSong = matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo());

        boolean isMatched = isMatchedToMusicBrainzRelease || isMatchedToDiscogsRelease || isMatchedToAmgRelease || isMatchedToMusicBrainzSong;
        return isMatched;
    }
}
