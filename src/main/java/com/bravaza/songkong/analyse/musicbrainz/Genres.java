package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.preferences.GenreList;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.nio.file.Path;

/**
 * Genre names as stored in songs, and the files of the genre grey list that the user can edit.
 */
public class Genres
{
    /**
     * The grey list of accepted genres
     */
    public static final Path genreFile = new File(Platform.getPlatformPreferencesFolder(), GenreList.FILE_NAME).toPath();

    /**
     * Where a changed grey list is written before it replaces the grey list
     */
    public static final Path genreTmp = new File(Platform.getPlatformPreferencesFolder(), GenreList.FILE_TMP).toPath();

    /**
     * MusicBrainz tags are all lower case, genres are shown with each word capitalised, e.g. "hip-hop" gives "Hip-Hop"
     * and "drum and bass" gives "Drum And Bass".
     */
    public static String convertLowerCaseGenreToTitleCase(String genre)
    {
        StringBuilder sb = new StringBuilder(genre.length());
        boolean startOfWord = true;
        for (char c : genre.toCharArray())
        {
            sb.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = !Character.isLetterOrDigit(c) && c != '\'';
        }
        return sb.toString();
    }
}
