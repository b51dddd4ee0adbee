package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.ui.MainWindow;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.logging.Level;

/**
 * Looks up artist images, label logos and album covers on Fanart.tv by MusicBrainz id. Of several images of one
 * kind the one with the most likes is chosen.
 */
public class FanartLookup
{
    private static final String FANART_URL = "https://webservice.fanart.tv/v3/music/";
    private static final String API_KEY = "YOUR_FANART_API_KEY";
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();

    /**
     * @return url of the best artist image, or null if none
     */
    public String findArtistImageLink(Artist artist)
    {
        JsonObject json = query(artist.getId());
        return json == null ? null : getBestImage(json.getAsJsonArray("artistthumb"));
    }

    /**
     * @return url of the best logo of the label with this MusicBrainz id, or null if none
     */
    public String findLabelImageLink(String labelId)
    {
        JsonObject json = query("labels/" + labelId);
        return json == null ? null : getBestImage(json.getAsJsonArray("musiclabel"));
    }

    /**
     * @return url of the best cover of the release group of this release, or null if none
     */
    public String findFanArtArtworkCoverArtUrlForReleaseGroup(Release release)
    {
        if (release.getReleaseGroup() == null)
        {
            return null;
        }
        String releaseGroupId = release.getReleaseGroup().getId();
        JsonObject json = query("albums/" + releaseGroupId);
        if (json == null || !json.has("albums") || !json.getAsJsonObject("albums").has(releaseGroupId))
        {
            return null;
        }
        return getBestImage(json.getAsJsonObject("albums").getAsJsonObject(releaseGroupId).getAsJsonArray("albumcover"));
    }

    private String getBestImage(JsonArray images)
    {
        String url = null;
        int bestLikes = -1;
        if (images != null)
        {
            for (JsonElement next : images)
            {
                JsonObject image = next.getAsJsonObject();
                int likes = image.has("likes") ? image.get("likes").getAsInt() : 0;
                if (image.has("url") && likes > bestLikes)
                {
                    bestLikes = likes;
                    url = image.get("url").getAsString();
                }
            }
        }
        return url;
    }

    private JsonObject query(String path)
    {
        try
        {
            HttpRequest request = HttpRequest.newBuilder(URI.create(FANART_URL + path + "?api_key=" + API_KEY)).timeout(Duration.ofSeconds(30)).build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200)
            {
                return null;
            }
            return JsonParser.parseString(response.body()).getAsJsonObject();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.WARNING, "Fanart lookup failed:" + path + ":" + ex.getMessage());
            return null;
        }
    }
}
