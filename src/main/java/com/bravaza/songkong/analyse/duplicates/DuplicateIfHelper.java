/*
 * Static helpers that the duplicate groupings use to build colon-joined lowercase keys and HTML
 * report fragments with links to MusicBrainz, AcoustId and Discogs.
 */
package com.bravaza.songkong.analyse.duplicates;

import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.SongFile;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.nio.file.Paths;

public class DuplicateIfHelper
{
    /**
     * Create a key to use for linking duplicate songs by combining the values into a single lowercase String
     * separated by a colon
     */
    public static String createKey(String... keys)
    {
        StringBuilder sb = new StringBuilder();
        // Every element but the last gets a trailing colon, so createKey("Abba", "SOS") yields
        // "abba:sos". At least one argument is required because the last element is read
        // unconditionally, and a null element fails on toLowerCase.
        for (int i=0; i<keys.length-1; i++)
        {
            sb.append(keys[i].toLowerCase()+":");
        }
        sb.append(keys[keys.length-1].toLowerCase());
        return sb.toString();
    }

    /**
     * Each link builder returns an anchor whose text is the given label or labels and whose target
     * is the service URL followed by the id, with a margin class for spacing.
     */
    public static Tag createMBRecordingLink(String recordingId, String title)
    {
        return TagCreator.a(title).withHref("http://musicbrainz.org/recording/" + recordingId).withClass(BSMargin.margin(1));
    }

    public static Tag createMBReleaseGroupLink(String releaseGroupId, String album)
    {
        return TagCreator.a(album).withHref("http://musicbrainz.org/release-group/" + releaseGroupId).withClass(BSMargin.margin(1));
    }

    public static Tag createMBReleaseGroupLinkWithTrackTotal(String releaseGroupId, String album, String trackTotal)
    {
        return TagCreator.a(album+"/"+trackTotal).withHref("http://musicbrainz.org/release-group/" + releaseGroupId).withClass(BSMargin.margin(1));
    }

    public static Tag createMBTrackLink(String trackId, String album, String title)
    {
        return TagCreator.a(album+"/"+title).withHref("http://musicbrainz.org/track/" + trackId).withClass(BSMargin.margin(1));
    }

    public static Tag createAcoustidLink(String acoustId)
    {
        return TagCreator.a(acoustId).withHref("http://acoustid.org/track/" + acoustId).withClass(BSMargin.margin(1));
    }

    public static Tag createDiscogsAlbumLink(String discogsAlbum, String discNo, String trackNo, String title, String album)
    {
        // The link text reads disc-track/title/album, for example "1-5/SOS/Gold", and the stored
        // release URL is used as the target as is.
        return TagCreator.a(discNo + "-" + trackNo+"/"+title+"/"+album).withHref(discogsAlbum).withClass(BSMargin.margin(1));
    }

    /**
     * First 20 characters of fingerprint is shown in duplicate report
     */
    public static Tag createFingerprintForReportKeyHeader(String fingerprint)
    {
        // Needs a fingerprint of at least 20 characters.
        return TagCreator.i(fingerprint.substring(0,20) + "...");
    }

    public static String createLinks(SongFile song, Tag... links)
    {
        ContainerTag span = TagCreator.span();
        // When duplicates are limited to one audio format, the lowercased file extension is shown
        // first; a name without a dot gives lastIndexOf -1, so the whole name is shown.
        if(UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY.getBooleanValue())
        {
            span.with(TagCreator.i(song.getFilename().toLowerCase().substring(song.getFilename().lastIndexOf('.') + 1)), TagCreator.text(", "));
        }

        if(UserOption.DELETE_DUPLICATES_WITHIN_FOLDER_ONLY.getBooleanValue())
        {
            // When duplicates are limited to one folder, the file's parent directory is shown
            // first.
            span.with(TagCreator.i(Paths.get(song.getFilename()).getParent().toString()), TagCreator.text(", "));
        }

        // Links are separated by ", " with none after the last, and at least one link must be
        // passed.
        for(int i=0;i<(links.length-1);i++)
        {
            Tag next = links[i];
            span.with(next);
            span.with(TagCreator.text(", "));
        }
        span.with(links[links.length-1]);

        return Html.rendern(span);
    }
}
