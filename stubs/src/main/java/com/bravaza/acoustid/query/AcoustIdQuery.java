package com.bravaza.acoustid.query;

import com.bravaza.acoustid.acoustidschema.Fingerprint;
import com.bravaza.acoustid.acoustidschema.Response;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.acoustid.acoustidschema.Results;
import com.bravaza.acoustid.exception.AcoustidException;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.google.common.base.Strings;

import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the AcoustID client's lookup queries. It contacts nothing: fingerprints are compared with those of the
 * catalogue's sample audio and AcoustIDs and user keys are looked up in the catalogue (see {@link AcoustIdCatalogue}).
 */
public class AcoustIdQuery extends AbstractAcoustidQuery
{
    private static final Pattern ACOUSTID_FORMAT
            = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    private static volatile String apiKey;

    /**
     * @param maxRetries how often the original client retried a failed request; the stand-in uses no network
     * @return a query object
     */
    public static AcoustIdQuery getInstance(Integer maxRetries)
    {
        return new AcoustIdQuery();
    }

    /**
     * @param key the application's API key
     */
    public static void setApiKey(String key)
    {
        apiKey = key;
    }

    /**
     * @return the application's API key
     */
    public static String getApiKey()
    {
        return apiKey;
    }

    /**
     * @return true if the value has the form of an AcoustID (a UUID)
     */
    public static boolean isPuidValidFormat(String acoustId)
    {
        return acoustId != null && ACOUSTID_FORMAT.matcher(acoustId).matches();
    }

    /**
     * @return the result with the highest score, or null if there is none
     */
    public static Result getBestResult(Results results)
    {
        if (results == null)
        {
            return null;
        }
        return results.getResult().stream()
                .max(Comparator.comparing(result -> result.getScore() == null ? 0f : result.getScore()))
                .orElse(null);
    }

    /**
     * Look up each song by its AcoustID if it has a valid one, otherwise by its fingerprint and duration.
     *
     * @return one fingerprint answer per song, its index the song's position in the list
     */
    public Response lookupRecordingsReleaseGroupsReleasesForFingerprints(List<Song> songs) throws AcoustidException
    {
        countQuery("lookup recordings releasegroups releases:" + songs.size());
        AcoustIdCatalogue catalogue = AcoustIdCatalogue.get();
        Response response = new Response("ok");
        response.setFingerprints(new Response.Fingerprints());
        for (int i = 0; i < songs.size(); i++)
        {
            Fingerprint fingerprint = new Fingerprint(i);
            fingerprint.getResults().getResult().addAll(lookup(catalogue, songs.get(i)));
            response.getFingerprints().getFingerprint().add(fingerprint);
        }
        return response;
    }

    /**
     * The catalogue holds no user submitted metadata apart from its MusicBrainz links, so this answers as
     * {@link #lookupRecordingsReleaseGroupsReleasesForFingerprints(List)}.
     */
    public Response lookupReleasesWithUsermetaForFingerprints(List<Song> songs) throws AcoustidException
    {
        return lookupRecordingsReleaseGroupsReleasesForFingerprints(songs);
    }

    /**
     * @return one fingerprint answer per AcoustID, holding it with its recordings if the catalogue knows it
     */
    public Response lookupRecordingReleasesGroupsForAcoustIds(List<String> acoustIds) throws AcoustidException
    {
        countQuery("lookup acoustids:" + acoustIds.size());
        AcoustIdCatalogue catalogue = AcoustIdCatalogue.get();
        Response response = new Response("ok");
        response.setFingerprints(new Response.Fingerprints());
        for (int i = 0; i < acoustIds.size(); i++)
        {
            Fingerprint fingerprint = new Fingerprint(i);
            Result result = catalogue.find(acoustIds.get(i));
            if (result != null)
            {
                fingerprint.getResults().getResult().add(result);
            }
            response.getFingerprints().getFingerprint().add(fingerprint);
        }
        return response;
    }

    private static List<Result> lookup(AcoustIdCatalogue catalogue, Song song)
    {
        String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
        if (isPuidValidFormat(acoustId))
        {
            Result result = catalogue.find(acoustId);
            return result == null ? List.of() : List.of(result);
        }
        String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
        if (Strings.isNullOrEmpty(fingerprint))
        {
            return List.of();
        }
        return catalogue.lookup(fingerprint, song.getFieldValueAsInt(SongFieldKey.DURATION));
    }

    /**
     * @return the user if the catalogue lists the key, otherwise an error
     */
    public Response lookupUser(String userApiKey) throws AcoustidException
    {
        countQuery("lookup user");
        if (!AcoustIdCatalogue.get().isUser(userApiKey))
        {
            return Response.error("invalid user API key");
        }
        Response response = new Response("ok");
        response.setUser(new Response.User(userApiKey.trim()));
        return response;
    }

    /**
     * User API keys are only handed out by the service's web site, so this answers with an error.
     */
    public Response createUser()
    {
        countQuery("create user");
        return Response.error("user API keys are created on the AcoustID web site");
    }
}
