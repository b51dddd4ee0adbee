package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Finds the release (album) and artist names to search a music database with for a group of songs: from their
 * tags and, unless only metadata may be used, from their folder names such as "Artist/Album" or "Artist - Album".
 * Subclasses add the variations of each name that suit their database.
 */
public abstract class FindReleaseCandidateNames
{
    private static final String FOLDER_ARTIST_ALBUM_SEPARATOR = " - ";
    private static final String ITUNES_UNKNOWN_ARTIST = "Unknown Artist";
    private static final String ITUNES_UNKNOWN_ALBUM = "Unknown Album";

    /**
     * Add the release name and its variations
     */
    protected abstract void addReleaseVariations(HashSet<String> releaseNames, String releaseName);

    /**
     * Add the artist name and its variations
     */
    protected abstract void addArtistVariations(HashSet<String> artistNames, String artistName);

    private static String getFolderName(Path folder)
    {
        return folder == null || folder.getFileName() == null ? "" : folder.getFileName().toString().trim();
    }

    /**
     * @return true if the folder is the one iTunes files songs it knows nothing about under,
     * "Unknown Artist/Unknown Album"
     */
    public boolean isITunesUnknownArtistUnknownAlbumFolder(SongGroup songGroup)
    {
        Path folder = songGroup.getParent();
        return folder != null && getFolderName(folder).equals(ITUNES_UNKNOWN_ALBUM) && getFolderName(folder.getParent()).equals(ITUNES_UNKNOWN_ARTIST);
    }

    private void addRelease(HashSet<String> releaseNames, String releaseName, boolean isOriginalNamesOnly)
    {
        if (Strings.isNullOrEmpty(releaseName) || releaseName.trim().isEmpty())
        {
            return;
        }
        if (isOriginalNamesOnly)
        {
            releaseNames.add(releaseName.trim());
        }
        else
        {
            addReleaseVariations(releaseNames, releaseName.trim());
        }
    }

    /**
     * @param songGroup           the group, its folder gives names unless only metadata is to be used
     * @param isMetadataOnly      only use the tags, not the folder names
     * @param isOriginalNamesOnly add the names as found, without variations
     * @return the release names to search for
     */
    public HashSet<String> queryForCandidateReleases(SongGroup songGroup, List<Song> songs, boolean isMetadataOnly, boolean isOriginalNamesOnly)
    {
        HashSet<String> releaseNames = new LinkedHashSet<>();
        for (Song song : songs)
        {
            for (String album : song.getFieldValues(SongFieldKey.ALBUM))
            {
                addRelease(releaseNames, album, isOriginalNamesOnly);
            }
        }
        if (!isMetadataOnly && !songGroup.isRandomFolder() && !isITunesUnknownArtistUnknownAlbumFolder(songGroup))
        {
            addRelease(releaseNames, getAlbumFromFolderName(getFolderName(songGroup.getParent())), isOriginalNamesOnly);
        }
        return releaseNames;
    }

    /**
     * @param isMetadataOnly only use the tags, not the folder names
     * @return the artist names to search for, from the artist and album artist of the songs
     */
    public HashSet<String> queryForCandidateArtists(SongGroup songGroup, List<Song> songs, boolean isMetadataOnly)
    {
        HashSet<String> artistNames = queryForCandidateArtists(songs, isMetadataOnly);
        if (!isMetadataOnly && !songGroup.isRandomFolder() && !isITunesUnknownArtistUnknownAlbumFolder(songGroup))
        {
            String folderName = getFolderName(songGroup.getParent());
            if (folderName.contains(FOLDER_ARTIST_ALBUM_SEPARATOR))
            {
                addArtist(artistNames, folderName.substring(0, folderName.indexOf(FOLDER_ARTIST_ALBUM_SEPARATOR)));
            }
            else if (songGroup.isArtistFolder())
            {
                addArtist(artistNames, folderName);
            }
        }
        return artistNames;
    }

    private void addArtist(HashSet<String> artistNames, String artist)
    {
        if (!Strings.isNullOrEmpty(artist) && !artist.trim().isEmpty())
        {
            addArtistVariations(artistNames, artist.trim());
        }
    }

    /**
     * The artist names in the tags of the songs
     */
    public HashSet<String> queryForCandidateArtists(List<Song> songs, boolean isMetadataOnly)
    {
        HashSet<String> artistNames = new LinkedHashSet<>();
        for (Song song : songs)
        {
            for (SongFieldKey key : new SongFieldKey[]{SongFieldKey.ARTIST, SongFieldKey.ALBUM_ARTIST})
            {
                for (String artist : song.getFieldValues(key))
                {
                    addArtist(artistNames, artist);
                }
            }
        }
        return artistNames;
    }

    /**
     * @return for each folder holding some of the songs, how many of the songs it holds
     */
    public Map<String, Integer> queryForFolderSizes(List<Song> songs)
    {
        Map<String, Integer> folderSizes = new LinkedHashMap<>();
        for (Song song : songs)
        {
            File folder = new File(song.getFilename()).getParentFile();
            if (folder != null)
            {
                folderSizes.merge(folder.getName(), 1, Integer::sum);
            }
        }
        return folderSizes;
    }

    /**
     * The release names in the tags of the songs and, unless only metadata is to be used, the names of the folders
     * holding them
     */
    public HashSet<String> queryForCandidateReleases(List<Song> songs, Map<String, Integer> folderSizes, boolean isMetadataOnly)
    {
        HashSet<String> releaseNames = new LinkedHashSet<>();
        for (Song song : songs)
        {
            for (String album : song.getFieldValues(SongFieldKey.ALBUM))
            {
                addRelease(releaseNames, album, false);
            }
        }
        if (!isMetadataOnly)
        {
            for (String folder : folderSizes.keySet())
            {
                addRelease(releaseNames, getAlbumFromFolderName(folder), false);
            }
        }
        return releaseNames;
    }

    /**
     * A folder named "Artist - Album" gives "Album", any other folder name is taken as the album name
     */
    private static String getAlbumFromFolderName(String folderName)
    {
        int pos = folderName.indexOf(FOLDER_ARTIST_ALBUM_SEPARATOR);
        return pos == -1 ? folderName : folderName.substring(pos + FOLDER_ARTIST_ALBUM_SEPARATOR.length());
    }
}
