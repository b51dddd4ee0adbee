/*
 * Builds j2html tags used in reports: anchors to MusicBrainz and AcoustID pages, HTML5 audio
 * players and cover-art thumbnails. Each link maker appends an id unchanged to a fixed base URL.
 * The list makers map every array element through the matching single-id maker, in array order.
 * Audio players share getRemoteAudioSrc, which points the source at a local play_music endpoint
 * with the filename URL-encoded and adds a MIME type when the suffix is recognised. Image tags
 * point at ../images/<dataKey>.jpg. The class holds no state besides two constants.
 */
package com.bravaza.songkong.reports.utils;

import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.CoverImage;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

import static j2html.TagCreator.a;
import static j2html.TagCreator.audio;
import static j2html.TagCreator.figcaption;
import static j2html.TagCreator.figure;
import static j2html.TagCreator.h5;
import static j2html.TagCreator.img;
import static j2html.TagCreator.span;

/**
 * Creating common Hyperlinks
 */
public class HyperlinkMaker
{
    /**
     * Used for both width and height, so every thumbnail is drawn in a 200 by 200 box.
     */
    public static final String THUMBNAIL_SIZE = "200";
    /**
     * Name attribute put on the h5 or span that wraps each audio player.
     */
    public static final String MUSICPLAY = "musicplay";

    @SuppressWarnings("SameReturnValue")
    public static Tag makeHyperlink(String hyperlink, String text)
    {
        // The href is used as given, with no encoding or checking.
        return a(text).withHref(hyperlink);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzReleaseHyperlink(String text)
    {
        return makeHyperlink("https://musicbrainz.org/" + "release/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzReleaseHyperlink(String text, String title)
    {
        // Same URL as the single-argument form, but the visible text is the supplied title instead
        // of the id.
        return makeHyperlink("https://musicbrainz.org/" + "release/" + text, title);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzTrackHyperlink(String text)
    {
        return makeHyperlink("https://musicbrainz.org/" + "track/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeAcoustidHyperlink(String text)
    {
        // The link text is the id itself; the two-argument overload below lets the caller choose
        // the text.
        return makeHyperlink("http://acoustid.org/" + "track/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeAcoustidHyperlink(String text, String textValue)
    {
        return makeHyperlink("https://acoustid.org/" + "track/" + text, textValue);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeHyperlinkInNewTab(String hyperlink, String text)
    {
        // Same anchor as makeHyperlink plus a target attribute taken from Html.BLANK.
        return a(text).withHref(hyperlink).withTarget(Html.BLANK);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzRecordingHyperlink(String text)
    {
        return makeHyperlink("https://musicbrainz.org/" + "recording/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzRecordingHyperlink(String text, String textValue)
    {
        return makeHyperlink("https://musicbrainz.org/" + "recording/" + text, textValue);
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzWorkHyperlink(String text)
    {
        return makeHyperlink("https://musicbrainz.org/" + "work/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static List<Tag> makeMusicBrainzRecordingHyperlinks(String[] values)
    {
        // One anchor per element in array order; an empty array gives an empty list and a null
        // array throws NullPointerException in the for-each.
        List<Tag> hyperlinks = new ArrayList<Tag>();
        for(String value : values)
        {
            hyperlinks.add(makeMusicBrainzRecordingHyperlink(value));
        }
        return hyperlinks;
    }

    @SuppressWarnings("SameReturnValue")
    public static List<Tag> makeMusicBrainzReleaseHyperlinks(String[] values)
    {
        List<Tag> hyperlinks = new ArrayList<Tag>();
        for(String value : values)
        {
            hyperlinks.add(makeMusicBrainzReleaseHyperlink(value));
        }
        return hyperlinks;
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzReleaseGroupHyperlink(String text)
    {
        return makeHyperlink("https://musicbrainz.org/" + "release-group/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static List<Tag> makeMusicBrainzReleaseGroupHyperlinks(String[] values)
    {
        // Same mapping pattern as the other list makers, using the release-group URL.
        List<Tag> hyperlinks = new ArrayList<>();
        for(String value : values)
        {
            hyperlinks.add(makeMusicBrainzReleaseGroupHyperlink(value));
        }
        return hyperlinks;
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzTrackHyperlink(String text, String textValue)
    {
        // Track URL built as in the single-argument form, with caller-chosen link text.
        return makeHyperlink("https://musicbrainz.org/" + "track/" + text, textValue);
    }

    @SuppressWarnings("SameReturnValue")
    public static List<Tag> makeMusicBrainzTrackHyperlinks(String[] values)
    {
        List<Tag> hyperlinks = new ArrayList<Tag>();
        for(String value : values)
        {
            hyperlinks.add(makeMusicBrainzTrackHyperlink(value));
        }
        return hyperlinks;
    }

    @SuppressWarnings("SameReturnValue")
    public static Tag makeMusicBrainzArtistHyperlink(String text)
    {
        return makeHyperlink("https://musicbrainz.org/" + "artist/" + text, text);
    }

    @SuppressWarnings("SameReturnValue")
    public static List<Tag> makeMusicBrainzArtistHyperlinks(String[] values)
    {
        // Each artist id becomes its own anchor, duplicates included.
        List<Tag> hyperlinks = new ArrayList<Tag>();
        for(String value : values)
        {
            hyperlinks.add(makeMusicBrainzArtistHyperlink(value));
        }
        return hyperlinks;
    }

    /**
     * Audio src for use with remote
     *
     * @param filename for remote file
     * @return tag containing audio file
     */
    private static Tag getRemoteAudioSrc(String filename)
    {
        // The suffix is everything after the last dot, e.g. "song.flac" gives "flac"; with no dot
        // lastIndexOf is -1, so the whole filename is passed as the suffix.
        AudioFormat af = AudioFormat.getFormatForSuffix(filename.substring(filename.lastIndexOf(".") + 1));
        // Stays null for formats none of the branches match, in which case no type attribute is
        // written.
        String mimeType = null;
        if(af.isWavEncoder())
        {
            mimeType = "audio/wav";
        }
        else if(af.isMp3Encoder())
        {
            mimeType = "audio/mpeg";
        }
        else if(af.isFlacEncoder())
        {
            mimeType = "audio/flac";
        }
        else if(af.isOggEncoder())
        {
            mimeType = "audio/ogg";
        }
        else if(af.isMp4Encoder())
        {
            mimeType = "audio/mp4";
        }

        // URLEncoder.encode with one argument uses the platform default charset and turns spaces
        // into '+', e.g. "/m/a b.mp3" becomes "%2Fm%2Fa+b.mp3".
        Tag source = TagCreator.source().withSrc("/fixsongs.play_music?url=" + URLEncoder.encode(filename));
        if(mimeType != null)
        {
            // withType changes this source tag in place, so the same object is returned either
            // way.
            source.withType(mimeType);
        }
        return source;
    }

    /**
     * Add HTML5 Audio Player to the Table
     *
     * @param filename
     * @return tag containing audio file
     */
    public static ContainerTag addAudioPlayerToTableRemote(String filename)
    {
        try
        {
            // preload none stops the browser fetching audio before the user presses play; the
            // player is fixed at 200px wide.
            return TagCreator.audio(getRemoteAudioSrc(filename)).attr("preload", "none").attr("controls", Html.CONTROLS).withStyle("width:200px;");
        }
        catch (Exception ex)
        {
            // Any failure, including a filename the format lookup cannot handle, yields an empty
            // tr element instead of an exception, so table building carries on.
            return TagCreator.tr();
        }
    }

    /**
     * Add HTML5 Audio Player,if it is a remote file
     *
     * @param songFilename
     */
    @SuppressWarnings("SameReturnValue")
    public static Tag addAudioPlayerRemote(String songFilename)
    {
        try
        {
            // Only mp3, ogg, flac and wav get a player; any other format returns null, so callers
            // must check for null. The format is looked up again for each test.
            if (AudioFormat.getAudioFormatForFilename(songFilename).isMp3Encoder() ||
                    AudioFormat.getAudioFormatForFilename(songFilename).isOggEncoder() ||
                    AudioFormat.getAudioFormatForFilename(songFilename).isFlacEncoder() ||
                    AudioFormat.getAudioFormatForFilename(songFilename).isWavEncoder())
            {

                 // The player sits inside an h5 named MUSICPLAY; addAudioPlayerRemoteInline
                 // differs only in using a span.
                 return h5(audio(getRemoteAudioSrc(songFilename)).attr("preload", "none").attr("controls", Html.CONTROLS)).withName(MUSICPLAY);
            }
            else
            {
                return null;
            }
        }
        catch(Exception ex)
        {
            // Errors are reported the same way as unsupported formats, by returning null.
            return null;
        }
    }

    /**
     * Add HTML5 Audio Player,if it is a remote file
     *
     * @param songFilename
     */
    @SuppressWarnings("SameReturnValue")
    public static Tag addAudioPlayerRemoteInline(String songFilename)
    {
        try
        {
            if (AudioFormat.getAudioFormatForFilename(songFilename).isMp3Encoder() ||
                    AudioFormat.getAudioFormatForFilename(songFilename).isOggEncoder() ||
                    AudioFormat.getAudioFormatForFilename(songFilename).isFlacEncoder() ||
                    AudioFormat.getAudioFormatForFilename(songFilename).isWavEncoder())
            {

                // Inline variant: a span wrapper lets the player sit within a line of text.
                return span(audio(getRemoteAudioSrc(songFilename)).attr("preload", "none").attr("controls", Html.CONTROLS)).withName(MUSICPLAY);
            }
            else
            {
                return null;
            }
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    @SuppressWarnings("SameReturnValue")
    public static List<Tag> makeAcoustidHyperlinks(String[] values)
    {
        List<Tag> hyperlinks = new ArrayList<Tag>();
        for(String value : values)
        {
            // Uses the single-argument AcoustID maker, so each link reads as its id.
            hyperlinks.add(makeAcoustidHyperlink(value));
        }
        return hyperlinks;
    }

    /**
     * Creates a linked thumbnail figure with captions from space separated image details:
     * data key, width, height, description, file size and file type.
     *
     * @param imageDetails
     */
    public static Tag createImageUrlAndFigCaptions(String imageDetails) throws IOException
    {
        // imageDetails must hold at least six single-space separated tokens; fewer throws
        // ArrayIndexOutOfBoundsException and extra tokens are ignored. The description cannot
        // contain spaces, so underscores stand in for them and are turned back into spaces below.
        String dataKey = imageDetails.split(" ")[0];
        String dimWidth = imageDetails.split(" ")[1];
        String dimHeight = imageDetails.split(" ")[2];
        String description = imageDetails.split(" ")[3];
        String fileSize = imageDetails.split(" ")[4];
        String fileType = imageDetails.split(" ")[5];
        String figCaptionText1 = "";
        String figCaptionText2 = "";

        //Build required locations string
        String imageLocation = dataKey + "." + "JPG".toLowerCase();

        // Thumbnail and link use the same path, <dataKey>.jpg, whatever fileType says; the width
        // and height attributes do the shrinking.
        String imageThumbnailLocation = dataKey + "." + "JPG".toLowerCase();

        // E.g. "k1 600 400 Front_Cover 55 JPEG" gives captions "600 x 400 JPEG", "55 Kb" and
        // "Front Cover", linking to ../images/k1.jpg.
        figCaptionText1 = dimWidth + " x " + dimHeight + " " + fileType;
        figCaptionText2 = fileSize + " Kb";
        // The figure is floated left and inline-block, so successive figures line up side by side,
        // each wrapped in a link to the full image.
        return a(
                figure(
                        img().withSrc("../images/" + imageThumbnailLocation).attr(Html.WIDTH, THUMBNAIL_SIZE).attr(Html.HEIGHT, THUMBNAIL_SIZE),
                        figcaption(figCaptionText1).withStyle("text-align:center").withClasses("figure-caption"),
                        figcaption(figCaptionText2).withStyle("text-align:center").withClasses("figure-caption"),
                        figcaption(description.replace("_", " ")).withStyle("text-align:center").withClass("figure-caption")
                ).withStyle("display:inline-block; float:left").withClass("artwork-figure")).withHref("../images/" + imageLocation);
    }

    /**
     * Bare thumbnail with no link or captions, top-aligned with 4 pixels of horizontal space; the
     * path follows the same <dataKey>.jpg rule as above.
     */
    public static Tag createImageUrlWithoutDimensions(CoverImage coverImage) throws IOException
    {
        String imageThumbnailLocation = coverImage.getDataKey()+"."+"JPG".toLowerCase();
        return img().withSrc("../images/" + imageThumbnailLocation).attr(Html.WIDTH, THUMBNAIL_SIZE).attr(Html.HEIGHT, THUMBNAIL_SIZE).attr(Html.ALIGN, Html.TOP).attr("hspace", "4");
    }

    /**
     * Same tag as the CoverImage overload, built straight from a data key.
     */
    public static Tag createImageUrlWithoutDimensions(String dataKey)
    {
        String imageThumbnailLocation = dataKey+"."+"JPG".toLowerCase();
        return img().withSrc("../images/" + imageThumbnailLocation).attr(Html.WIDTH, THUMBNAIL_SIZE).attr(Html.HEIGHT, THUMBNAIL_SIZE).attr(Html.ALIGN, Html.TOP).attr("hspace", "4");
    }

    /**
     * Returns the lowercased format name that ImageFormats maps the cover's MIME type to, or
     * "none" when the MIME type is null or has no mapping.
     */
    public static String getSuffix(CoverImage coverImage)
    {
        String imageFormat = "none";
        if(coverImage.getMimeType() != null)
        {
            String format = ImageFormats.getFormatForMimeType(coverImage.getMimeType());

            if(format != null)
            {
                imageFormat = format.toLowerCase();
            }
        }
        return imageFormat;
    }

}
