package com.bravaza.songkong.match;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.bravaza.songkong.analyse.musicbrainz.ParseMetadataFromFilename;
import com.bravaza.songkong.analyse.track.TrackNameHandler;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This acquires the original metadata, and any metadata taken from filename or foldername
 * and creates mappings of all this data so it can be quickly searched
 * <p>
 * In addition it also determines whether or not its possible to use this metadata for track name
 * matching or whether it is too patchy to consider.
 */
public class MetadataGatherer
{
    public static final int MIN_ALBUMS_TO_BE_ONE_ARTIST_MANY_ALBUMS_FOLDER = 3;
    public static final int MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER = 10;
    public static final int MIN_ALBUMS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER = 10;
    public static final int MIN_NO_OF_FILES_IN_FOLDER_TO_INDICATE_RANDOM_COLLECTION_IN_INITIAL_STAGE =200;
    public static final int MIN_NO_OF_FILES_IN_FOLDER_TO_INDICATE_RANDOM_COLLECTION_AFTER_FAILED_MATCH =80;
    public static final int IGNORE_PATH_IF_GROUPING_LARGER_THAN_THIS =50;

    /**
     * The keys are simplified strings. A LinkedListMultimap keeps insertion order and allows the
     * same key/song pair more than once.
     */
    private LinkedListMultimap<String, Song> artists = LinkedListMultimap.create();
    private LinkedListMultimap<String, Song> trackArtists = LinkedListMultimap.create();
    private LinkedListMultimap<String, Song> origAlbums = LinkedListMultimap.create();
    private LinkedListMultimap<String, Song> albums = LinkedListMultimap.create();
    private LinkedListMultimap<String, Song> tracks = LinkedListMultimap.create();

    /**
     * This is keyed by the album with any bracketed suffix removed, so different discs of one
     * release share a key.
     */
    private LinkedListMultimap<String, Song> simpleAlbums = LinkedListMultimap.create();
    private Set<Song> songsWithNoRelease = new HashSet<Song>();
    private Set<Song> songsWithNoArtist = new HashSet<Song>();
    private Set<Song> songsWithNoReleaseOrArtist = new HashSet<Song>();

    /**
     * Parse metadata from a list of songs storing {@code song} against the relevant fields in a multi-map
     *
     * @param songs
     */
    public MetadataGatherer(List<Song> songs)
    {
        String track;
        String album;
        String origAlbum;
        String shortAlbum;
        String artist;
        String albumArtist;
        String trackArtist;

        String[] multiValues;

        for (Song next : songs)
        {
            track = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.TITLE)));
            if(TrackNameHandler.isTrackNameValid(track))
            {
                //Need to store song against key even if duplicates as might need to distingush  different records
                //MultiMap allows duplicates
                tracks.put(track, next);
            }
            //Album
            origAlbum = next.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
            album = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(origAlbum));
            shortAlbum = album;  //initial value
            // The test uses the simplified value. An album that simplifies to empty is treated as
            // having no release, even if the tag itself is not empty.
            if (!Strings.isNullOrEmpty(album))
            {
                //Store album against same filename for future parsing (store the original metadata value not simplified)
                origAlbums.put(origAlbum, next);
                albums.put(album, next);
                //Strip bracketed suffix (such as Disc No) from album and re-store as more likely to match
                if (origAlbum.contains(" (") && origAlbum.length() > 2)
                {
                    shortAlbum = Scorer.simplifyStringWithoutUsingSimmetrics(origAlbum.substring(0, origAlbum.indexOf(" (")));
                }
                simpleAlbums.put(shortAlbum, next);

            }
            else
            {
                songsWithNoRelease.add(next);
            }

            //Artist
            //Try AlbumArtist first then Artist if possible
            albumArtist = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)));
            if (!Strings.isNullOrEmpty(albumArtist))
            {
                // Multiple values are separated by a NUL character. Each value becomes its own
                // key, so one song can sit under several artists.
                multiValues = albumArtist.split("\0");

                if(multiValues.length>1)
                {
                    for (int i = 0; i < multiValues.length; i++)
                    {
                        //Need to store song against key even if duplicates as might need to distingush  different records
                        artists.put(multiValues[i], next);
                    }
                }
                else
                {
                    artists.put(albumArtist, next);
                }
            }
            else
            {
                // ARTIST is only consulted when ALBUM_ARTIST is empty. A song lands in
                // songsWithNoArtist only when both are empty.
                artist = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.ARTIST)));
                if (!Strings.isNullOrEmpty(artist))
                {
                    multiValues = artist.split("\0");

                    if(multiValues.length>1)
                    {
                        for (int i = 0; i < multiValues.length; i++)
                        {
                            //Need to store song against key even if duplicates as might need to distingush  different records
                            artists.put(multiValues[i], next);
                        }
                    }
                    else
                    {
                        artists.put(artist, next);
                    }
                }
                else
                {
                    songsWithNoArtist.add(next);
                }
            }

            //TrackArtist
            trackArtist = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.ARTIST)));
            if (!Strings.isNullOrEmpty(trackArtist))
            {
                multiValues = trackArtist.split("\0");
                if(multiValues.length>1)
                {
                    for (int i = 0; i < multiValues.length; i++)
                    {
                        trackArtists.put(multiValues[i], next);
                    }
                }
                else
                {
                    trackArtists.put(trackArtist, next);
                }
            }
        }
        // The intersection can only be taken once both sets are complete.
        songsWithNoReleaseOrArtist = new HashSet<Song>(songsWithNoRelease);
        songsWithNoReleaseOrArtist.retainAll(songsWithNoArtist);
    }

    public LinkedListMultimap<String, Song> getArtists()
    {
        return artists;
    }

    public LinkedListMultimap<String, Song> getTrackArtists()
    {
        return trackArtists;
    }

    public LinkedListMultimap<String, Song> getAlbums()
    {
        return albums;
    }

    public LinkedListMultimap<String, Song> getOriginalAlbums() {return origAlbums;    }

    public LinkedListMultimap<String, Song> getTracks()
    {
        return tracks;
    }

    public LinkedListMultimap<String, Song> getSimplifiedAlbums()
    {
        return simpleAlbums;
    }

    /**
     * The songs that have no release information
     */
    public Set<Song> getSongsWithNoRelease()
    {
        return songsWithNoRelease;
    }

    /**
     * The songs that have neither release or artist information
     */
    public Set<Song> getSongsWithNoReleaseOrArtist()
    {
        return songsWithNoReleaseOrArtist;
    }

    /**
     * The songs that have no artist information
     *
     * @return songs
     */
    public Set<Song> getSongsWithNoArtist()
    {
        return songsWithNoArtist;
    }

    /**
     * Whether the track list has enough distinct track names to be thought of as actual track lists is being used.
     */
    public boolean isTracksEnoughQualityForTrackSearch(List<Song> songs)
    {
        //We ask the total number of track names found at least equal to half the number of songs considered.
        if(getTracks().keySet().size()*2>=songs.size())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Group songs by their metadata, and for songs missing release or artist metadata try to
     * fill these groups using values parsed from the filename and folder path.
     * <p>
     * Folder path is not considered if there are more than {@link #IGNORE_PATH_IF_GROUPING_LARGER_THAN_THIS} songs.
     */
    public static MetadataGatherer  groupByMetadataAndFileDataForSongsWithoutMetadata(List<Song> songs)
    {
        boolean isConsiderFolderPath=true;
        // Above 50 songs, release and artist parsing uses the filename only.
        if(songs.size()>IGNORE_PATH_IF_GROUPING_LARGER_THAN_THIS)
        {
            isConsiderFolderPath=false;
        }

        String rawAlbum;
        String album;
        String shortAlbum;
        String artistFromFilename;
        String artistFromPath;
        Path path;

        MetadataGatherer mg = new MetadataGatherer(songs);
        
        //For songs with no release put if possible into releases
        Iterator<Song> i = mg.getSongsWithNoRelease().iterator();
        while (i.hasNext())
        {
            Song song = i.next();
            rawAlbum = ParseMetadataFromFilename.parseForRelease(song, isConsiderFolderPath);
            album = Scorer.simplifyStringWithoutUsingSimmetrics(rawAlbum);
            shortAlbum = album;
            if(!Strings.isNullOrEmpty(rawAlbum) && !Strings.isNullOrEmpty(album))
            {
               // Unlike the constructor, this has no minimum length check before stripping the
               // suffix.
               if (rawAlbum.contains(" ("))
                {
                    shortAlbum =  Scorer.simplifyStringWithoutUsingSimmetrics(rawAlbum.substring(0, rawAlbum.indexOf(" (")));
                }
                mg.getAlbums().put(album, song);
                mg.getSimplifiedAlbums().put(shortAlbum, song);

                //We potentially now have matches for this track so remove from unmatched list
                i.remove();
            }
        }

        Iterator<Song> i1 = mg.getSongsWithNoArtist().iterator();
        while (i1.hasNext())
        {
            Song song = i1.next();
            path = Paths.get(song.getFilename());
            artistFromFilename = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(ParseMetadataFromFilename.parseForArtist(song, isConsiderFolderPath)));


            artistFromPath = "";
            // This takes the grandparent folder of the file. For example,
            // /Music/Artist/Album/01.mp3 has 4 name elements, and index 1 gives "Artist".
            if (path.getNameCount()>2)
            {
                artistFromPath = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(path.getName(path.getNameCount() - 3).toString())).trim();
            }

            // This is when Artist Name was parsed in Filename and  folder name matches (doesnt match other folder names)
            if (artistFromFilename.length()> 0  && (artistFromFilename.toLowerCase().equals(artistFromPath.toLowerCase())))
            {
                mg.getArtists().put(artistFromFilename, song);
                i1.remove();
            }
            //else if artistFromPath matches an artist already found then use that
            else  if (artistFromPath.length()>0  && ((mg.getArtists().keySet().contains(artistFromPath))))
            {
                mg.getArtists().put(artistFromPath, song);
                i1.remove();
            }
            //Else see if artistFromFilename matches an artist we already have
            else if (artistFromFilename.length()>0   && ((mg.getArtists().keySet().contains(artistFromFilename))))
            {
                mg.getArtists().put(artistFromFilename, song);
                i1.remove();
            }
        }
        // This is recomputed because both source sets may have shrunk above.
        mg.songsWithNoReleaseOrArtist = new HashSet<Song>(mg.getSongsWithNoRelease());
        mg.songsWithNoReleaseOrArtist.retainAll(mg.getSongsWithNoArtist());


        MainWindow.logger.warning(":songs:" + songs.size() + mg.toString());
        return mg;
    }

    @Override
    public String toString()
    {
        return ":artists:" + getArtists().keySet().size() + ":trackArtists:" +getTrackArtists().keySet().size() + ":releases:" + getAlbums().keySet().size() + ":simplereleases:" + getSimplifiedAlbums().keySet().size()+":songswithoutartists: " + getSongsWithNoArtist().size() + ":songswithoutrelease: " +  getSongsWithNoRelease().size()+":songsWithNoReleaseOrArtist:" +  getSongsWithNoReleaseOrArtist().size();
    }


    /**
     * If we havent rejected random folders earlier and this looks like a random set of albums then we reject as well
     */
    public static boolean isRandomFolder(List<Song> songs)
    {
        // When the option is set, random folder detection is turned off entirely.
        if(UserOption.IS_NO_RANDOM_FOLDERS.getBooleanValue())
        {
            return false;
        }

        // The grouping runs before the size test, so it is done even for small folders.
        MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
        // Only folders with more than 80 songs can be judged random here.
        if (songs.size() > MIN_NO_OF_FILES_IN_FOLDER_TO_INDICATE_RANDOM_COLLECTION_AFTER_FAILED_MATCH)
        {
            // A folder is random if it has more than 10 simplified albums together with more than
            // 10 artists from either map, or if it has no artist at all.
            if ((mg.getSimplifiedAlbums().keySet().size() > MIN_ALBUMS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER
                    &&
                    (mg.getTrackArtists().keySet().size() > MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER
                            ||
                            mg.getArtists().keySet().size() > MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER))
                    ||
                    mg.getArtists().keySet().size() == 0
                    )
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isRandomFolderLoadFolderCheck(List<Song> songs, MetadataGatherer mg)
    {
        // Unlike isRandomFolder, there is no minimum song count here. A folder also counts as
        // random with no albums, or when more than half the songs lack both release and artist.
        // For example, with 9 songs the limit is 9/2 = 4, so 5 or more such songs qualify.
        if (
            (mg.getSimplifiedAlbums().keySet().size() > MIN_ALBUMS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER
                &&
                (mg.getTrackArtists().keySet().size() > MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER
                        ||
                        mg.getArtists().keySet().size() > MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER))
                ||
                mg.getArtists().keySet().size() == 0
            ||
            mg.getAlbums().keySet().size() == 0
            ||
            mg.getSongsWithNoReleaseOrArtist().size() > songs.size()/2
            )
        {
            return true;
        }
        return false;
    }


}
