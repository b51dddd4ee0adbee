package com.bravaza.songkong.analyse.musicbrainz;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.UrlRelationType;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.songkong.cache.ArtistArtworkCache;
import com.bravaza.songkong.cache.ArtistLookup;
import com.bravaza.songkong.ui.MainWindow;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WikipediaArtistLookup
{
    /**
     * Find an image url for the artist from its url relations, skipping urls already known to have failed
     *
     * @param artist the artist we are lookingup
     * @return image url, or null if none found
     */
    public String findArtistImageLink(Artist artist)
    {
        if (artist == null)
        {
            return null;
        }

        //Always try and retrieve wikipedia url from artist, take the first one that is not already failed
        for (RelationList rl : artist.getRelationList())
        {
            //There can be multiple relation lists
            if (rl.getTargetType().equals(RelationListType.URL.getValue()))
            {
                for (Relation relation : rl.getRelation())
                {
                    // A Commons URL is a page URL and must be resolved to a file URL through the
                    // API. Any other artistImage target is returned as the image itself.
                    if(relation.getType().equals("artistImage"))
                    {
                        // Correct Images
                        if(relation.getTarget().getValue().contains("commons.wikimedia.org"))
                        {
                            if (ArtistArtworkCache.getInstanceOf().isEitherNotInCacheOrIsValid(relation.getTarget().getValue()))
                            {
                                String wikiImageUrl = WikipediaImage.convertWikidataUrlToImageUrl(relation.getTarget().getValue());
                                // Null also comes from timeouts, non-200 responses or a
                                // Retry-After that is too long. Those cases are cached as failed
                                // under the Commons page URL, just like a deleted file.
                                if (!Strings.isNullOrEmpty(wikiImageUrl))
                                {
                                    // The resolved file URL has its own cache entry, separate from
                                    // the page URL checked above.
                                    if (ArtistArtworkCache.getInstanceOf().isEitherNotInCacheOrIsValid(wikiImageUrl)) {
                                        return wikiImageUrl;
                                    }
                                }
                                else
                                {
                                    //Deleteted
                                    ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(relation.getTarget().getValue(), false));
                                    MainWindow.logger.severe("Wikipedia commons url no longer exists:" + relation.getTarget().getValue());
                                    MainWindow.userInfoLogger.severe("Wikipedia commons url no longer exists:" + relation.getTarget().getValue());
                                }
                            }
                        }

                        //Check the URL is not already in cache
                        else if (ArtistArtworkCache.getInstanceOf().isEitherNotInCacheOrIsValid(relation.getTarget().getValue()))
                        {
                            // Standard Images
                            return relation.getTarget().getValue();
                        }
                    }
                    else if (relation.getType().equals(UrlRelationType.WIKIPEDIA.getValue()))
                    {
                        /*
                         Wikidata url relation, the image file name is looked up from wikidata and then
                         resolved to an image url using wikimedia
                         */
                        if (relation.getTarget().getValue().startsWith("https://www.wikidata.org/wiki/"))
                        {
                            String wikidataUrl = relation.getTarget().getValue();
                            // The wikidata URL is the cache key for this path, so a failed image
                            // resolution is remembered against it.
                            if (ArtistArtworkCache.getInstanceOf().isEitherNotInCacheOrIsValid(wikidataUrl))
                            {
                                //So we can check if already failed, we use the wikidata url as key
                                String wikipediaUrl = Wikidata.convertWikidataUrl(wikidataUrl);
                                //Some wikidata entries do not have images
                                if (!Strings.isNullOrEmpty(wikipediaUrl))
                                {
                                    // Encoding turns any '/' into %2F, so the last-'/' split in
                                    // convertWikidataUrlToImageUrl keeps the whole title. For
                                    // example, "My Band.jpg" becomes "File:My+Band.jpg".
                                    wikipediaUrl = URLEncoder.encode(wikipediaUrl, StandardCharsets.UTF_8);
                                    String wikiImageUrl = WikipediaImage.convertWikidataUrlToImageUrl("File:" + wikipediaUrl);
                                    if (!Strings.isNullOrEmpty(wikiImageUrl))
                                    {
                                        if (ArtistArtworkCache.getInstanceOf().isEitherNotInCacheOrIsValid(wikiImageUrl)) {
                                            return wikiImageUrl;
                                        }
                                    }
                                    else
                                    {
                                        //Deleted
                                        ArtistArtworkCache.getInstanceOf().add(new ArtistLookup(wikidataUrl, false));
                                        MainWindow.logger.severe("Wikipedia commons url no longer exists:" + wikipediaUrl);
                                        MainWindow.userInfoLogger.severe("Wikipedia commons url no longer exists:" + wikipediaUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Returns null when no relation gives a usable, uncached-as-failed image URL.
        return null;
    }
}
