package com.bravaza.discogs.query;

import com.bravaza.discogs.discogsschema.Master;
import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.discogs.exception.DiscogsNetworkException;
import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The data that the Discogs stand-in answers from: the files {@code discogs/release-*.json} and
 * {@code discogs/master-*.json} of the catalogue directory (system property {@code songkong.catalogue}, default
 * {@code stubs/catalogue}), each one release or master as the Discogs API gives it.
 */
final class DiscogsCatalogue
{
    private static DiscogsCatalogue loaded;

    private final File dir;
    final List<Release> releases = new ArrayList<>();
    final List<Master> masters = new ArrayList<>();

    /**
     * @return the catalogue, read on first use and again whenever the catalogue location changes
     * @throws DiscogsNetworkException if it cannot be read
     */
    static synchronized DiscogsCatalogue get() throws DiscogsNetworkException
    {
        File dir = new File(System.getProperty("songkong.catalogue", "stubs/catalogue"), "discogs");
        if (loaded == null || !loaded.dir.equals(dir))
        {
            try
            {
                loaded = new DiscogsCatalogue(dir);
            }
            catch (Exception ex)
            {
                throw new DiscogsNetworkException("Unable to read Discogs catalogue " + dir + ":" + ex.getMessage());
            }
        }
        return loaded;
    }

    private DiscogsCatalogue(File dir) throws Exception
    {
        this.dir = dir;
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null)
        {
            throw new DiscogsNetworkException("No such directory");
        }
        Gson gson = new Gson();
        for (File file : files)
        {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
            {
                if (file.getName().startsWith("release-"))
                {
                    releases.add(gson.fromJson(reader, Release.class));
                }
                else if (file.getName().startsWith("master-"))
                {
                    masters.add(gson.fromJson(reader, Master.class));
                }
            }
        }
    }
}
