/*
 * Loads a genre list file from the preferences folder into an insertion-ordered multimap and uses
 * it to filter, rename and sort candidate genres. Each line is split on ';': the lowercased first
 * part becomes the key, and the second part, if any, a replacement name. getGenresOrderedBestFirst
 * builds the map on first use, keeps only genres found as keys, swaps in replacements, and orders
 * the result by where each key first appears in the file.
 */
package com.bravaza.songkong.preferences;

import com.google.common.base.Strings;
import com.google.common.collect.LinkedListMultimap;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Wrapper around genrelist.txt - used for verifying if a genre is suitable for use
 */
public class GenreList
{
    public static final String FILE_NAME = "genrelist.txt";
    public static final String FILE_TMP = "genrelist.tmp";

    /**
     * Null until init runs. Its keySet keeps first-insertion order, which defines the ranking.
     */
    private static LinkedListMultimap<String, String> map;

    /**
     * Build map from the genre file
     */
    public static void init()
    {
        try
        {
            map = LinkedListMultimap.create();
            final Path genreFile = new File(Platform.getPlatformPreferencesFolder(), FILE_NAME).toPath();
            List<String> smallFilesLines = Files.readAllLines(genreFile, StandardCharsets.UTF_8);
            for (String next : smallFilesLines)
            {
                // For "Rock;Rock Music" the key is rock and the value is Rock Music; a line with
                // no ';' maps to an empty value, meaning the caller's own spelling is kept.
                String[] vals = next.split(";");
                if (vals.length > 1)
                {
                    map.put(vals[0].toLowerCase(), vals[1]);
                }
                else if (vals.length > 0)
                {
                    map.put(vals[0].toLowerCase(), "");
                }
            }
        }
        catch(IOException io)
        {
            //Unreadable file leaves the map empty
        }
    }

    public static List<String> getGenresOrderedBestFirst(List<String> genres)
    {
        List<String> validGenres = new ArrayList<String>();
        MainWindow.logger.info("Checking " + genres + " genres");
        if (map == null)
        {
            // If the file cannot be read the map stays empty and every genre is dropped.
            init();
        }
        for (String next : genres)
        {
            //May not exist
            if (map.keySet().contains(next.toLowerCase()))
            {
                // When a key appears on several lines, the first line's mapping wins.
                String mapping = map.get(next.toLowerCase()).get(0);
                if (Strings.isNullOrEmpty(mapping))
                {
                    validGenres.add(next);
                }
                else
                {
                    validGenres.add(mapping);
                }
            }
        }

        //Now reorder the genres based on their position in the grey list
        List<String>  keysInOrder = new ArrayList<String>(map.keySet());
        TreeMap<Integer, String> genresInRightOrder = new TreeMap<Integer, String>();
        for (String next : validGenres)
        {
            // A replacement whose lowercase form is not itself a key gets index -1, and genres
            // landing on the same index keep only the last one put.
            genresInRightOrder.put(keysInOrder.indexOf(next.toLowerCase()), next);
        }
        List<String> resultsOrderedByWhereTheycomeInGreyList = new ArrayList<String>(genresInRightOrder.values());
        MainWindow.logger.info("After Checking " + resultsOrderedByWhereTheycomeInGreyList + " genres");
        return resultsOrderedByWhereTheycomeInGreyList;
    }
}
