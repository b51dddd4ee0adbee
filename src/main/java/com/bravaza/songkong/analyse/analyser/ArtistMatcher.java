package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Looks up the artists of unmatched songs by name so that artist ids and sort names can be added,
 * and checks whether the songs form a Various Artists album.
 */
public class ArtistMatcher
{
    /**
     * This number of songs in a group and without some metadata means should be Va
     */
    public static final int CONSIDER_AS_VA_ALBUMS_MIN_NO_TRACKS = 5;

    /** List of songs to be checked */
    private List<Song> songs;

    /**
     * The list is held, and songs in it are modified in place by validateArtists().
     */
    public ArtistMatcher(List<Song> songs)
    {
        this.songs = songs;
    }

    /**
     * Lookup artist to see if exists by name
     *
     * @param artist
     * @param dsr
     * @param lookedupArtists
     * @param artistsForSong
     */
    private void findMBArtistForArtist(String artist, MusicBrainzSearchArtist dsr, Map<String, Artist> lookedupArtists, List<Artist> artistsForSong)
    {
        // Results are cached by lower-cased name. A null value records a name that had no match or
        // was ambiguous, so containsKey rather than get decides whether to search again.
        try
        {
            Artist matchedArtist = null;
            if (lookedupArtists.containsKey(artist.toLowerCase()))
            {
                matchedArtist = lookedupArtists.get(artist.toLowerCase());
            }
            else
            {
                // Check the Artist Exists (  and hence could possibly write MBRainz fields )
                List<com.bravaza.musicschema.Artist> artistsJustFound = dsr.queryByArtistName("", artist.trim());

                // Need not just to match by closeness of search but by exact text match
                if (artistsJustFound.size() > 0)
                {
                    // Only the top search result is considered, and it must equal the name
                    // ignoring case.
                    Artist firstArtist = artistsJustFound.get(0);
                    if (firstArtist.getName().toLowerCase().equals(artist.toLowerCase()))
                    {
                        //Check to make sure not a second artist with the same name at the top of the list because if so we cannot use it
                        if (artistsJustFound.size() == 1)
                        {
                            matchedArtist = firstArtist;
                            lookedupArtists.put(artist.toLowerCase(), firstArtist);
                        }
                        else
                        {
                            // When the second result has the same name, the match is ambiguous, so
                            // no artist is used and the name is cached as unmatched.
                            Artist secondArtist = artistsJustFound.get(1);
                            if ((secondArtist.getName().toLowerCase()).equals(artist.toLowerCase()))
                            {
                                lookedupArtists.put(artist.toLowerCase(), null);
                            }
                            else
                            {
                                matchedArtist = firstArtist;
                                lookedupArtists.put(artist.toLowerCase(), firstArtist);
                            }
                        }
                    }
                    else	    		    		    	
                    {
                        lookedupArtists.put(artist.toLowerCase(), null);
                    }
                }                                        	
                else
                {
                    lookedupArtists.put(artist.toLowerCase(), null);
                }
            }
            // An unmatched name adds nothing, which leaves artistsForSong shorter than the input
            // names. Callers rely on that shortfall.
            if (matchedArtist != null)
            {
                artistsForSong.add(matchedArtist);
            }
        }
        catch (NetworkRetriesExceededException nfe)
        {
            // A network failure is logged and not cached, so the name is searched again for a
            // later song.
            MainWindow.logger.log(Level.SEVERE, nfe.getMessage(), nfe);
        }
    }

    /**
     * Check to see if all the songs are a Various Artists album.This can be based on metadata of
     * the album or if no metadata the number of unmatched songs.
     *
     */
    public void validateArtists()
    {
        // One client and cache serve the whole group, so each distinct name is searched at most
        // once per call unless the network fails.
        MusicBrainzSearchArtist dsr = new MusicBrainzSearchArtist();
        Map<String, Artist> lookedupArtists = new HashMap<String, Artist>();
        int unmatchedCount = 0;
        int noAlbumArtistCount = 0;
        for (Song song: songs)
        {
            // Matched songs are skipped entirely and count toward neither total.
            if (!isMatched(song))
            {
                unmatchedCount++;
              
                //Check for Various Artists albums
                if (Strings.isNullOrEmpty(song.getFirstFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)))
                {
                    noAlbumArtistCount++;
                }

                //Is this a proper Artist, try to match, if not store
                boolean isModified = ArtistCreditHelper.copyArtistToArtists(song);
                if (isModified)
                {
                    List<Artist> artistsForSong = new ArrayList<Artist>();
                    List<String> artists = song.getFieldValues(SongFieldKey.ARTISTS);
                    for (String artist:artists)
                    {
                        findMBArtistForArtist(artist, dsr, lookedupArtists, artistsForSong);
                    }

                    //Make sure all artists were found
                    if (artistsForSong.size()==artists.size())
                    {
                        // This is all or nothing. Ids and sort names are written only when every
                        // name resolved, so they line up one-to-one with the ARTISTS values.
                        addMBArtistIdAndSortToMatchArtists(song, artistsForSong);
                    }
                }
                
                //If album artist has been copied it needs to be translated
                boolean isModifiedAlbumArtist = ArtistCreditHelper.copyAlbumArtistToAlbumArtists(song);
                if (isModifiedAlbumArtist)
                {
                    List<Artist> artistsForSong = new ArrayList<Artist>();
                    List<String> albumArtists = song.getFieldValues(SongFieldKey.ALBUM_ARTISTS);
                    for (String artist:albumArtists)
                    {
                        findMBArtistForArtist(artist, dsr, lookedupArtists, artistsForSong);
                    }

                    //Make sure all artists were found
                    if (artistsForSong.size()==albumArtists.size())
                    {
                        // The same all-or-nothing rule applies to album artists.
                        addSortToMatchAlbumArtists(song, artistsForSong);
                    }
                }
            }
        }

        //If all songs are unmatched and have no album artist then check if VA
        if ((songs.size() > CONSIDER_AS_VA_ALBUMS_MIN_NO_TRACKS) &&
            (unmatchedCount == songs.size()) &&
            (noAlbumArtistCount == songs.size()))
        {
            // Various Artists needs more than 5 songs, all unmatched, none with an album artist,
            // and a different artist on every song. Six songs with six artists qualify. Five
            // songs, or one repeated artist, never do.
            Set<String> artistName = new HashSet<String>();
            for (Song song: songs)
            {
                artistName.add(song.getArtist());
            }
            if (artistName.size() == songs.size())
            {
                for (Song song: songs)
                {
                    // The field is deleted first so that it holds exactly this one value.
                    song.deleteField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID);
                    song.addField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, "89ad4ac3-39f7-470e-963a-56509c546377");
                    ArtistCreditHelper.setAlbumArtistFieldsToVarious(song);
                }
            }
        }
    }

    /**
     * Add matched artist objects translated from string values into artist identifier and sort field
     *
     * @param song
     * @param artistsForSong
     */
    private void addMBArtistIdAndSortToMatchArtists(Song song, List<Artist> artistsForSong)
    {
        //An extra step for artists because we only know the name not the id
        if (DoUpdate.doUpdateField(song, SongFieldName.MUSICBRAINZ_ARTIST_ID, false))
        {
            // Existing ids are removed so the list holds one id per matched artist, in the same
            // order as the names.
            song.deleteField(SongFieldKey.MUSICBRAINZ_ARTIST_ID);
            for (Artist artistObj:artistsForSong)
            {
                song.addField(SongFieldKey.MUSICBRAINZ_ARTIST_ID, artistObj.getId());
            }
        }

        //Need to set sort aswell
        if (DoUpdate.doUpdateField(song, SongFieldName.ARTISTS_SORT, false))
        {
            // Sort names are also joined with "; ", so "A; B; " becomes "A; B". An empty list
            // leaves the builder empty because of the length guard.
            StringBuilder artistSort = new StringBuilder();
            song.deleteField(SongFieldKey.ARTISTS_SORT);
            for (Artist artist:artistsForSong)
            {
                String artistSortName = ArtistCreditHelper.getSortArtistNameFromArtist(artist);
                song.addField(SongFieldKey.ARTISTS_SORT, artistSortName);
                artistSort.append(artistSortName+"; ");
            }
            if (artistSort.length()>2)
            {
                artistSort.setLength(artistSort.length() - 2);
            }

            // ARTIST_SORT is only considered when ARTISTS_SORT may also be updated.
            if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST_SORT, false))
            {
                song.setField(SongFieldKey.ARTIST_SORT, Apostrophier.replace(artistSort.toString()));
            }
        }     
    }

    /**
     * Add matched artist objects translated from string values into sort field
     *
     * @param song
     * @param artistsForSong
     */
    private void addSortToMatchAlbumArtists(Song song, List<Artist> artistsForSong)
    {
        //Need to set sort aswell
        if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS_SORT, false))
        {
            // Sort names are joined with "; " and the last separator is trimmed, as for track
            // artists.
            StringBuilder artistSort = new StringBuilder();
            song.deleteField(SongFieldKey.ALBUM_ARTISTS_SORT);
            for (Artist artist:artistsForSong)
            {
                String artistSortName = ArtistCreditHelper.getSortArtistNameFromArtist(artist);
                song.addField(SongFieldKey.ALBUM_ARTISTS_SORT, artistSortName);
                artistSort.append(artistSortName+"; ");
            }
            if (artistSort.length()>2)
            {
                artistSort.setLength(artistSort.length() - 2);
            }

            // ALBUM_ARTIST_SORT is only considered when ALBUM_ARTISTS_SORT may also be updated.
            if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST_SORT, false))
            {
                song.setField(SongFieldKey.ALBUM_ARTIST_SORT, Apostrophier.replace(artistSort.toString()));
            }
        }
    }
    /**
     * Checks if track has been matched to a release or song. This does not necessarily
     * mean that the track is of good quality as it could have been matched wrongly.
     *
     * @param song
     * @return
     */
    private boolean isMatched(Song song)
    {
        // A release match needs both the release id and the release track id to be UUIDs. If
        // either is missing, the release bit in the matched flags decides.
        boolean isMatchedToMusicBrainzRelease = false;
        // The matched value is a bitmask, and each source is tested by its bit number.
        BigInteger matched = BigInteger.valueOf(song.getMatched());
        if (UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID).trim())&&
            UUIDCheck.isUUID(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID).trim())
           )
        {
           isMatchedToMusicBrainzRelease = true;
        }
        else if (matched.testBit(Matched.MUSICBRAINZ_RELEASE.getBitNo()))
        {
           isMatchedToMusicBrainzRelease = true;
        }
        
        boolean isMatchedToDiscogsRelease   = matched.testBit(Matched.DISCOGS_RELEASE.getBitNo());
        boolean isMatchedToAmgRelease       = matched.testBit(Matched.AMG.getBitNo());
        boolean isMatchedToMusicBrainzSong  = matched.testBit(Matched.MUSICBRAINZ_SONG.getBitNo());

        boolean isMatched = isMatchedToMusicBrainzRelease ||
                isMatchedToDiscogsRelease ||
                isMatchedToAmgRelease ||
                isMatchedToMusicBrainzSong;

        return isMatched;
    }
}
