package com.bravaza.mb.catalogue;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in helper, no original: says where the stand-in music services read their catalogue from. The folder is
 * named by the system property {@value #PROPERTY}, by default {@value #DEFAULT_FOLDER} (relative to the working
 * folder). It holds one MusicBrainz XML document a release ({@code release-*.xml}) and a few artist documents
 * ({@code artist-*.xml}), the sample audio and the other services' data in subfolders.
 */
public final class Catalogue
{
    /**
     * The system property naming the catalogue folder.
     */
    public static final String PROPERTY = "songkong.catalogue";

    /**
     * The catalogue folder when the property is not set.
     */
    public static final String DEFAULT_FOLDER = "stubs/catalogue";

    private Catalogue()
    {
    }

    /**
     * @return the catalogue folder
     */
    public static Path getFolder()
    {
        return Paths.get(System.getProperty(PROPERTY, DEFAULT_FOLDER));
    }

    /**
     * Lists the MusicBrainz documents of one kind in the catalogue folder, sorted by name.
     *
     * @param kind {@code release} or {@code artist}
     * @return the files named {@code kind-*.xml}
     * @throws IOException if the folder cannot be read
     */
    public static List<Path> getDocuments(String kind) throws IOException
    {
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(getFolder(), kind + "-*.xml"))
        {
            for (Path next : stream)
            {
                files.add(next);
            }
        }
        Collections.sort(files);
        return files;
    }
}
