package com.bravaza.songkong.fileloader;

import java.util.HashSet;
import java.util.Set;

/**
 * This class holds a list of filenames that are used by music programs to hold folders of songs from the same album
 */
public class MultiDiscFolderNames
{
    /**
     * Entries are kept lowercase because the folder name is lowercased before matching. Matching
     * is by prefix, so an entry matches any name that begins with it.
     */
    private static Set<String> folderNamesStartingWith = new HashSet<String>();
    static
    {
        folderNamesStartingWith.add("disc");
        folderNamesStartingWith.add("cd");
        folderNamesStartingWith.add("c.d");
        folderNamesStartingWith.add("vol");
        folderNamesStartingWith.add("dvd");
        folderNamesStartingWith.add("volume");
        folderNamesStartingWith.add("bonus");
    }

    /**
     * Generally this will be 'Disc 1', 'Disc 2' etc but sometimes it is just the disc number '1','2', etc
     *
     * @param filename actual folder filename and not file name
     * @return true if the folder name includes disc information
     */
    public static boolean isMatchToAfolderNameThatsIncludesDiscInformation(String filename)
    {
        // Returns on the first test that passes. The two regex tests do not use the loop entry, so
        // the order of the set does not change the result.
        for(String thisFilename : folderNamesStartingWith)
        {
            // Case-insensitive prefix test, e.g. "CD 1" becomes "cd 1", which starts with "cd".
            if(filename.toLowerCase().startsWith(thisFilename))
            {
                return true;
            }
            else if(filename.toLowerCase().matches(".*[0-9]+$"))  //Ends in number
            {
                // Name ends in digits: "hello 1" matches, but "frew 1a" does not.
                return true;
            }
            else if(filename.toLowerCase().matches(".*disc [0-9]+.*$"))    //i.e contains disc followed by number
            {
                // "disc" and a number anywhere in the name, e.g. "hairway (disc 1)".
                return true;
            }
        }
        return false;
    }

    /**
     * Generally this will be 'Disc 1', 'Disc 2' etc
     *
     * @param filename actual folder filename and not file name
     * @return true if the folder name starts with one of the disc folder names
     */
    public static boolean isMatchToAFolderNameThatsOnlyIncludesDiscInformation(String filename)
    {
        // Prefix match only, so "hairway disc 1" or "hello 1" return false here but true in the
        // method above.
        for(String thisFilename : folderNamesStartingWith)
        {
            if(filename.toLowerCase().startsWith(thisFilename))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints the result for sample names; "CD" and "cd IV" show that case is ignored and that a
     * prefix alone is enough.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("cd :" + isMatchToAfolderNameThatsIncludesDiscInformation("cd"));
        System.out.println("cd 1 :" + isMatchToAfolderNameThatsIncludesDiscInformation("cd 1"));
        System.out.println("hello 1 :" + isMatchToAfolderNameThatsIncludesDiscInformation("hello 1"));
        System.out.println("CD :" + isMatchToAfolderNameThatsIncludesDiscInformation("CD"));
        System.out.println("frew 1a :" + isMatchToAfolderNameThatsIncludesDiscInformation("frew 1a"));
        System.out.println("cd :" + isMatchToAfolderNameThatsIncludesDiscInformation("cd IV"));
        System.out.println("hairway (disc 1):" + isMatchToAfolderNameThatsIncludesDiscInformation("hairway (disc 1)"));
        System.out.println("hairway disc 1:" + isMatchToAfolderNameThatsIncludesDiscInformation("hairway disc 1"));
        System.out.println("Monteverdi, Claudio - Vespro Della Beata Vergine - CD 1" + isMatchToAfolderNameThatsIncludesDiscInformation("Monteverdi, Claudio - Vespro Della Beata Vergine - CD 1"));

    }

}
