/*
 * Records which songs a fix operation touched and builds per-song summaries of metadata and
 * artwork changes for reports. getMetadataForSong compares the in-memory Song with the SongFile as
 * stored on disk and labels each field and image ADD, DELETE, EDIT or NOCHANGE. The two
 * getMetadataForUnchangedSong overloads build the same kind of summary with every entry marked
 * NOCHANGE. createSongDiffForSong serializes a comparison summary with Kryo and saves it as a
 * SongDiff row keyed by recNo, and getReadOnlySongDiffs reads those rows back through a plain JDBC
 * connection. saveChangesMade and findChangedRecnosByReportId write and query the
 * reportId-to-recNo links through a caller-supplied Hibernate session.
 */
package com.bravaza.songkong.db;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.logging.StandardLogging;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkMetadataChange;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.KryoSerializationHelper;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.AbstractCoverArt;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongChangeType;
import com.bravaza.songlayer.SongChanges;
import com.bravaza.songlayer.SongDiff;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

import static com.bravaza.songkong.server.bootstrap.BSBadge.bsBadge;
import static com.bravaza.songkong.server.bootstrap.BSBadge.bsBadgeSecondary;
import static com.bravaza.songkong.server.bootstrap.BSBadge.bsBadgeSuccess;
import static com.bravaza.songkong.server.bootstrap.BSMargin.marginLeftRight;
import static j2html.TagCreator.span;

/**
 * Holds only static helpers and no state, so every method depends only on its arguments and the
 * database.
 */
public class SongChangesCache
{
    /**
     * Save information about what file was changed during what fix operation
     */
    public static void saveChangesMade(Session session, Integer reportId, Integer recNo)
    {
        // One SongChanges row links a report to a song record; the query in
        // findChangedRecnosByReportId uses distinct, so saving the same pair twice still yields
        // that recNo once.
        SongChanges sc = new SongChanges();
        sc.setReportId(reportId);
        sc.setRecNo(recNo);
        // save only makes the entity persistent in the caller's session; the row reaches the
        // database when the caller's transaction flushes or commits.
        session.save(sc);
    }

    /**
     * Return list of all recnos of songs that were modified during this fix operation
     */
    public static List<Integer> findChangedRecnosByReportId(Session session, int reportId)
    {
        // HQL over the SongChanges entity; setTimeout is in seconds, so the query is allowed up to
        // 300 seconds, and a report with no rows gives an empty list.
        Query q = session.createQuery("select distinct recNo from SongChanges where reportId=:reportId").setTimeout(300);
        // Binding with an explicit INTEGER type keeps the parameter type matched to the
        // recNo/reportId column mapping.
        q.setParameter("reportId", reportId, StandardBasicTypes.INTEGER);
        return q.list();
    }

    /**
     * Creates {@link MetadataAllChanges} containing all metadata changes for each field
     * Compares the SongFile as saved on disc against the Song to see what has changed
     *
     */
    public static MetadataAllChanges getMetadataForSong(Song song, SongFile songSavedAsDisc)
    {

        // Builds the summary in three stages: headline fields read from the new Song, a per-field
        // comparison over the SongFieldKey to FieldKey map, then artwork comparison by data key
        // and image type, with a final check for reordered artwork.
        MetadataAllChanges mas = new MetadataAllChanges();

        // The filename entry is always typed EDIT, even when the on-disk and new filenames are
        // equal; the report can compare origValue and newValue itself.
        MetadataChange filenameChange = new MetadataChange();
        filenameChange.setKey(SongFieldKey.FILENAME);
        filenameChange.setType(SongChangeType.EDIT);
        filenameChange.setOrigValue(songSavedAsDisc.getFilename());
        filenameChange.setNewValue(song.getFilename());
        mas.setFilename(filenameChange);

        // These ids come from the new Song only and just set headline values; they take no part in
        // the change comparison below.
        String mbReleaseId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
        String mbRecordingId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String discogsId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
        String bandcampId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE);

        //Put here so easier to extract values from model
        String discNo = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TRACK);
        String artist = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ARTIST);
        String albumArtist = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ALBUM);
        String title = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TITLE);

        // Tag format is read from both sides so a change of tag format can be shown as a badge and
        // as a change entry.
        String tagFormatOrig = songSavedAsDisc.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TAG_FORMAT);
        String tagFormat = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TAG_FORMAT);
        // A changed format gets a secondary-style badge showing the new value, e.g. orig "X" and
        // new "Y" renders a badge with "Y"; an unchanged non-empty format gets a success-style
        // badge; when both are empty no tag format is set.
        if (!tagFormatOrig.equals(tagFormat))
        {
            mas.setTagFormat(span(tagFormat).withClasses(bsBadge(), marginLeftRight(1), bsBadgeSecondary()).render());
        }
        else if (tagFormatOrig.equals(tagFormat) && (tagFormatOrig.length() > 0))
        {
            mas.setTagFormat(span(tagFormatOrig).withClasses(bsBadge(), marginLeftRight(1), bsBadgeSuccess()).render());
        }

        // Each headline setter is called only for a non-empty value, so empty fields keep whatever
        // default MetadataAllChanges gives them.
        if (!Strings.isNullOrEmpty(discNo))
        {
            mas.setDiscNo(discNo);
        }
        if (!Strings.isNullOrEmpty(trackNo))
        {
            mas.setTrackNo(trackNo);
        }
        if (!Strings.isNullOrEmpty(album))
        {
            mas.setAlbum(album);
        }
        if (!Strings.isNullOrEmpty(artist))
        {
            mas.setArtist(artist);
        }
        if (!Strings.isNullOrEmpty(albumArtist))
        {
            mas.setAlbumArtist(albumArtist);
        }

        if (!Strings.isNullOrEmpty(title))
        {
            mas.setTitle(title);
        }

        // A release id takes priority; the song-only flag is set only when there is a recording id
        // but no release id, and neither is set when both are empty.
        if (!Strings.isNullOrEmpty(mbReleaseId))
        {
            mas.setMusicBrainzRelease(mbReleaseId);
        }
        else if (Strings.isNullOrEmpty(mbReleaseId) && !Strings.isNullOrEmpty(mbRecordingId))  //Couldnt lookup releaseId for recording
        {
            mas.setMusicBrainzSongOnly(true);
        }

        if (!Strings.isNullOrEmpty(discogsId))
        {
            mas.setDiscogsRelease(discogsId);
        }
        if (!Strings.isNullOrEmpty(bandcampId))
        {
            mas.setBandcampRelease(bandcampId);
        }

        //Compare original and new metadata
        if (!tagFormatOrig.equals(tagFormat))
        {
            MetadataChange metadataChange = new MetadataChange();
            metadataChange.setKey(SongFieldKey.TAG_FORMAT);
            metadataChange.setOrigValue(tagFormatOrig);
            metadataChange.setNewValue(tagFormat);
            metadataChange.setType(SongChangeType.EDIT);
            mas.addToMetadataChangeList(metadataChange);
        }

        // For each mapped key, equal non-empty values give NOCHANGE, equal empty values are
        // skipped, and differing values give ADD when the disk value is empty, DELETE when the new
        // value is empty, else EDIT; e.g. disk "" and new "Rock" gives ADD.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            // A fresh entry is made per key but is added to the list only in the branches that
            // fill it in.
            MetadataChange metadataChange = new MetadataChange();
            String origValue = songSavedAsDisc.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            String value = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());

            if (origValue.equals(value))
            {
                if(!Strings.isNullOrEmpty(origValue)) {
                    // Values may hold '\0' between multiple values, so they are rewritten with '*'
                    // to keep the log line readable.
                    MainWindow.logger.config("Added:" + value.replace('\0', '*'));
                    metadataChange.setKey(entry.getKey());
                    metadataChange.setType(SongChangeType.NOCHANGE);
                    metadataChange.setOrigValue(origValue);
                    metadataChange.setNewValue(value);
                    mas.addToMetadataChangeList(metadataChange);
                }
            }
            else
            {
                MainWindow.logger.config("Difference:"+entry.getKey().name()+":"+origValue.replace('\0', '*') + ":::" + value.replace('\0', '*') );
                // The getters return an empty string rather than null for a missing value, so
                // comparing with "" is enough to detect a missing side.
                if (origValue.equals(""))
                {
                    metadataChange.setType(SongChangeType.ADD);
                }
                else if (value.equals(""))
                {
                    metadataChange.setType(SongChangeType.DELETE);
                }
                else
                {
                    metadataChange.setType(SongChangeType.EDIT);
                }

                metadataChange.setKey(entry.getKey());
                metadataChange.setOrigValue(origValue);
                metadataChange.setNewValue(value);
                mas.addToMetadataChangeList(metadataChange);
            }
        }


        //Compare artwork
        boolean artworkModified = false;

        //Artwork deleted
        for (CoverArtFile coverart : songSavedAsDisc.getCoverArts())
        {
            // An on-disk image counts as deleted only when no new image has the same data key;
            // image type is not checked here, unlike isSameArtwork used in the later loops.
            boolean matched = false;
            for (CoverArt newcoverart : song.getCoverArts())
            {
                if(coverart.getDataKey().equals(newcoverart.getDataKey()))
                {
                    matched = true;
                    break;
                }
            }

            if (!matched)
            {
                ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
                metadataChange.setKey(SongFieldKey.COVER_ART);
                metadataChange.setImageType(coverart.getImageType());
                // A description label is looked up only for image types up to the LABEL_LOGO type
                // value; for larger types the description stays unset.
                if (coverart.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
                {
                    metadataChange.setImageTypeDescription(PictureTypeLabel.getLabelForPictureType(coverart.getImageType()));
                }

                metadataChange.setType(SongChangeType.DELETE);
                // The deleted image is described by the summary string from
                // extractMetadataFromCoverArt, and the new value is empty.
                metadataChange.setOrigValue(extractMetadataFromCoverArt(coverart));
                metadataChange.setNewValue("");
                mas.addToMetadataChangeList(metadataChange);
                artworkModified = true;

            }
        }

        //Artwork added
        for (CoverArt coverart : song.getCoverArts())
        {
            // A new image counts as added when no on-disk image matches both data key and image
            // type; e.g. disk image K of type 3 and new image K of type 4 is not a delete above
            // but is an add here.
            boolean matched = false;
            for (CoverArtFile oldcoverart : songSavedAsDisc.getCoverArts())
            {
                if(isSameArtwork(coverart,oldcoverart))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
                metadataChange.setKey(SongFieldKey.COVER_ART);
                metadataChange.setType(SongChangeType.ADD);
                metadataChange.setImageType(coverart.getImageType());
                if (coverart.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
                {
                    metadataChange.setImageTypeDescription(PictureTypeLabel.getLabelForPictureType(coverart.getImageType()));
                }
                metadataChange.setOrigValue("");
                metadataChange.setNewValue(extractMetadataFromCoverArt(coverart));
                mas.addToMetadataChangeList(metadataChange);
                artworkModified = true;
            }
        }

        //Artwork changed
        for (CoverArt coverart : song.getCoverArts())
        {
            for (CoverArtFile oldcoverart : songSavedAsDisc.getCoverArts())
            {
                if(isSameArtwork(coverart,oldcoverart))
                {
                    //Same as before but modified
                    if(!Objects.equals(oldcoverart.getProcessedDataKey(),coverart.getProcessedDataKey()))
                    {
                        ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
                        metadataChange.setKey(SongFieldKey.COVER_ART);
                        metadataChange.setType(SongChangeType.EDIT);
                        metadataChange.setImageType(coverart.getImageType());
                        if (coverart.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
                        {
                            metadataChange.setImageTypeDescription(PictureTypeLabel.getLabelForPictureType(coverart.getImageType()));
                        }
                        metadataChange.setOrigValue(extractMetadataFromCoverArt(oldcoverart));
                        metadataChange.setNewValue(extractMetadataFromCoverArt(coverart));
                        mas.addToMetadataChangeList(metadataChange);
                        artworkModified = true;
                    }
                    //Same as before and unchanged
                    else
                    {

                        // NOCHANGE entries do not set artworkModified, so unchanged images still
                        // allow the order check below to run.
                        ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
                        metadataChange.setKey(SongFieldKey.COVER_ART);
                        metadataChange.setType(SongChangeType.NOCHANGE);
                        metadataChange.setImageType(coverart.getImageType());
                        if (coverart.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
                        {
                            metadataChange.setImageTypeDescription(PictureTypeLabel.getLabelForPictureType(coverart.getImageType()));
                        }
                        metadataChange.setOrigValue(extractMetadataFromCoverArt(oldcoverart));
                        metadataChange.setNewValue(extractMetadataFromCoverArt(coverart));
                        mas.addToMetadataChangeList(metadataChange);
                    }

                    break;
                }
            }
        }

        // Any exception in the order check is logged and the summary built so far is still
        // returned.
        try
        {
            //If no artwork has been added, deleted or modified then check whether the order has changed
            //by comparing width and dataKey at each position against the original
            if (!artworkModified)
            {
                // Sizes can differ with no change flagged, e.g. disk [A, A] and new [A]: both disk
                // copies match A in the delete loop and A matches in the add loop, so only the log
                // output below records the mismatch.
                if (song.getCoverArts().size() == songSavedAsDisc.getCoverArts().size())
                {
                    for (int i = 0; (i < song.getCoverArts().size()); i++)
                    {
                        CoverArt ca = song.getCoverArts().get(i);
                        CoverArtFile caf = songSavedAsDisc.getCoverArts().get(i);

                        // Width is compared first; e.g. disk [A 500 wide, B 300 wide] and new [B,
                        // A] differ at position 0 (300 against 500) and report an order change.
                        if (ca.getWidth() != caf.getWidth())
                        {
                            ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
                            metadataChange.setKey(SongFieldKey.COVER_ART);
                            metadataChange.setOrigValue("ARTWORK_ORDER_CHANGED");
                            metadataChange.setNewValue("ARTWORK_ORDER_CHANGED");
                            // Both sides carry the same marker text, so the report sees an EDIT
                            // whose values are the marker rather than image summaries.
                            metadataChange.setType(SongChangeType.EDIT);
                            mas.addToMetadataChangeList(metadataChange);
                            // Returning here stops at the first differing position, so at most one
                            // order-change entry is ever added.
                            return mas;

                        }
                        else if (!ca.getDataKey().equals(caf.getDataKey()))
                        {
                            ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
                            metadataChange.setKey(SongFieldKey.COVER_ART);
                            metadataChange.setOrigValue("ARTWORK_ORDER_CHANGED");
                            metadataChange.setNewValue("ARTWORK_ORDER_CHANGED");
                            metadataChange.setType(SongChangeType.EDIT);
                            mas.addToMetadataChangeList(metadataChange);
                            return mas;
                        }
                    }
                }
                else
                {
                    // Both artwork lists are logged at severe level with filename, data key and
                    // width, disk side prefixed "++++" and new side "---", so the mismatch can be
                    // traced.
                    for (CoverArtFile oldcoverart : songSavedAsDisc.getCoverArts())
                    {
                        MainWindow.logger.severe("++++"+song.getFilename() + ":"  + oldcoverart.getDataKey() + ":" + oldcoverart.getWidth());
                    }
                    for (CoverArt coverart : song.getCoverArts())
                    {
                        MainWindow.logger.severe("---"+song.getFilename() + ":"  + coverart.getDataKey() + ":" + coverart.getWidth());
                    }
                }
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        return mas;
    }

    /**
     * Artwork is considered the same if it has the same DataKey and the same image type.
     */
    private static boolean isSameArtwork(AbstractCoverArt artwork1, AbstractCoverArt artwork2)
    {
        // Objects.equals makes the data-key test null-safe, while image types are compared as
        // primitives with ==.
        return Objects.equals(artwork1.getDataKey(),artwork2.getDataKey()) &&
                artwork1.getImageType() == artwork2.getImageType();
    }



    /**
     * Creates {@link MetadataAllChanges} recording all metadata for song which means that every field will be
     * marked as NOCHANGE
     *
     */
    public static MetadataAllChanges getMetadataForUnchangedSong(Song song)
    {
        // Builds a summary from a single Song in which every recorded value has identical original
        // and new values, so the report shows the song as unchanged.
        MetadataAllChanges mas = new MetadataAllChanges();
        MetadataChange filenameChange = new MetadataChange();
        filenameChange.setKey(SongFieldKey.FILENAME);
        filenameChange.setType(SongChangeType.NOCHANGE);
        // Filename is recorded as NOCHANGE with the same value on both sides, unlike
        // getMetadataForSong which always records it as EDIT.
        filenameChange.setOrigValue(song.getFilename());
        filenameChange.setNewValue(song.getFilename());
        mas.setFilename(filenameChange);

        String mbReleaseId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
        String mbRecordingId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String discogsId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
        String bandcampId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE);

        //Put here so easier to extract values from model
        String discNo = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TRACK);
        String artist = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ARTIST);
        String albumArtist = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ALBUM);
        String title = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TITLE);
        // Tag format is read here too because, with nothing to compare, a non-empty format is
        // always shown with the success-style badge.
        String tagFormat = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TAG_FORMAT);


        if (!Strings.isNullOrEmpty(discNo))
        {
            mas.setDiscNo(discNo);
        }
        if (!Strings.isNullOrEmpty(trackNo))
        {
            mas.setTrackNo(trackNo);
        }
        // Same priority as the comparison method: release id first, song-only flag only when just
        // a recording id is present.
        if (!Strings.isNullOrEmpty(mbReleaseId))
        {
            mas.setMusicBrainzRelease(mbReleaseId);
        }
        else if (Strings.isNullOrEmpty(mbReleaseId) && !Strings.isNullOrEmpty(mbRecordingId))  //Couldnt lookup releaseId for recording
        {
            mas.setMusicBrainzSongOnly(true);
        }
        if (!Strings.isNullOrEmpty(discogsId))
        {
            mas.setDiscogsRelease(discogsId);
        }
        if (!Strings.isNullOrEmpty(bandcampId))
        {
            mas.setBandcampRelease(bandcampId);
        }
        if (!Strings.isNullOrEmpty(album))
        {
            mas.setAlbum(album);
        }
        if (!Strings.isNullOrEmpty(artist))
        {
            mas.setArtist(artist);
        }
        if (!Strings.isNullOrEmpty(albumArtist))
        {
            mas.setAlbumArtist(albumArtist);
        }

        if (!Strings.isNullOrEmpty(title))
        {
            mas.setTitle(title);
        }
        if (!Strings.isNullOrEmpty(tagFormat))
        {
            mas.setTagFormat(span(tagFormat).withClasses(bsBadge(), marginLeftRight(1), bsBadgeSuccess()).render());
        }

        // Only non-empty mapped fields are recorded, so empty tags are left out of the change list
        // entirely.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            MetadataChange metadataChange = new MetadataChange();
            String value = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            if (!Strings.isNullOrEmpty(value))
            {
                metadataChange.setKey(entry.getKey());
                metadataChange.setType(SongChangeType.NOCHANGE);
                metadataChange.setOrigValue(value);
                metadataChange.setNewValue(value);
                mas.addToMetadataChangeList(metadataChange);
            }

        }



         // Every image is recorded as NOCHANGE with the same summary string on both sides; no
         // order check is needed when nothing is compared.
         for (CoverArt coverart : song.getCoverArts())
        {
            ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
            metadataChange.setKey(SongFieldKey.COVER_ART);
            metadataChange.setType(SongChangeType.NOCHANGE);
            metadataChange.setImageType(coverart.getImageType());
            if (coverart.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
            {
                metadataChange.setImageTypeDescription(PictureTypeLabel.getLabelForPictureType(coverart.getImageType()));
            }
            metadataChange.setOrigValue(extractMetadataFromCoverArt(coverart));
            metadataChange.setNewValue(extractMetadataFromCoverArt(coverart));
            mas.addToMetadataChangeList(metadataChange);
        }

        return mas;
    }

    /**
     * Get the diffs for all the passed recNos
     */
    public static List<SongDiff> getReadOnlySongDiffs(List<Integer> ids)
    {
        // Uses a raw JDBC connection from HibernateUtil rather than a Hibernate session, so the
        // rows are read directly into new SongDiff objects rather than loaded through the Session.
        Connection connection = null;
        try
        {
            connection = HibernateUtil.getSqlSession();
            // The whole id list is bound as one array parameter matched with ANY, so a single
            // statement serves any number of ids; this relies on the driver accepting a Java
            // Integer array through setObject.
            String SONGDIFFSELECT = "select * from SongDiff where recNo = ANY(?)";
            PreparedStatement ps = connection.prepareStatement(SONGDIFFSELECT);
            // The SQL text is logged, at severe level, only when the Hibernate logger is set to
            // FINEST.
            if (StandardLogging.hibernateLogger.isLoggable(Level.FINEST))
            {
                MainWindow.logger.severe(SONGDIFFSELECT);
            }


            ps.setObject(1, ids.toArray(new Integer[ids.size()]));
            ResultSet rs = ps.executeQuery();
            // Capacity is sized to the id count, but the result holds one entry per matching row,
            // in database order rather than the order of ids; ids with no row are simply absent.
            List<SongDiff> songDiffs = new ArrayList<SongDiff>(ids.size());
            while (rs.next())
            {
                SongDiff sd = new SongDiff();
                sd.setRecNo(rs.getInt("recNo"));
                // diff holds the Kryo bytes written by createSongDiffForSong; callers must
                // deserialize them to get a MetadataAllChanges back.
                sd.setDiff(rs.getBytes("diff"));
                songDiffs.add(sd);
            }
            return songDiffs;
        }
        catch(Exception e)
        {
            // Failures are logged and rethrown unchecked, so callers never receive a partial list.
            MainWindow.logger.log(Level.SEVERE,"Failed to get SongDiffsFromDb:" + e.getMessage(), e);
            throw new RuntimeException(e);
        }
        finally
        {
            // Closing in finally releases the connection on both the success and failure paths.
            SessionUtil.close(connection);
        }
    }


    /**
     * Same as the Song overload but reads from a SongFile, so artwork comes from its CoverArtFile
     * list; every recorded entry is NOCHANGE.
     */
    public static MetadataAllChanges getMetadataForUnchangedSong(SongFile song)
    {
        MetadataAllChanges mas = new MetadataAllChanges();
        MetadataChange filenameChange = new MetadataChange();
        filenameChange.setKey(SongFieldKey.FILENAME);
        filenameChange.setType(SongChangeType.NOCHANGE);
        // Filename is recorded as NOCHANGE with the same value on both sides.
        filenameChange.setOrigValue(song.getFilename());
        filenameChange.setNewValue(song.getFilename());
        mas.setFilename(filenameChange);

        String mbReleaseId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
        String mbRecordingId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
        String discogsId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
        String bandcampId = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE);

        //Put here so easier to extract values from model
        String discNo = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.DISC_NO);
        String trackNo = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TRACK);
        String artist = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ARTIST);
        String albumArtist = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ALBUM_ARTIST);
        String album = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.ALBUM);
        String title = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TITLE);
        // A non-empty tag format always gets the success-style badge, since there is no other
        // version to compare with.
        String tagFormat = song.getFieldValueNullSeparatedOrEmptyString(SongFieldKey.TAG_FORMAT);


        if (!Strings.isNullOrEmpty(discNo))
        {
            mas.setDiscNo(discNo);
        }
        if (!Strings.isNullOrEmpty(trackNo))
        {
            mas.setTrackNo(trackNo);
        }
        if (!Strings.isNullOrEmpty(mbReleaseId))
        {
            mas.setMusicBrainzRelease(mbReleaseId);
        }
        else if (Strings.isNullOrEmpty(mbReleaseId) && !Strings.isNullOrEmpty(mbRecordingId))  //Couldnt lookup releaseId for recording
        {
            mas.setMusicBrainzSongOnly(true);
        }
        if (!Strings.isNullOrEmpty(discogsId))
        {
            mas.setDiscogsRelease(discogsId);
        }
        if (!Strings.isNullOrEmpty(bandcampId))
        {
            mas.setBandcampRelease(bandcampId);
        }
        if (!Strings.isNullOrEmpty(album))
        {
            mas.setAlbum(album);
        }
        if (!Strings.isNullOrEmpty(artist))
        {
            mas.setArtist(artist);
        }
        if (!Strings.isNullOrEmpty(albumArtist))
        {
            mas.setAlbumArtist(albumArtist);
        }

        if (!Strings.isNullOrEmpty(title))
        {
            mas.setTitle(title);
        }
        if (!Strings.isNullOrEmpty(tagFormat))
        {
            mas.setTagFormat(span(tagFormat).withClasses(bsBadge(), marginLeftRight(1), bsBadgeSuccess()).render());
        }

        // Only non-empty mapped fields are added, each with equal original and new values.
        for (Map.Entry<SongFieldKey, FieldKey> entry : SongFieldKeyFieldKey.getSongFieldKeyFieldKeyMap().entrySet())
        {
            MetadataChange metadataChange = new MetadataChange();
            String value = song.getFieldValueNullSeparatedOrEmptyString(entry.getKey());
            if (!Strings.isNullOrEmpty(value))
            {
                metadataChange.setKey(entry.getKey());
                metadataChange.setType(SongChangeType.NOCHANGE);
                metadataChange.setOrigValue(value);
                metadataChange.setNewValue(value);
                mas.addToMetadataChangeList(metadataChange);
            }

        }

        // Each on-disk image is listed as NOCHANGE with its summary string on both sides.
        for (CoverArtFile coverart : song.getCoverArts())
        {
            ArtworkMetadataChange metadataChange = new ArtworkMetadataChange();
            metadataChange.setKey(SongFieldKey.COVER_ART);
            metadataChange.setType(SongChangeType.NOCHANGE);
            metadataChange.setImageType(coverart.getImageType());
            if (coverart.getImageType() <= PictureTypeLabel.LABEL_LOGO.getType())
            {
                metadataChange.setImageTypeDescription(PictureTypeLabel.getLabelForPictureType(coverart.getImageType()));
            }
            metadataChange.setOrigValue(extractMetadataFromCoverArt(coverart));
            metadataChange.setNewValue(extractMetadataFromCoverArt(coverart));
            mas.addToMetadataChangeList(metadataChange);
        }

        return mas;
    }

    /**
     * Builds the full comparison, stores it as Kryo bytes in a SongDiff keyed by the on-disk
     * record's recNo, and returns the unserialized summary so the caller can use it without
     * reading it back.
     */
    public static MetadataAllChanges createSongDiffForSong(Session session, Song song, SongFile songFile)
    {
        MetadataAllChanges mas = getMetadataForSong(song,songFile);
        // The stored bytes are what getReadOnlySongDiffs later returns, so the MetadataAllChanges
        // layout must stay readable by whatever deserializes them.
        byte data[] = KryoSerializationHelper.serialize(mas);
        SongDiff sd = new SongDiff();
        sd.setRecNo(songFile.getRecNo());
        sd.setDiff(data);
        // Like saveChangesMade, the row is written when the caller's session flushes or commits.
        session.save(sd);
        return mas;
    }


    /**
     * Used to save essential information about metadata about artwork that needs to be displayed within a report
     */
    private static String extractMetadataFromCoverArt(AbstractCoverArt coverart)
    {
        // The mime type is mapped to a format name through jaudiotagger's ImageFormats; if that
        // gives null or empty, the raw mime type is used instead.
        String format = ImageFormats.getFormatForMimeType(coverart.getMimeType());
        if(format==null || format.equals(""))
        {
            format = coverart.getMimeType();
        }
        // Fields are joined by single spaces, so spaces in the description become underscores to
        // keep it a single token, e.g. description "Front Cover" becomes "Front_Cover"; the file
        // size is divided by 1000 before it is appended.
        String result = coverart.getDataKey() + " " + coverart.getWidth() + " " + coverart.getHeight() + " " +
                            coverart.getDescription().replace(" ","_") + " " + (coverart.getFileSize()/1000) + " " +
                            format;
        return result;
    }
}
