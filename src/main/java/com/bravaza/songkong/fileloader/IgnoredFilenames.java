package com.bravaza.songkong.fileloader;

/**
 * Contains a list of filenames that should be ignored when walking folder tree
 */
public class IgnoredFilenames {

    /**
     * Is Folder one we should ignore when walking a folder tree to find folders containing songs?
     *
     * @param filename
     * @return
     */
    public static boolean isMatch(String filename) {
         // Disc folders are ignored only when their name holds nothing but disc information.
         // Not-metadata and recycle bin folder names are also ignored.
         return MultiDiscFolderNames.isMatchToAFolderNameThatsOnlyIncludesDiscInformation(filename)
                 || NotMetadataFolderNames.isMatch(filename)
                 || RecycleBinFolderNames.isMatch(filename);
    }

}
