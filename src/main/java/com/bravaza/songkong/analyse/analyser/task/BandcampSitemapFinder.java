package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.ui.MainWindow;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the pages of a Bandcamp site from its sitemap. A site lives on a subdomain made of the letters and digits of
 * the artist or label name, e.g. "The Weird Ones" at theweirdones.bandcamp.com.
 */
public class BandcampSitemapFinder
{
    private static final Pattern LOC = Pattern.compile("<loc>\\s*([^<\\s]+)\\s*</loc>");
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * @param name artist or label name
     * @return the page urls listed in the sitemap of the site for this name, empty if there is no such site
     */
    public static Optional<List<String>> findSitemap(String name)
    {
        String subdomain = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        if (subdomain.isEmpty())
        {
            return Optional.empty();
        }
        try
        {
            List<String> urls = new ArrayList<>();
            for (String loc : readLocs("https://" + subdomain + ".bandcamp.com/sitemap.xml"))
            {
                //A sitemap index lists further sitemaps rather than pages
                if (loc.endsWith(".xml"))
                {
                    urls.addAll(readLocs(loc));
                }
                else
                {
                    urls.add(loc);
                }
            }
            return urls.isEmpty() ? Optional.empty() : Optional.of(urls);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.WARNING, "No Bandcamp sitemap for " + name + ":" + ex.getMessage());
            return Optional.empty();
        }
    }

    private static List<String> readLocs(String url) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        List<String> locs = new ArrayList<>();
        if (response.statusCode() == 200)
        {
            Matcher m = LOC.matcher(response.body());
            while (m.find())
            {
                locs.add(m.group(1));
            }
        }
        return locs;
    }
}
