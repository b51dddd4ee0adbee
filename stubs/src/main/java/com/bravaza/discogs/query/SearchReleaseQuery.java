package com.bravaza.discogs.query;

import com.bravaza.discogs.discogsschema.Artist;
import com.bravaza.discogs.discogsschema.Format;
import com.bravaza.discogs.discogsschema.Release;
import com.bravaza.discogs.discogsschema.Result;
import com.bravaza.discogs.discogsschema.Search;
import com.bravaza.discogs.exception.DiscogsInvalidDiscogsQueryException;
import com.bravaza.discogs.exception.DiscogsNetworkException;
import com.bravaza.discogs.exception.DiscogsTooManyQueriesException;
import com.bravaza.discogs.parse.DiscogsArtistCredit;
import com.bravaza.discogs.parse.StripDuplicateNameNumbering;
import com.google.common.base.Strings;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Discogs client's release search, over the catalogue's releases (see {@link DiscogsCatalogue}). A
 * release is found when every field matches: its title contains the title searched for or the other way round, and
 * the artist searched for is, or is part of, one of its artists; case, accents and punctuation are ignored.
 */
public class SearchReleaseQuery
{
    private final Map<DiscogsReleaseSearchField, String> fields = new EnumMap<>(DiscogsReleaseSearchField.class);

    /**
     * @param field what to search
     * @param value what to search for
     */
    public SearchReleaseQuery(DiscogsReleaseSearchField field, String value)
    {
        addSearchField(field, value);
    }

    /**
     * @param field another field to search
     * @param value what to search for
     */
    public void addSearchField(DiscogsReleaseSearchField field, String value)
    {
        fields.put(field, value);
    }

    /**
     * @return the releases found, as search results titled "artist - title"
     * @throws DiscogsInvalidDiscogsQueryException if a value searched for is empty
     * @throws DiscogsNetworkException             if the catalogue cannot be read
     * @throws DiscogsTooManyQueriesException      never, the stand-in sets no query limit
     */
    public Search mapQuery()
            throws DiscogsTooManyQueriesException, DiscogsNetworkException, DiscogsInvalidDiscogsQueryException
    {
        for (Map.Entry<DiscogsReleaseSearchField, String> next : fields.entrySet())
        {
            if (normalize(next.getValue()).isEmpty())
            {
                throw new DiscogsInvalidDiscogsQueryException("Nothing to search for in " + next.getKey());
            }
        }
        List<Result> results = new ArrayList<>();
        for (Release release : DiscogsCatalogue.get().releases)
        {
            if (isMatch(release))
            {
                String artist = release.getArtists() == null ? ""
                        : DiscogsArtistCredit.getArtistCredit(release.getArtists());
                List<String> formats = new ArrayList<>();
                for (Format format : release.getFormats() == null ? new Format[0] : release.getFormats())
                {
                    formats.add(format.getName());
                    if (format.getDescriptions() != null)
                    {
                        formats.addAll(List.of(format.getDescriptions()));
                    }
                }
                results.add(new Result(release.getId(), artist + " - " + release.getTitle(),
                        "/release/" + release.getId(), release.getCountry(), formats.toArray(new String[0])));
            }
        }
        return new Search(results.toArray(new Result[0]));
    }

    private boolean isMatch(Release release)
    {
        String title = fields.get(DiscogsReleaseSearchField.RELEASE_TITLE);
        if (title != null)
        {
            String releaseTitle = normalize(release.getTitle());
            if (releaseTitle.isEmpty()
                    || !(releaseTitle.contains(normalize(title)) || normalize(title).contains(releaseTitle)))
            {
                return false;
            }
        }
        String artist = fields.get(DiscogsReleaseSearchField.ARTIST);
        if (artist != null)
        {
            for (Artist next : release.getArtists() == null ? new Artist[0] : release.getArtists())
            {
                String name = StripDuplicateNameNumbering.stripDuplicatenameNumbering(next.getName());
                if (normalize(name).contains(normalize(artist)))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * @return the text in lower case with only its letters and digits, accents removed
     */
    private static String normalize(String text)
    {
        String plain = Normalizer.normalize(Strings.nullToEmpty(text), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }
}
