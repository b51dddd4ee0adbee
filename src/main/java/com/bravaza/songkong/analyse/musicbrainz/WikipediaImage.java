/*
 * Resolves a Commons file page URL or a "File:" title to the direct URL of the image file by
 * querying the Commons imageinfo API. The request runs through Wikidata.executeWikimediaRequest,
 * so it shares that class's lock, rate limit and retry rules. The reply is unmarshalled with this
 * class's own lazily built JAXB context. An unresolved image is logged and recorded as a warning
 * in Errors.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.wikipediaimage.Api;

import java.io.BufferedInputStream;
import java.util.logging.Level;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Lookup the image of a Wikimedia Commons Wikidata Url
 *
 */
public class WikipediaImage
{
    /**
     * The redirects flag makes the API follow a renamed file to its current title.
     */
    private static final String WIKIPEDIA_IMAGE_API_URL = "https://commons.wikimedia.org/w/api.php?action=query&prop=imageinfo&iiprop=url&redirects&format=xml&titles=";

    /**
     * Initial Context, made volatile so that safe double checked locking can be used
     */
    private static volatile JAXBContext context;

    /**
     * Get JAXB Context object
     *
     * @return JAXBContext context
     */
    protected static JAXBContext getInitialContext()
    {
        JAXBContext localContext = context;
        if (localContext == null)
        {
            // Locks on this class, so context creation here never waits on Wikidata's context
            // lock.
            synchronized (WikipediaImage.class)
            {
                localContext = context;
                if (localContext == null)
                {
                    try
                    {
                        localContext = JAXBContext.newInstance("com.bravaza.wikipediaimage");
                        context = localContext;
                    }
                    catch (JAXBException je)
                    {
                        throw new RuntimeException(je);
                    }
                }
            }
        }
        return localContext;
    }

    /**
     * Convert wikidata/wikimedia page url to file url of image
     * @param imageUrl
     * @return file url of image
     */
    public static String convertWikidataUrlToImageUrl(String imageUrl)
    {
        String image = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        String apiUrl = WIKIPEDIA_IMAGE_API_URL + image;
        try
        {
            String resolvedImageUrl = Wikidata.executeWikimediaRequest(apiUrl, inputStream -> {
                JAXBContext jaxbContext = getInitialContext();
                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                Api api = (Api) jaxbUnmarshaller.unmarshal(inputStream);
                if (api.getQuery() != null && api.getQuery().getPages() != null
                        && api.getQuery().getPages().getPage() != null
                        && api.getQuery().getPages().getPage().getImageinfo() != null
                        && api.getQuery().getPages().getPage().getImageinfo().getIi() != null)
                {
                    // Reads the single page entry and its first imageinfo item.
                    return api.getQuery().getPages().getPage().getImageinfo().getIi().getUrl();
                }
                else
                {
                    return null;
                }
            });
            // Null covers a missing file, a reply without imageinfo and any failure inside the
            // request, all reported with one warning code.
            if(resolvedImageUrl == null) {
                MainWindow.logger.warning("Unable to resolve Wikimedia image:" + imageUrl);
                Errors.addWarning("WikipediaCannotRetrieve5:" + imageUrl);
            }
            return resolvedImageUrl;
        }
        catch (Exception ex)
        {
            // A separate warning code marks an exception that escaped the request call, as opposed
            // to a null result.
            MainWindow.logger.log(Level.SEVERE,"Unable to retrieve Wikimedia image:" + imageUrl, ex);
            Errors.addWarning("WikipediaCannotRetrieve7:" + imageUrl);
            return null;
        }
    }
}
