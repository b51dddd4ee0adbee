package com.bravaza.songkong.match;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.bravaza.songkong.analyse.musicbrainz.ParseMetadataFromFilename;
import com.bravaza.songkong.analyse.track.TrackNameHandler;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Used when analysing SongFiles where this stage are no metadata asscoiated with them
 * <p/>
 * Place all songfiles into groups where we have the possible artists, releases and track names
 * <p/>
 * Note all music files at this stage will have some metadata , otherwise a previous stage would have failed. However
 * Possible that only do do have the song titles eg.
 */
public class MetadataSongFileGatherer {
    /**
     * If there are more than this number of artists in list then we probably have a random list of song
     * files.
     */
    public static final int MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER = 10;

    public static final int MIN_ALBUMS_TO_BE_ONE_ARTIST_MANY_ALBUMS_FOLDER = 2;

    public static final int MIN_ALBUMS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER = 10;

    public static final int MIN_NO_OF_FILES_IN_FOLDER_TO_INDICATE_RANDOM_COLLECTION_IN_INITIAL_STAGE = 200;

    public static final int MIN_NO_OF_FILES_IN_FOLDER_TO_INDICATE_RANDOM_COLLECTION_AFTER_FAILED_MATCH = 80;

    /*If cannot determine folder is belonging to a particular album don't try and get full folder, because likely to big*/
    public static final int IGNORE_PATH_IF_GROUPING_LARGER_THAN_THIS = 50;

    /*Contain the set of possible Artists taken from the Metadata, if album artist or artist is present*/
    private LinkedListMultimap<String, SongFile> artists = LinkedListMultimap.create();

    /*Contains the set of possible Artists just based on artist field, we use this for searching for a specific track back because we know it should be credited to the track artist*/
    private LinkedListMultimap<String, SongFile> trackArtists = LinkedListMultimap.create();

    /*Contain the set of possible Albums, if album is present*/
    private LinkedListMultimap<String, SongFile> albums = LinkedListMultimap.create();

    /*Contains the set of possible tracks taken from the Metadata, if title is present*/
    private LinkedListMultimap<String, SongFile> tracks = LinkedListMultimap.create();

    /*Possible album but with any text in brackets removed */
    private LinkedListMultimap<String, SongFile> simpleAlbums = LinkedListMultimap.create();

    /*SongFiles that have no Release*/
    private Set<SongFile> songFilesWithNoRelease = new HashSet<SongFile>();

    /*SongFiles that have no credited Artist*/
    private Set<SongFile> songFilesWithNoArtist = new HashSet<SongFile>();

    /*SongFiles that have neither Release or Artist*/
    private Set<SongFile> songFilesWithNoReleaseOrArtist = new HashSet<SongFile>();

    /**
     * Files go into each map only once, but one file can sit under different keys across maps. The
     * three sets hold only files that failed the matching check, so getSongFilesWithNoRelease is
     * exactly the files absent from albums.
     */
    public MetadataSongFileGatherer(List<SongFile> songFiles) {
        for (SongFile next : songFiles) {
            // nullToEmpty turns a null simplified value into an empty string, so every later check
            // works on a non-null key.
            String track = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.TITLE)));
            if (TrackNameHandler.isTrackNameValid(track)) {
                tracks.put(track, next);
            }

            String origAlbum = next.getFieldValueOrEmptyString(SongFieldKey.ALBUM);
            String album = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(origAlbum));
            String shortAlbum = album;
            if (!Strings.isNullOrEmpty(album)) {
                albums.put(album, next);
                // The bracket test runs on the raw album, not the simplified one. For example,
                // "Abbey Road (Remastered)" gives a short key of the simplified "Abbey Road".
                // Without " (" the short key equals the album key, so simpleAlbums always gets
                // every file that albums gets.
                if ((origAlbum.contains(" (")) && (origAlbum.length() > 2)) {
                    shortAlbum = Scorer.simplifyStringWithoutUsingSimmetrics(origAlbum.substring(0, origAlbum.indexOf(" (")));
                }
                simpleAlbums.put(shortAlbum, next);
            } else {
                songFilesWithNoRelease.add(next);
            }

            // Album artist wins over track artist here. A file lands in songFilesWithNoArtist only
            // when both are empty.
            String albumArtist = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)));
            if (!Strings.isNullOrEmpty(albumArtist)) {
                artists.put(albumArtist, next);
            } else {
                String artist = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.ARTIST)));
                if (!Strings.isNullOrEmpty(artist)) {
                    artists.put(artist, next);
                } else {
                    songFilesWithNoArtist.add(next);
                }
            }

            // This is read again independently of the album artist. So a file with both fields
            // sits under its album artist in artists and under its track artist in trackArtists.
            String trackArtist = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(next.getFieldValueOrEmptyString(SongFieldKey.ARTIST)));
            if (!Strings.isNullOrEmpty(trackArtist)) {
                trackArtists.put(trackArtist, next);
            }
        }
        //Combined Set of songfiles that have neither release or artist
        songFilesWithNoReleaseOrArtist = new HashSet<SongFile>(songFilesWithNoRelease);
        // Intersection, so only files missing both release and artist remain. This is a snapshot
        // and does not follow later removals from the other two sets.
        songFilesWithNoReleaseOrArtist.retainAll(songFilesWithNoArtist);
    }

    /*All possible artists*/
    public LinkedListMultimap<String, SongFile> getArtists() {
        // Returns the live map, not a copy. groupByMetadataAndFileDataForSongFilesWithoutMetadata
        // adds entries through it.
        return artists;
    }

    /*Used for searching only*/
    public LinkedListMultimap<String, SongFile> getTrackArtists() {
        return trackArtists;
    }

    /*All possible albums*/
    public LinkedListMultimap<String, SongFile> getAlbums() {
        return albums;
    }

    /*All possible tracks*/
    public LinkedListMultimap<String, SongFile> getTracks() {
        return tracks;
    }

    /*All possible Albums as simple strings*/
    public LinkedListMultimap<String, SongFile> getSimplifiedAlbums() {
        return simpleAlbums;
    }

    /*SongFiles that have no Release*/
    public Set<SongFile> getSongFilesWithNoRelease() {
        // Returns the live set. The filename pass removes entries from it through its iterator.
        return songFilesWithNoRelease;
    }

    /*SongFiles that have neither Release or Artist*/
    public Set<SongFile> getSongFilesWithNoReleaseOrArtist() {
        return songFilesWithNoReleaseOrArtist;
    }

    /*SongFiles that have no credited Artist*/
    public Set<SongFile> getSongFilesWithNoArtist() {
        return songFilesWithNoArtist;
    }

    public boolean isTracksEnoughQualityForTrackSearch(List<SongFile> songFiles) {
        // Counts distinct title keys, so repeated titles count once. At least half the files need
        // a distinct title: 7 files need 4. An empty list gives 0 >= 0, so true.
        if (getTracks().keySet().size() * 2 >= songFiles.size()) {
            return true;
        }
        return false;
    }


    public static MetadataSongFileGatherer groupByMetadataAndFileDataForSongFilesWithoutMetadata(List<SongFile> songFiles) {
        boolean isConsiderFolderPath = true;
        // More than 50 files means the filename parsers are told not to use the folder path.
        if (songFiles.size() > IGNORE_PATH_IF_GROUPING_LARGER_THAN_THIS) {
            isConsiderFolderPath = false;
        }
        MetadataSongFileGatherer mg = new MetadataSongFileGatherer(songFiles);

        /* Attempt to extract release information from filename formats */
        for (Iterator<SongFile> it = mg.getSongFilesWithNoRelease().iterator(); it.hasNext(); ) {
            SongFile song = it.next();
            String rawAlbum = ParseMetadataFromFilename.parseForRelease(song, isConsiderFolderPath);
            String shortAlbum = rawAlbum;
            if (!Strings.isNullOrEmpty(rawAlbum)) {
                if (rawAlbum.contains(" (")) {
                    shortAlbum = Scorer.simplifyStringWithoutUsingSimmetrics(rawAlbum.substring(0, rawAlbum.indexOf(" (")));
                }
                mg.getAlbums().put(rawAlbum, song);
                mg.getSimplifiedAlbums().put(shortAlbum, song);
                // Removes the file from mg's no-release set, because the getter returned the live
                // set.
                it.remove();
            }
        }

        /* Attempt to extract artist information from filename formats */
        for (Iterator<SongFile> it = mg.getSongFilesWithNoArtist().iterator(); it.hasNext(); ) {
            SongFile song = it.next();
            Path path = Paths.get(song.getFilename());
            String artistFromFilename = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(ParseMetadataFromFilename.parseForArtist(song, isConsiderFolderPath)));
            String artistFromPath = "";
            // getName counts the file name itself. For Music/Artist/Album/01.mp3 (4 names), index
            // 4-3=1 is "Artist", the grandparent folder. At least 3 names are needed for that
            // index to exist.
            if (path.getNameCount() > 2) {
                artistFromPath = Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(path.getName(path.getNameCount() -3).toString())).trim();
            }

            // Order matters. First a filename artist confirmed by the grandparent folder. Then a
            // folder artist or filename artist already known from metadata. Then the
            // various-artists names. Last, an unconfirmed filename artist, only when no folder
            // artist exists. Files matching none stay in the no-artist set. Only this first test
            // ignores case; the contains checks below are exact.
            if (artistFromFilename.length() > 0 && artistFromFilename.toLowerCase().equals(artistFromPath.toLowerCase())) {//Matches the parent folder so use
                mg.getArtists().put(artistFromFilename, song);
                it.remove();
            }    //We have an artist from filename that matches one that we have from an album, so likely that we should use this
            else if (artistFromPath.length() > 0 && mg.getArtists().keySet().contains(artistFromPath)) {
                mg.getArtists().put(artistFromPath, song);
                it.remove();
            } else if (artistFromFilename.length() > 0 && mg.getArtists().keySet().contains(artistFromFilename)) {
                mg.getArtists().put(artistFromFilename, song);
                it.remove();
            } else if (artistFromFilename.equalsIgnoreCase("various artists")) {//Known Artists that actually have songs without artist or album
                mg.getArtists().put(artistFromFilename, song);
                it.remove();
            } else if (artistFromFilename.equalsIgnoreCase("various")) {//Known Artists that actually have songs without artist or album
                mg.getArtists().put(artistFromFilename, song);
                it.remove();
            } else if (artistFromFilename.length() > 0 && artistFromPath.length() == 0) {
                mg.getArtists().put(artistFromFilename, song);
                it.remove();
            }
        }
        // Recomputed because both loops above removed files. The set built in the constructor is
        // stale by now.
        mg.songFilesWithNoReleaseOrArtist = new HashSet<SongFile>(mg.getSongFilesWithNoRelease());
        mg.songFilesWithNoReleaseOrArtist.retainAll(mg.getSongFilesWithNoArtist());
        MainWindow.logger.warning(":SongFiles:" + songFiles.size() + mg.toString());
        return mg;
    }

    @Override
    public String toString() {
        return ":artists:" + getArtists().keySet().size() +
                ":trackArtists:" + getTrackArtists().keySet().size() +
                ":releases:" + getAlbums().keySet().size() +
                ":simplereleases:" + getSimplifiedAlbums().keySet().size() +
                ":SongFileswithoutartists: " + getSongFilesWithNoArtist().size() +
                ":SongFileswithoutrelease: " + getSongFilesWithNoRelease().size() +
                ":SongFilesWithNoReleaseOrArtist:" + getSongFilesWithNoReleaseOrArtist().size();
    }

    /**
     * True when any of these holds: more than 10 simplified albums together with more than 10
     * track or credited artists; no artists; no albums; or more than half the files lacking both.
     * With 9 files, 5 such files are enough, since 9/2 is 4.
     */
    public static boolean isRandomFolderLoadFolderCheck(List<SongFile> songFiles, MetadataSongFileGatherer mg) {
        /*So we have lots of different albums*/
        if ((((mg.getSimplifiedAlbums().keySet().size() > MIN_ALBUMS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER)
                //and LOTS of different artists credited to tracks or albums
                && ((mg.getTrackArtists().keySet().size() > MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER)
                || (mg.getArtists().keySet().size() > MIN_ARTISTS_TO_POSSIBLY_BE_CONSIDERED_RANDOM_FOLDER)))
                || (mg.getArtists().keySet().size() == 0))//No credited artists at all
                || (mg.getAlbums().keySet().size() == 0)//No albums at all
                /*Some folders that we cant understand*/ ||
                (mg.getSongFilesWithNoReleaseOrArtist().size() > (songFiles.size() / 2))) {
            return true;
        }
        return false;
    }

}
