/*
 * Builds an image search address from an album artist and an album name, and recovers the direct
 * image address from the query string of an image-result address. getImageUrlFromImageSearchUrl
 * tries a JPEG, then a PNG, then a GIF pattern and returns the first capture as a URI. It returns
 * null when none matches or anything fails, and isGoogleImageSearch is just a non-null test of
 * that result. The class holds no state beyond its three compiled patterns.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.ui.MainWindow;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Help with searching for images on google
 *
 * <br>https://www.google.co.uk/search?tbm=isch&amp;q=yes&amp;tbs=iar:s,imgo:1,isz:lt,islt:qsvga,ift:jpg&amp;gws_rd=ssl
 * <br>https://www.google.co.uk/
 * <br>tbm is Type: images, web, video etc
 * <br>q is search term
 * <br>tbs is options, need qsvga for extra large (ideally exact resolution), imgo probably means format and jpg encode it. it - internal tracking?
 * <br>gws_rd - cr is probably for google results country United kingdom
 * <br>imgo = 1 for JPG, 2 is PNG?
 */
public class GoogleImageSearch
{

    //imgurl=http://lh3.ggpht.com/WGistHsyLl3Gb1cwv58ED85I-qmPmlJGnofBBtMpoBEQheLLMqRxxGI1lkJS8mq2uCkCNRQ8gEjf2w=w544&amp;
    //^imgurl=(http[s]://.+\.jpg)
    private static Pattern googleImageUrlJpegPattern = Pattern.compile(".*imgurl=(https?://.+\\.jp[e]?g).*",Pattern.CASE_INSENSITIVE);
    /**
     * All three patterns are case-insensitive and need imgurl= followed by an http or https
     * address ending in the extension, with any parameters allowed after it; the JPEG one accepts
     * both .jpg and .jpeg.
     */
    private static Pattern googleImageUrlPngPattern = Pattern.compile(".*imgurl=(https?://.+\\.png).*",Pattern.CASE_INSENSITIVE);
    private static Pattern googleImageUrlGifPattern = Pattern.compile(".*imgurl=(https?://.+\\.gif).*",Pattern.CASE_INSENSITIVE);

    public static boolean isGoogleImageSearch(URI uri)
    {
        return (getImageUrlFromImageSearchUrl(uri) != null);
    }

    /**
     * Extract the actual Url from the search results url
     *
     * Typical ones look like:
     *
     * https://www.google.co.uk/imgres?imgurl=http://lh3.ggpht.com/WGistHsyLl3Gb1cwv58ED85I-qmPmlJGnofBBtMpoBEQheLLMqRxxGI1lkJS8mq2uCkCNRQ8gEjf2w%3Dw544&amp;imgrefurl=https://play.google.com/store/music/album/White_Lines_Coldplay_Porter_Ricks_Remix?id%3DBgilujuqqbjvx6gil4wtzw3e64i%26hl%3Den&amp;usg=__CaCU0MocPW9RJuNPASGLHG_jMJw=&amp;h=443&amp;w=544&amp;sz=33&amp;hl=en&amp;start=1&amp;zoom=1&amp;tbnid=wiWrPN4FurrkOM:&amp;tbnh=153&amp;tbnw=188&amp;ndsp=14&amp;ved=1t:3588,r:1,s:1,i:59&amp;iact=rc&amp;dur=1764&amp;page=1&amp;tbs=iar:s,imgo:1,isz:lt,islt:qsvga,ift:jpg&amp;tbm=isch
     */
    public static URI getImageUrlFromImageSearchUrl(URI imageSearchUrl )
    {
        // getQuery returns the decoded query, so encoded forms such as %3A%2F%2F become :// before
        // matching, which the patterns rely on.
        MainWindow.logger.severe("Checking:"+imageSearchUrl.getQuery());
        try
        {
            // A URI without a query gives null here; the matcher then throws and the catch below
            // returns null.
            Matcher m = googleImageUrlJpegPattern.matcher(imageSearchUrl.getQuery());
            if (m.matches())
            {
                // new URI can reject the captured text, for example one holding a space after
                // decoding; that URISyntaxException also ends in the catch and yields null.
                URI uri = new URI(m.group(1));
                MainWindow.logger.severe("Match 1:"+uri);
                return uri;
            }
            else
            {
                m = googleImageUrlPngPattern.matcher(imageSearchUrl.getQuery());
                if (m.matches())
                {
                    URI uri = new URI(m.group(1));
                    MainWindow.logger.severe("Match 2:"+uri);
                    return uri;
                }
                else
                {
                    m = googleImageUrlGifPattern.matcher(imageSearchUrl.getQuery());
                    if (m.matches())
                    {
                        URI uri = new URI(m.group(1));
                        MainWindow.logger.severe("Match 3:"+uri);
                        return uri;
                    }
                    else
                    {
                        MainWindow.logger.severe("No Match");
                        return null;
                    }
                }
            }
        }
        //TODO Limit exceptions caught
        catch (Exception mue)
        {
            mue.printStackTrace();
            return null;
        }
    }


    /**
     * Create searchUrl
     *
     * @param albumArtists
     * @param albums
     * @return
     */
    public static String createSearchUrl(Set<String> albumArtists, Set<String> albums)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            // Only the first element of each set is used, chosen by the set's iteration order;
            // with no artist and no album the q parameter is left out entirely.
            if(albumArtists.size()>0 || albums.size()>0)
            {
                sb.append("&q=");
            }
            if(albumArtists.size()>0)
            {
                // The trailing space separates artist from album, and URLEncoder turns spaces into
                // +, so artist Blue and album Moon give &q=Blue+Moon.
                sb.append(URLEncoder.encode(albumArtists.iterator().next() + " ", "UTF-8"));
            }
            if(albums.size()>0)
            {
                sb.append(URLEncoder.encode(albums.iterator().next(), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException use)
        {
            // UTF-8 is a charset every Java runtime must support, so this branch is not reached in
            // practice; if it were, the query would hold only what was appended so far.
            MainWindow.logger.log(Level.SEVERE, use.getMessage(), use);
        }
        // The built query is placed straight after tbm=isch, which is why it starts with &.
        String search = String.format("https://www.google.co.uk/search?tbm=isch%s&tbs=iar:s,imgo:1,isz:lt,islt:qsvga&gws_rd=cr&dcr=0&ei=q8SyWu2mNcLagAbAnLvADg",sb.toString());

        return search;
    }


    public static void main(String[] args)
    {
        String url = "https://www.google.co.uk/imgres?q=Various%20Artists%20Pure%20Rock%20Ballads%20%20(Compilation)%20%20(Flac)&imgurl=https%3A%2F%2Fm.media-amazon.com%2Fimages%2FI%2F910SFzqr1TL._UF1000%2C1000_QL80_.jpg&imgrefurl=https%3A%2F%2Fwww.amazon.fr%2FRock-Ballads-Collection-Zz-Top%2Fdp%2FB00HFEBYN6&docid=OAVBPZxPCc7tuM&tbnid=OPtki_7g4RNCgM&vet=12ahUKEwjw17v9o5uLAxXSYEEAHWmpBBEQM3oECBMQAA..i&w=1000&h=884&hcb=2&itg=1&ved=2ahUKEwjw17v9o5uLAxXSYEEAHWmpBBEQM3oECBMQAA";
        // Runs the extraction on a fixed result address; the returned URI is discarded, so the
        // outcome shows only in the log lines.
        GoogleImageSearch.getImageUrlFromImageSearchUrl(URI.create(url));
    }
}
