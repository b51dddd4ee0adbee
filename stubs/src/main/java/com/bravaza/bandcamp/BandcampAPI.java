package com.bravaza.bandcamp;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Stand-in for the Bandcamp client, which reads artist and album pages. It contacts nothing: the pages are the files
 * {@code bandcamp/*.json} of the catalogue directory (system property {@code songkong.catalogue}, default
 * {@code stubs/catalogue}), each one artist site: {@code {"artist": {name, url, sites}, "albums": [album, ...]}}.
 */
public class BandcampAPI
{
    private static Logger logger = Logger.getLogger(BandcampAPI.class.getName());

    /**
     * @param newLogger where lookups are logged
     */
    public static void setLogger(Logger newLogger)
    {
        logger = newLogger;
    }

    /**
     * @param url address of an album page
     * @return the album, or null if there is no such page
     * @throws IOException if the catalogue cannot be read
     */
    public Album getAlbum(String url) throws IOException
    {
        logger.fine("Bandcamp album:" + url);
        for (SiteFile site : readSites())
        {
            for (Album album : site.albums)
            {
                if (normalize(album.getAlbumUrl()).equals(normalize(url)))
                {
                    return album;
                }
            }
        }
        return null;
    }

    /**
     * @param url address of an artist's Bandcamp site
     * @return the artist, or null if there is no such site
     * @throws IOException if the catalogue cannot be read
     */
    public Artist getArtist(String url) throws IOException
    {
        logger.fine("Bandcamp artist:" + url);
        for (SiteFile site : readSites())
        {
            if (normalize(site.artist.getUrl()).equals(normalize(url)))
            {
                return site.artist;
            }
        }
        return null;
    }

    /**
     * @return the address without scheme, a trailing slash or differences in case
     */
    private static String normalize(String url)
    {
        String address = url.trim().replaceFirst("/+$", "");
        URI uri = URI.create(address);
        return (uri.getHost() + uri.getRawPath()).toLowerCase(Locale.ROOT);
    }

    private static List<SiteFile> readSites() throws IOException
    {
        File dir = new File(System.getProperty("songkong.catalogue", "stubs/catalogue"), "bandcamp");
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null)
        {
            throw new IOException("Unable to read Bandcamp catalogue " + dir);
        }
        List<SiteFile> sites = new ArrayList<>();
        for (File file : files)
        {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
            {
                sites.add(new Gson().fromJson(reader, SiteFile.class));
            }
        }
        return sites;
    }

    /**
     * One artist site of the catalogue.
     */
    private static final class SiteFile
    {
        private Artist artist;
        private List<Album> albums = new ArrayList<>();
    }
}
