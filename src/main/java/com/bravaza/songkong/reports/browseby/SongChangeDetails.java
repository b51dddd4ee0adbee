/*
 * Builds the j2html markup that a browse-by report shows for each song in a group, and gathers
 * group-level facts while doing so. addSongChangesDetailsForSong is the entry point: for one
 * song's MetadataAllChanges it builds a header row, a modal card holding up to four tables
 * (modified, added, deleted, unchanged), wraps them in a SongReportDetails, appends that to songs
 * and returns it. The row builders valueChanged, valueAdded, valueUnchanged and valueDeleted
 * choose a rendering per SongFieldKey, turning IDs and site URLs into hyperlinks. Apart from
 * valueDeleted, they also update the shared SongGroupSummary fs with album names, album artists,
 * title, track and artist counts, and the first front-cover, album-artist and composer image.
 * Multi-value fields arrive as one string whose values are separated by NUL characters and are
 * split before display.
 */
package com.bravaza.songkong.reports.browseby;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.db.SongFieldKeySongFieldName;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.MacSambaSlashBug;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkMetadataChange;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songkong.reports.groupings.SongReportDetails;
import com.bravaza.songkong.reports.utils.HyperlinkMaker;
import com.bravaza.songkong.server.bootstrap.BSBadge;
import com.bravaza.songkong.server.bootstrap.BSButton;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSModal;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.SongFieldKey;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang3.StringEscapeUtils;

import static j2html.TagCreator.*;

/**
 * Create details of songs changes include modified, unchanged, added, deleted for a group
 */
public class SongChangeDetails
{
    //Provides summary information about the songs in the group
    private SongGroupSummary fs;

    /**
     * Holds one entry per song that addSongChangesDetailsForSong finished without an exception, in
     * call order. A song whose build throws is logged and never reaches the add, so its report is
     * absent from this list.
     */
    private List<SongReportDetails> songs = new ArrayList<SongReportDetails>();

    /**
     * Leaves fs null. The cover-art branches of the row builders test fs for null and then skip
     * their summary updates, but the album, artist, title and track branches call
     * getSongGroupSummary() without that test.
     */
    public SongChangeDetails()
    {
    }

    /**
     * The summary object is shared with the caller, so every update the row builders make while
     * rendering is visible to whoever else holds the same SongGroupSummary.
     */
    public SongChangeDetails(SongGroupSummary fs)
    {
        this.fs = fs;
    }
    /**
     * Returns the live list rather than a copy, so callers see songs added later and can change
     * the list themselves.
     */
    public List<SongReportDetails> getSongs()
    {
        return songs;
    }

    /**
     * Returns the summary passed to the constructor, or null after the default constructor. The
     * value-rendering branches use it to record albums, album artists and field counts.
     */
    public SongGroupSummary getSongGroupSummary()
    {
       return fs;
    }

     /**
     * Add table for modified metadata fields
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addModifyTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {

        // Builds the table only when at least one field was modified, so a song with no
        // modifications gets no empty heading. The header row has three columns: field, original
        // value and new value.
        if (mas.getModifyList().size() > 0)
        {
            ContainerTag modifyListTable=table(thead(
                    tr(th(TextLabel.REPORT_UPDATED.getMsg()),
                            th(TextLabel.REPORT_ORIGINAL_VALUE.getMsg()),
                            th(TextLabel.REPORT_NEW_VALUE.getMsg())
                    )).withClass("songkong-table-header")).withClass(BSTable.BS_TABLE);
            // Sorts the change list in place using MetadataChange's natural ordering. Because
            // mas's own list is reordered, the later passes over it in this class, such as
            // getReportedMetadataValue and the modifiedFields loop, see the sorted order too.
            Collections.sort(mas.getModifyList());
            for (MetadataChange change : mas.getModifyList())
            {
                // The display name is worked out before the COMMENT test below, so a skipped
                // comment row simply discards it.
                String fieldDisplayName=getFieldDisplayName(change);

                //Comment field is not shown
                if(change.getKey()== SongFieldKey.COMMENT)
                {
                    continue;
                }
                // valueChanged returns a three-cell row to match the three header columns. As a
                // side effect it may update fs for album, artist, title, track and cover-art
                // fields, so skipping a row here also skips those summary updates.
                modifyListTable.with(valueChanged(mas, change, fieldDisplayName).withClass(BSTable.bsTableSuccess()));
            }

            songBody.with(modifyListTable);
        }
    }

    /**
     * Add table for fields that previous had no value
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addNewTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        // The table has only two columns because an added field had no original value. It is
        // omitted entirely when nothing was added.
        if (mas.getAddList().size() > 0)
        {
            ContainerTag addListTable=table(thead(
                    tr(th(TextLabel.REPORT_NEW.getMsg()),
                            th(TextLabel.REPORT_NEW_VALUE.getMsg())
                    )).withClass("songkong-table-header")).withClass(BSTable.BS_TABLE);
            // Sorts mas's add list in place, so later passes over the add list, such as
            // addViewLinks for the next render or getReportedMetadataValue, iterate it in the
            // sorted order.
            Collections.sort(mas.getAddList());
            for (MetadataChange change : mas.getAddList())
            {
                // Computed before the COMMENT test, as in the other tables, so a skipped row
                // discards the name unused.
                String fieldDisplayName=getFieldDisplayName(change);
                //Comment field is not shown
                if(change.getKey()== SongFieldKey.COMMENT)
                {
                    continue;
                }
                // Each added field gets the warning row style. valueAdded also feeds fs, so album
                // names and counts learned from added values reach the group summary here.
                addListTable.with(valueAdded(mas, change,fieldDisplayName).withClass(BSTable.bsTableWarning()));
            }
            songBody.with(addListTable);
        }
    }

    /**
     * Add table for fields that have been deleted
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addDeleteTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        // Deleted fields show only the original value. Unlike the modified, added and unchanged
        // tables, this loop has no COMMENT test, so a deleted comment field is listed.
        if (mas.getDeletedList().size() > 0)
        {
            ContainerTag deleteListTable=table(thead(
                    tr(th(TextLabel.REPORT_DELETED.getMsg()),
                            th(TextLabel.REPORT_ORIGINAL_VALUE.getMsg())
                    )).withClass("songkong-table-header")).withClass(BSTable.BS_TABLE);

            // Sorted in place like the other lists. getReportedMetadataValue scans this list first
            // and treats any match as an empty value.
            Collections.sort(mas.getDeletedList());
            for (MetadataChange change : mas.getDeletedList())
            {
                String fieldDisplayName=getFieldDisplayName(change);
               // valueDeleted needs only the change itself, not mas, and it does not touch the
               // group summary, so deleted values never count toward fs.
               deleteListTable.with(valueDeleted(change,fieldDisplayName).withClass(BSTable.bsTableDanger()));
            }
            songBody.with(deleteListTable);
        }
    }

    /**
     * Add table for fields that have been unchanged
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addNoChangeTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        // Unchanged fields are still listed, giving the full current tag set of the song alongside
        // what changed. The table is skipped when the list is empty.
        if (mas.getNochangeList().size() > 0)
        {
            ContainerTag nochangeListTable=table(thead(
                    tr(th(TextLabel.REPORT_UNCHANGED.getMsg()),
                            th(TextLabel.REPORT_VALUE.getMsg())
                    )).withClass("songkong-table-header")).withClass(BSTable.BS_TABLE);

            // Sorted in place before rendering. The unchanged rows carry no contextual row class,
            // unlike the success, warning and danger styles of the other tables.
            Collections.sort(mas.getNochangeList());
            for (MetadataChange change : mas.getNochangeList())
            {
                String fieldDisplayName=getFieldDisplayName(change);
                //Comment field is not shown
                if(change.getKey()== SongFieldKey.COMMENT)
                {
                    continue;
                }
                // valueUnchanged reads the original value, which for an unchanged field equals the
                // new one, and it updates fs in the same way the other builders do.
                nochangeListTable.with(valueUnchanged(mas, change, fieldDisplayName));
            }
            songBody.with(nochangeListTable);
        }
    }

    /**
     * Calculate what to identify this song with based upon trackno / disc no / title
     *
     * @param mas
     * @param newFilenameNameOnlyPart
     * @return
     */
    private String calcTrackIdentifier(MetadataAllChanges mas,String newFilenameNameOnlyPart)
    {
        // Chooses a short label for the song. On a disc numbered above 1 it is disc/track;
        // otherwise it is the track number. Either way it falls back to the title and then to the
        // file name when those are blank.
        String id = "";
        if (mas.getDiscNo() != null)
        {
            int discNo = 0;
            try
            {
                // A disc number that does not parse, such as "A", leaves discNo at 0 because the
                // exception is swallowed. The song then follows the single-disc rules below.
                discNo = Integer.parseInt(mas.getDiscNo());
            }
            catch (Exception e)
            {
            }

            // Only disc numbers above 1 use the disc/track form. For example discNo "2" and
            // trackNo "5" give "2/5", while discNo "1" and trackNo "5" give just "5".
            if (discNo > 1)
            {
                //Multidisc
                String trackNo = Strings.nullToEmpty(mas.getTrackNo());
                // With no track number on a later disc, the label becomes the title. If the title
                // is also blank, the label is the display file name, for example "07 Intro.flac".
                if (trackNo.length() == 0)
                {
                    id = mas.getTitle();
                    if (id == null || id.length() == 0)
                    {
                        id = newFilenameNameOnlyPart;
                    }
                } else
                {
                    // Uses the raw disc string from mas rather than the parsed int, so a value
                    // such as "02" stays "02/5" and is not turned into "2/5".
                    id = mas.getDiscNo() + "/" + trackNo;
                }
            }
            else
            {
                // Disc 1, or a disc number that is zero, negative or unparsable, uses the track
                // number alone. A null track number counts as empty and falls through to the title
                // and file name.
                id = Strings.nullToEmpty(mas.getTrackNo());
                if (id.length() == 0)
                {
                    id = mas.getTitle();
                    if (id == null || id.length() == 0)
                    {
                        id = newFilenameNameOnlyPart;
                    }
                }

            }

        }
        else
        {
            // Same fallback chain as the single-disc case, used when the song has no disc number
            // at all: track number, then title, then file name.
            id = Strings.nullToEmpty(mas.getTrackNo());
            if (id.length() == 0)
            {
                id = mas.getTitle();
                if (id == null || id.length() == 0)
                {
                    id = newFilenameNameOnlyPart;
                }
            }
        }
        return id;
    }

    /**
     * Add the body
     *
     * @param mas
     */
    protected SongReportDetails addSongChangesDetailsForSong(int recNo, MetadataAllChanges mas, Set<Integer> acoustidOnlyRecNos,
                                                             Set<Integer> acoustidAlbumRecNos,Set<Integer> amgRecNos, boolean isModified,
                                                             String mbReleaseId, String discogsId)
    {
        // Builds everything for one song, but the body runs inside a try. Any exception or
        // OutOfMemoryError is logged and the method returns null without adding to songs, so
        // callers must handle a null result.
        try
        {
            ContainerTag songCard = div();
            ContainerTag songBody = div();
            // A renamed file gets a badge showing the old name, converted for display. The
            // comparison calls equals on the new value, so the filename change is expected to
            // carry a non-null new value.
            if(!mas.getFilename().getNewValue().equals(mas.getFilename().getOrigValue()))
            {
                songBody.with(h5(InfoMessage.MSG_RENAMED_FROM.getMsg(MacSambaSlashBug.convertFilenameForDisplay(mas.getFilename().getOrigValue()))).withClass(BSBadge.bsBadgeSuccess()));
            }
            // The record number is looked up in each caller-supplied set to decide which
            // match-source badges the header shows. The same recNo also forms the modal id, which
            // is why it must be unique within the page.
            boolean isAmgRelease= amgRecNos.contains(recNo);
            boolean isAcoustidSongOnly= acoustidOnlyRecNos.contains(recNo);
            boolean isAcoustidAlbum= acoustidAlbumRecNos.contains(recNo);
            // Keeps only the text after the last path separator. For "/music/a/01 Song.flac" that
            // is "01 Song.flac". When there is no separator, lastIndexOf returns -1, so the +1
            // gives 0 and the whole string is kept.
            String newFilenameNameOnlyPart=MacSambaSlashBug.convertFilenameForDisplay(mas.getFilename().getNewValue().substring(mas.getFilename().getNewValue().lastIndexOf(File.separatorChar) + 1));
            // The header is built before the detail tables. Its cell values come from the getters
            // on mas, not from the change lists, so this step does not depend on the sorting done
            // later.
            SongHeader songHeaderWrapper = songHeader(recNo, mas,newFilenameNameOnlyPart, isModified, isAmgRelease, isAcoustidAlbum, isAcoustidSongOnly, mas.isMusicBrainzSongOnly());
            ContainerTag songHeader = songHeaderWrapper.getRow();
            // HyperlinkMaker may return null for a file it cannot play, in which case no player is
            // shown.
            Tag audio = HyperlinkMaker.addAudioPlayerRemote(mas.getFilename().getNewValue());
            if (audio != null)
            {
                songBody.with(audio);
            }
            // Adds at most two links: a MusicBrainz track or recording link, plus an AcoustID
            // link. See addViewLinks for which ID wins.
            for(Tag view:addViewLinks(mas))
            {
                songBody.with(view);
            }
            // The modal id "song" + recNo must match the "#song" + count data target set on the
            // header button in songFilenameCell, or the button opens nothing. songCard is placed
            // in the modal before it is filled; the classes and body added below still show
            // because the same container object is used.
            ContainerTag modal=BSModal.bsModal("song" + recNo,
                    BSModal.getModalHeader(
                            h4(MacSambaSlashBug.convertFilenameForDisplay(mas.getFilename().getNewValue())),
                            BSModal.getModalHeaderCloseButton()),
                    BSModal.getModalBody(songCard),
                    BSModal.getModalFooter(
                            BSModal.getModalCloseButton()),false);

            //Add Body
            songCard.withClasses(BSCard.bsCard());
            // Points at a "heading" + recNo element for accessibility. That id is not created in
            // this class, so it relies on the page around the report.
            songCard.attr("aria-labelledby", "heading" + recNo);

            // songBody is attached to the card before its tables are added. The tables added next
            // still appear inside the card because the container itself is shared, not copied.
            songCard.with(songBody);
            // The order fixes the on-screen order of the tables: modified, added, deleted,
            // unchanged. Each step also sorts its list in mas and may update fs, so the summary is
            // complete only after all four have run.
            addModifyTable(mas,songBody);
            addNewTable(mas,songBody);
            addDeleteTable(mas,songBody);
            addNoChangeTable(mas,songBody);

            songBody.withClass(BSCard.bsCardBody());
            File newFilename = new File(mas.getFilename().getNewValue());
            // Computed after the tables only by position. It reads disc, track and title from mas
            // getters, which the table steps do not change.
            String id = calcTrackIdentifier(mas,newFilenameNameOnlyPart);
            // The SongReportDetails carries the label, full path and parent folder of the new
            // file, plus the standard header row and the release IDs for grouping. getParent() is
            // null when the new file name has no parent part.
            SongReportDetails fsg=new SongReportDetails(id, newFilename
                    .getPath(), newFilename.getParent(), songHeader, mbReleaseId, discogsId);
            // The classical and release headers are alternate header rows for other report views.
            // They read values through getReportedMetadataValue and so reflect the post-change
            // state of each field.
            fsg.setClassicalHeader(classicalSongHeader(recNo,mas,newFilenameNameOnlyPart,isModified,isAmgRelease, isAcoustidAlbum, isAcoustidSongOnly, mas.isMusicBrainzSongOnly()));
            fsg.setReleaseHeader(releaseSongHeader(recNo,mas,newFilenameNameOnlyPart,isModified,isAmgRelease, isAcoustidAlbum, isAcoustidSongOnly, mas.isMusicBrainzSongOnly()));
            fsg.setAlbumArtist(mas.getAlbumArtist());
            fsg.setAlbum(mas.getAlbum());
            fsg.setAlbumArtistCell(songHeaderWrapper.getAlbumArtistCell());
            fsg.setAlbumCell(songHeaderWrapper.getAlbumCell());
            fsg.setMusicBrainzIdCell(songHeaderWrapper.getMbCell());
            fsg.setDiscogsIdCellCell(songHeaderWrapper.getDiscogsCell());
            fsg.setBody(modal);

            // Collects the keys of every modified or added field, so a view can tell which fields
            // this run set. Deleted and unchanged fields are left out, and the enum set removes
            // duplicates.
            EnumSet<SongFieldKey> modifiedFields=EnumSet.noneOf(SongFieldKey.class);
            for(MetadataChange mc:mas.getModifyList())
            {
                modifiedFields.add(mc.getKey());
            }
            for(MetadataChange mc:mas.getAddList())
            {
                modifiedFields.add(mc.getKey());
            }
            fsg.setModifiedFields(modifiedFields);

            // The song is recorded only after every piece has been built, so a failure at any
            // earlier step leaves songs unchanged.
            songs.add(fsg);
            return fsg;
        }
        catch (Exception ex)
        {
            // Failures are logged at SEVERE and swallowed; the caller only sees the null returned
            // below.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        catch (OutOfMemoryError oome)
        {
            // OutOfMemoryError is caught as well so that one oversized song, such as one with
            // large artwork data, is logged rather than stopping the whole report.
            MainWindow.logger.log(Level.SEVERE, oome.getMessage(), oome);
        }
        return null;
    }

    /**
     * Uses the mapped SongFieldName's display name when one exists. Otherwise it falls back to the
     * enum constant's own toString, so a key with no mapping still gets a label.
     */
    private String getFieldDisplayName(MetadataChange changes)
    {
        String fieldDisplayName = changes.getKey().toString();
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(changes.getKey());
        if (fieldName != null)
        {
            fieldDisplayName = fieldName.getName();
        }
        return fieldDisplayName;
    }

    /**
     * Extract the performer pairs and convert each into "name (role)" display format
     *
     * @param values
     * @return
     */
    private List<String> getID3PerformerPairAndConvertToFlacStyle(String[] values)
    {
        // InvolvedPeopleHelper pairs up the raw ID3 values. Each resulting string holds a role and
        // a name separated by a NUL character.
        List<String> pairs = InvolvedPeopleHelper.extractId3Pairs(values);
        List<String> pairsForDisplay = new ArrayList<String>();

        for (String next : pairs)
        {
            // A pair such as "guitar" NUL "X" splits into role "guitar" and name "X". Entries with
            // any other number of parts are dropped, so the display list can be shorter than the
            // pair list.
            String[] pair = next.split("\0");

            if (pair.length == 2)
            {
                // Shows the name first and the role in parentheses. The example above becomes "X
                // (guitar)", the form used for the same field in other formats.
                pairsForDisplay.add(String.format("%s (%s)", pair[1], pair[0]));
            }
        }
        return pairsForDisplay;
    }


    /**
     * Builds a two-cell row for a field that had a value before and has none now. It does not
     * update the group summary.
     */
    public Tag valueDeleted(MetadataChange changes, String fieldDisplayName) throws IOException
    {

            // For cover art the change is cast to ArtworkMetadataChange to label the row with the
            // picture type. The cast would fail for a COVER_ART change of any other class.
            if (changes.getKey() == SongFieldKey.COVER_ART)
            {

                // The label cell is aligned to the top so it lines up with the start of a tall
                // image cell.
                return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                            td(HyperlinkMaker.createImageUrlAndFigCaptions(changes.getOrigValue())));
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
            {
                //Do not display Acoustid Fingerprint
                return tr(td(fieldDisplayName), td());
            }
            else
            {
                // Multi-value fields are split on NUL and each value becomes its own list item. A
                // single value gives a one-item list.
                String[] originalValues = changes.getOrigValue().split("\0");
                return tr(td(fieldDisplayName),
                        td(each(Arrays.asList(originalValues), (String next) -> li(next))));
            }
    }
    /**
     * Builds a two-cell row for a field that had no value before. The branches below pick a
     * rendering by key, and several of them also update fs or the group summary. It expects a
     * non-null new value, since it splits it right away.
     */
    public Tag valueAdded(MetadataAllChanges mas, MetadataChange changes, String fieldDisplayName) throws IOException
    {
        // Splitting on NUL decides between the single-value branch and the multi-value branch
        // below. For example "A" NUL "B" gives two values.
        String[] newValues = changes.getNewValue().split("\0");

            // A first value equal to the ARTWORK_ORDER_CHANGED marker means only the image order
            // changed. The row shows a message instead of images and has three cells, the last one
            // empty.
            if (changes.getKey() == SongFieldKey.COVER_ART && newValues[0].equals("ARTWORK_ORDER_CHANGED"))
            {
                return tr(td(fieldDisplayName),
                        td(InfoMessage.MSG_ARTWORK_ORDER_CHANGED.getMsg()),
                        td());
            }
            if (changes.getKey() == SongFieldKey.COVER_ART)
            {
                // The new cover-art value is space-separated: the first token is the image data
                // key and the second is the stored width. For "k1 600" the key is "k1" and the
                // dimension is "600". A value without a space would fail on the [1] access.
                String imageNewDataKey = changes.getNewValue().split(" ")[0];
                String imageNewDimWidth = changes.getNewValue().split(" ")[1];
                // The summary images are set at most once each, so the first matching image seen
                // in the group wins. Only one of the three is filled per call because of the
                // else-if chain.
                if(fs!=null && (fs.getCoverArt()==null || fs.getAlbumArtistImageUrl()==null || fs.getComposerImageUrl()==null))
                {
                    ArtworkMetadataChange aca=(ArtworkMetadataChange)changes;
                    // Compares the picture type code of this artwork with the front-cover code.
                    // The URL is built from the data key by createAlbumUrl.
                    if(fs.getCoverArt()==null && aca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        fs.setCoverArt(createAlbumUrl(imageNewDataKey));
                        fs.setCoverArtDimensions(imageNewDimWidth);
                    }
                    else if(fs.getAlbumArtistImageUrl()==null && aca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                    {
                        fs.setAlbumArtistImageUrl(createAlbumUrl(imageNewDataKey));
                        fs.setAlbumArtistDimensions(imageNewDimWidth);
                    }
                    else if(fs.getComposerImageUrl()==null && aca.getImageType() == PictureTypeLabel.COMPOSER.getType())
                    {
                        fs.setComposerImageUrl(createAlbumUrl(imageNewDataKey));
                        fs.setComposerDimensions(imageNewDimWidth);
                    }
                }
                // The image cell is rendered from the full new value, which includes the data key
                // and dimensions used for the caption.
                return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                        td(HyperlinkMaker.createImageUrlAndFigCaptions(changes.getNewValue())));

            }
            else if (newValues.length == 1)
            {
                // The fingerprint itself is not shown; the cell shows the yes label, meaning a
                // fingerprint was added.
                if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
                {
                    return tr(td(fieldDisplayName),
                            td(TextLabel.YES_BUTTON.getMsg()));
                }
                else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
                {
                    // ID fields become links to the matching MusicBrainz or AcoustID page built
                    // from the ID. Text fields get the escaped plain form instead.
                    return valueAdded(fieldDisplayName,
                                HyperlinkMaker.makeAcoustidHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getNewValue())

                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getNewValue())

                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzReleaseGroupHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzRecordingHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
                {
                    return valueAdded(fieldDisplayName,

                            HyperlinkMaker.makeMusicBrainzTrackHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID
                        )
                {
                    return valueAdded(fieldDisplayName, HyperlinkMaker.makeMusicBrainzWorkHyperlink(changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_DISCOGS_RELEASE_SITE)
                {
                    // Discogs URLs open in a new tab, while the Wikipedia, official and Bandcamp
                    // URLs below use the plain hyperlink. In each case the URL is both the link
                    // target and the visible text.
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_DISCOGS_ARTIST_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_ARTIST_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_RELEASE_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_BANDCAMP_ARTIST_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_BANDCAMP_RELEASE_SITE)
                {
                    return valueAdded(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.CREDITS)
                {
                    // Credits are escaped first, then their newlines are turned into <br>, so line
                    // breaks survive in the HTML while the text itself stays escaped.
                    return valueAdded(fieldDisplayName,span(rawHtml(highlightExtraWhitespace(changes.getNewValue()).replace("\n","<br>"))));
                }
                //Update for group reports
                else if (changes.getKey() == SongFieldKey.ALBUM)
                {
                    // Album, album artist, title, track and artist additions feed the group
                    // summary. The summary thus counts these fields whether they were added,
                    // changed or left unchanged.
                    getSongGroupSummary().addAlbums(changes.getNewValue());
                    return valueAdded(fieldDisplayName,changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.ALBUM_ARTIST)
                {
                    getSongGroupSummary().addAlbumArtists(changes.getNewValue());
                    return valueAdded(fieldDisplayName,changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.TITLE)
                {
                    // Increments the count only; the title text itself is not stored in the
                    // summary.
                    getSongGroupSummary().incTitleCount();
                    return valueAdded(fieldDisplayName,changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.TRACK)
                {
                    getSongGroupSummary().incTrackNoCount();
                    return valueAdded(fieldDisplayName,changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.ARTIST)
                {
                    getSongGroupSummary().incArtistCount();
                    return valueAdded(fieldDisplayName,changes.getNewValue());
                }
                else
                {
                    // Any other single value is HTML-escaped, with runs of spaces highlighted, by
                    // the String overload of valueAdded.
                    return valueAdded(fieldDisplayName,changes.getNewValue());
                }
            }
            else
            {
                // Multiple artist IDs each get their own MusicBrainz link, listed item by item.
                if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
                {
                    return addValuesAddedMultiValueHyperlinkSectionToReport(changes,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(newValues),fieldDisplayName);
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
                {
                    return addValuesAddedMultiValueHyperlinkSectionToReport(changes,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(newValues),fieldDisplayName);
                }
                else if ((changes.getKey() == SongFieldKey.INVOLVED_PEOPLE) && AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3())
                {
                    // Involved-people values are shown as "name (role)" only when the new file's
                    // format supports ID3. For other formats the key falls through to the plain
                    // list in the final branch.
                    return tr(td(fieldDisplayName),
                            td(each(getID3PerformerPairAndConvertToFlacStyle(newValues),(String next)-> li(next))));
                }
                else if (changes.getKey() == SongFieldKey.ALBUM_ARTIST)
                {
                    // The multiple album artists are joined with no separator before being stored.
                    // For example "A" and "B" become "AB".
                    getSongGroupSummary().addAlbumArtists(convertMultiValuesIntoString(newValues));
                    return tr(td(fieldDisplayName),
                         td(each(Arrays.asList(newValues), (String next) -> li(next)))
                    );
                }
                else if (changes.getKey() == SongFieldKey.TITLE)
                {
                    getSongGroupSummary().incTitleCount();
                    return tr(td(fieldDisplayName),
                         td(each(Arrays.asList(newValues), (String next) -> li(next)))
                    );
                }
                else if (changes.getKey() == SongFieldKey.TRACK)
                {
                     getSongGroupSummary().incTrackNoCount();
                    return tr(td(fieldDisplayName),
                            td(each(Arrays.asList(newValues), (String next) -> li(next)))
                    );
                }
                else if (changes.getKey() == SongFieldKey.ARTIST)
                {
                    getSongGroupSummary().incArtistCount();
                    return tr(td(fieldDisplayName),
                           td(each(Arrays.asList(newValues), (String next) -> li(next)))
                    );
                }
                else
                {
                    // Album values with several entries also land here, so a multi-value album
                    // addition does not update the summary's album list.
                    return tr(td(fieldDisplayName),
                            td(each(Arrays.asList(newValues), (String next) -> li(next))));
                }
            }
    }

    /**
     * Escapes the value and marks runs of spaces via highlightExtraWhitespace, then inserts it as
     * raw HTML so the marking span is kept.
     */
    private Tag valueAdded(String fieldDisplayName, String newValue)
    {
        return tr(td(fieldDisplayName),
                     td(rawHtml(highlightExtraWhitespace(newValue))));
    }

    /**
     * Takes a ready-made tag, such as a hyperlink, and places it in the value cell as is.
     */
    private Tag valueAdded(String fieldDisplayName,Tag newValue)
    {
        return tr(td(fieldDisplayName),
                    td(newValue));
    }

    /**
     * Builds a three-cell row showing the original and new values side by side. Both values are
     * split on NUL, so both must be non-null. The single-value form is used only when each side
     * holds exactly one value.
     */
    public Tag valueChanged(MetadataAllChanges mas,MetadataChange changes,String fieldDisplayName) throws IOException
    {

        String[] originalValues = changes.getOrigValue().split("\0");
        String[] newValues = changes.getNewValue().split("\0");
            // Here the order marker is checked on the original value, whereas valueAdded checks
            // the new value. The row has a message and an empty third cell.
            if (changes.getKey() == SongFieldKey.COVER_ART && originalValues[0].equals("ARTWORK_ORDER_CHANGED"))
            {
                return tr(td(fieldDisplayName),
                        td(InfoMessage.MSG_ARTWORK_ORDER_CHANGED.getMsg()),
                        td());
            }
            else if (changes.getKey() == SongFieldKey.COVER_ART)
            {
                // Takes the image data key and width from the new value, so the summary gets the
                // replacement image rather than the old one.
                String imageNewDataKey = changes.getNewValue().split(" ")[0];
                String imageNewDimWidth = changes.getNewValue().split(" ")[1];

                // As in valueAdded, each of the three summary images is set only while still null,
                // and only for the matching picture type.
                if(fs!=null && (fs.getCoverArt()==null || fs.getAlbumArtistImageUrl()==null || fs.getComposerImageUrl()==null))
                {
                    ArtworkMetadataChange aca=(ArtworkMetadataChange)changes;
                    if(fs.getCoverArt()==null && aca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        fs.setCoverArt(createAlbumUrl(imageNewDataKey));
                        fs.setCoverArtDimensions(imageNewDimWidth);

                    }
                    else if(fs.getAlbumArtistImageUrl()==null && aca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                    {
                        fs.setAlbumArtistImageUrl(createAlbumUrl(imageNewDataKey));
                        fs.setAlbumArtistDimensions(imageNewDimWidth);
                    }
                    else if(fs.getComposerImageUrl()==null && aca.getImageType() == PictureTypeLabel.COMPOSER.getType())
                    {
                        fs.setComposerImageUrl(createAlbumUrl(imageNewDataKey));
                        fs.setComposerDimensions(imageNewDimWidth);
                    }
                }
                // Both images are rendered, the original in the middle cell and the new one in the
                // last cell.
                return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                        td(HyperlinkMaker.createImageUrlAndFigCaptions(changes.getOrigValue())),
                            td(HyperlinkMaker.createImageUrlAndFigCaptions(changes.getNewValue())));

            }
            else if (originalValues.length == 1 && newValues.length == 1)
            {
                // If either side has more than one value, control goes to the multi-value branch
                // instead. For example "A" against "A" NUL "B" gives lengths 1 and 2, so the list
                // rendering is used.
                if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
                {
                    // Both cells show the yes label rather than the fingerprint text, so a change
                    // of fingerprint looks the same on both sides.
                    return tr(td(fieldDisplayName),
                            td(TextLabel.YES_BUTTON.getMsg()), td(TextLabel.YES_BUTTON.getMsg())
                    );
                }
                else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
                {
                    // Each ID is linked on both sides with the same link builder, so old and new
                    // targets can be compared directly.
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeAcoustidHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeAcoustidHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzReleaseGroupHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzReleaseGroupHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzRecordingHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzRecordingHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzTrackHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzTrackHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID)
                {
                    return valueChanged(fieldDisplayName, HyperlinkMaker.makeMusicBrainzWorkHyperlink(changes.getOrigValue()),
                            HyperlinkMaker.makeMusicBrainzWorkHyperlink(changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_DISCOGS_RELEASE_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_DISCOGS_ARTIST_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE)
                {
                    return valueChanged(fieldDisplayName,
                             HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue()),
                             HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_ARTIST_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_RELEASE_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_BANDCAMP_ARTIST_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.URL_BANDCAMP_RELEASE_SITE)
                {
                    return valueChanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue()),
                            HyperlinkMaker.makeHyperlink(changes.getNewValue(), changes.getNewValue()));
                }
                else if (changes.getKey() == SongFieldKey.CREDITS)
                {
                    // Both sides of the credits are escaped and then get <br> for each newline,
                    // the same handling that valueAdded and valueUnchanged give credits.
                    return valueChanged(fieldDisplayName, span(rawHtml(highlightExtraWhitespace(changes.getOrigValue()).replace("\n","<br>"))), span(rawHtml(highlightExtraWhitespace(changes.getNewValue()).replace("\n","<br>"))));
                }
                else if (changes.getKey() == SongFieldKey.ALBUM_ARTIST)
                {
                    // Only the new value is recorded in the summary, since that is what the file
                    // will hold after the change.
                    getSongGroupSummary().addAlbumArtists(changes.getNewValue());
                    return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.ALBUM)
                {
                    getSongGroupSummary().addAlbums(changes.getNewValue());
                    return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.TITLE)
                {
                    getSongGroupSummary().incTitleCount();
                    return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.TRACK)
                {
                    getSongGroupSummary().incTrackNoCount();
                    return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
                }
                else if (changes.getKey() == SongFieldKey.ARTIST)
                {
                    getSongGroupSummary().incArtistCount();
                    return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
                }
                else
                {
                    return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
                }
            }
            else
            {
                // In the multi-value case each side is rendered as its own list. The summary still
                // takes the new values.
                if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
                {
                    return addValuesChangedMultiValueHyperlinkSectionToReport(changes,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(originalValues),
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(newValues));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
                {
                    return addValuesChangedMultiValueHyperlinkSectionToReport(changes,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(originalValues),
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(newValues));
                }
                else if ((changes.getKey() == SongFieldKey.INVOLVED_PEOPLE)  && AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3())
                {
                    // Involved people are shown in "name (role)" form on both sides, but only when
                    // the new file's format supports ID3.
                    return tr(td(fieldDisplayName),
                            td(ul(each(getID3PerformerPairAndConvertToFlacStyle(originalValues),(String next)-> li(next)))),
                            td(ul(each(getID3PerformerPairAndConvertToFlacStyle(newValues),(String next)-> li(next))))
                    );
                }
                else if (changes.getKey() == SongFieldKey.ALBUM_ARTIST)
                {
                    // Joined with no separator before storing, as in valueAdded.
                    getSongGroupSummary().addAlbumArtists(convertMultiValuesIntoString(newValues));
                    return valueChangedMultiValueRow(fieldDisplayName,originalValues,newValues);
                }
                else if (changes.getKey() == SongFieldKey.ALBUM)
                {
                    getSongGroupSummary().addAlbums(convertMultiValuesIntoString(newValues));
                    return valueChangedMultiValueRow(fieldDisplayName,originalValues,newValues);
                }
                else if (changes.getKey() == SongFieldKey.TITLE)
                {
                    getSongGroupSummary().incTitleCount();
                    return valueChangedMultiValueRow(fieldDisplayName,originalValues,newValues);
                }
                else if (changes.getKey() == SongFieldKey.TRACK)
                {
                    getSongGroupSummary().incTrackNoCount();
                    return valueChangedMultiValueRow(fieldDisplayName,originalValues,newValues);
                }
                else if (changes.getKey() == SongFieldKey.ARTIST)
                {
                    getSongGroupSummary().incArtistCount();
                    return valueChangedMultiValueRow(fieldDisplayName,originalValues,newValues);
                }
                else
                {
                    // Plain list rendering for all other multi-value fields.
                    return valueChangedMultiValueRow(fieldDisplayName,originalValues,newValues);
                }
            }
    }

    /**
     * Concatenates the values with no delimiter. An empty array gives an empty string.
     */
    private String convertMultiValuesIntoString(String[] values)
    {
        StringBuilder sb=new StringBuilder();
        for(String next:values)
        {
            sb.append(next);
        }
        return sb.toString();
    }

    /**
     * Renders both sides as bullet lists. Unlike the single-column overload further down, the
     * values here are not passed through highlightExtraWhitespace.
     */
    private Tag valueChangedMultiValueRow(String fieldDisplayName,String[] originalValues,String[] newValues)
    {
       return tr(td(fieldDisplayName),
               td(ul(each(Arrays.asList(originalValues), (String next) -> li(next)))),
               td(ul(each(Arrays.asList(newValues), (String next) -> li(next))))
       );
    }
    /**
     * Both values go through highlightExtraWhitespace before being inserted as raw HTML, so null
     * becomes an empty cell and markup in tags is escaped.
     */
    private Tag valueChanged(String fieldDisplayName, String originalValue, String newValue)
    {
        return tr(td(fieldDisplayName),
                td(rawHtml(highlightExtraWhitespace(originalValue))),
                td(rawHtml(highlightExtraWhitespace(newValue))));
    }

    /**
     * Returns an empty string for null, so callers can pass missing values straight to rawHtml.
     */
    private String highlightExtraWhitespace(String value)
    {
        if(value==null)
        {
            return "";
        }
        // Escaping happens first, so only the span added here is real markup. For example "a   b"
        // becomes "a", then a span with class extraWhitespace holding the three spaces, then "b".
        // A single space is left alone.
        value= StringEscapeUtils.escapeHtml4(value).replaceAll("( {2,})","<span class=\"extraWhitespace\">$1</span>");
        return value;
    }
    /**
     * Used for IDs and URLs whose two sides are already hyperlink tags.
     */
    private Tag valueChanged(String fieldDisplayName,Tag originalValue, Tag newValue)
    {
        return tr(td(fieldDisplayName),
                td(originalValue),
                td(newValue));
    }

    /**
     * A public entry for multi-value hyperlink rows. It works out the display name itself, falling
     * back to the key's toString, rather than taking it as a parameter.
     */
    public Tag addValuesChangedMultiValueHyperlinkSectionToReport(MetadataChange changes,
                                                                  List<Tag> origHyperlinks, List<Tag> newHyperlinks)
    {
        String fieldDisplayName = changes.getKey().toString();
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(changes.getKey());
        if (fieldName != null)
        {
            fieldDisplayName = fieldName.getName();
        }

        return tr(
                    td(fieldDisplayName),

                    td(ul(each(origHyperlinks, next->li(next)))),
                    td(ul(each(newHyperlinks, next->li(next)))));
    }

    /**
     * Unlike the changed and unchanged variants, the list items go straight into the cell without
     * a surrounding ul element.
     */
    public Tag addValuesAddedMultiValueHyperlinkSectionToReport(MetadataChange changes,List<Tag> newHyperlinks,String fieldDisplayName)
    {
            return tr(
                    td(fieldDisplayName),
                    td(each(newHyperlinks, next->li(next))));

    }

    /**
     * Builds the main header row: filename and badges, disc/track, album artist, album, artist,
     * title, MusicBrainz release and Discogs release. It returns the row together with the cells
     * that grouping views reuse.
     */
    protected SongHeader songHeader(int count, MetadataAllChanges mas, String newFilename, boolean isModified,
                                    boolean isAmg, boolean isAcoustidAlbum, boolean isAcoustidSongOnly, boolean isRecordingOnly)
    {
        String discogsIdName=null;
        // Only a Discogs URL that starts with the release-page prefix yields a short ID. The text
        // after the prefix becomes the link text, and any other URL leaves the link text null
        // while still linking to the URL.
        if(mas.getDiscogsRelease()!=null && mas.getDiscogsRelease().startsWith("https://www.discogs.com/release/"))
        {
            discogsIdName=mas.getDiscogsRelease().substring("https://www.discogs.com/release/".length());
        }
        // Missing values become empty strings before escaping, so the cell is blank rather than
        // holding the word null.
        ContainerTag albumCell=td(rawHtml(highlightExtraWhitespace(Strings.nullToEmpty(mas.getAlbum()))));
        // Multiple album artists are shown separated by "; " instead of the raw NUL separator.
        ContainerTag albumArtistCell=td(rawHtml(highlightExtraWhitespace(Strings.nullToEmpty(mas.getAlbumArtist()).replace("\0","; "))));
        // The MusicBrainz cell links the release ID to its MusicBrainz release page. Without an ID
        // the cell holds an empty span.
        ContainerTag mbCell=td(iffElse(mas.getMusicBrainzRelease()!=null,
                a(mas.getMusicBrainzRelease()).withHref(("https://musicbrainz.org/release/" + mas.getMusicBrainzRelease())),
                span()));
        ContainerTag discogsCell=td(iffElse(mas.getDiscogsRelease()!=null,
                a(discogsIdName).withHref((mas.getDiscogsRelease())),
                span()));
        // The disc/track cell shows "/" alone when both are missing, and for example "1/5" when
        // both are present.
        ContainerTag row = tr(
         songFilenameCell(count, mas, newFilename, isModified, isAmg, isAcoustidAlbum, isAcoustidSongOnly, isRecordingOnly),
                td(Strings.nullToEmpty(mas.getDiscNo()) + "/" + Strings.nullToEmpty(mas.getTrackNo())),
                albumArtistCell,
                albumCell,
                td(rawHtml(highlightExtraWhitespace(Strings.nullToEmpty(mas.getArtist()).replace("\0", "; ")))),
                td(rawHtml(highlightExtraWhitespace(Strings.nullToEmpty(mas.getTitle())))),
                mbCell,
                discogsCell
                );
        // Keeping direct references to the album, album-artist and release cells lets
        // addSongChangesDetailsForSong hand them to SongReportDetails separately from the full
        // row.
        SongHeader sh=new SongHeader(row,albumArtistCell,albumCell,mbCell,discogsCell);
        return sh;
    }

    /**
     * Shared by all three header variants, so the filename button and badges look the same in
     * each.
     */
    private ContainerTag songFilenameCell(int count, MetadataAllChanges mas, String newFilename, boolean isModified, boolean isAmg, boolean isAcoustidAlbum, boolean isAcoustidSongOnly, boolean isRecordingOnly)
    {
        // The button opens the modal whose id is "song" + count; this must match the id that
        // addSongChangesDetailsForSong gives BSModal.
        return td(
                button(
                        text(newFilename)
                ).withClasses(BSButton.bsButton(), BSButton.buttonLink()).attr(BSData.bsDataTarget(), "#song" + count)
                        .attr(BSData.bsDataToggle(), BSModal.bsModal()).attr("aria-expanded", "true").attr("aria-controls", "song" + count),
                iff(isModified, span(InfoMessage.MSG_UPDATED.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSBadge.bsBadgeSecondary())),
                iff(isAmg, span(TextLabel.CHART_NAIM.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSButton.bsButtonSuccess())),
                iff(!Strings.isNullOrEmpty(mas.getTagFormat()), rawHtml(mas.getTagFormat())),
                iff(!Strings.isNullOrEmpty(mas.getMusicBrainzRelease()), span(TextLabel.CHART_MUSICBRAINZ_RELEASE.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSBadge.bsBadgeSuccess())),
                iff(!Strings.isNullOrEmpty(mas.getDiscogsRelease()), span(TextLabel.CHART_DISCOGS.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSBadge.bsBadgeSuccess())),
                iff(isRecordingOnly, span(TextLabel.CHART_MUSICBRAINZ_SONG.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSBadge.bsBadgeSuccess())),
                iff(isAcoustidSongOnly, span(TextLabel.CHART_ACOUSTID_SONG.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSBadge.bsBadgeSuccess())),
                iff(isAcoustidAlbum, span(TextLabel.CHART_ACOUSTID_ALBUM.getMsg()).withClasses(BSBadge.bsBadge(), BSMargin.marginLeftRight(1), BSBadge.bsBadgeSuccess()))
        );
    }

    /**
     * Header row for the classical view. Values come from getReportedMetadataValue, so they
     * reflect the post-change state of each field.
     */
    private ContainerTag classicalSongHeader(int count, MetadataAllChanges mas, String newFilename, boolean isModified, boolean isAmg, boolean isAcoustidAlbum, boolean isAcoustidSongOnly, boolean isRecordingOnly)
    {
        // The movement cell shows number and total, for example "3/4", or "/" when neither is
        // present.
        ContainerTag row = tr(
                songFilenameCell(count, mas, newFilename, isModified, isAmg, isAcoustidAlbum, isAcoustidSongOnly, isRecordingOnly),
                //Movement no cell
                td(Strings.nullToEmpty(getReportedMetadataValue(mas,SongFieldKey.MOVEMENT_NO))+"/"+Strings.nullToEmpty(getReportedMetadataValue(mas,SongFieldKey.MOVEMENT_TOTAL))),
                reportedMetadataCell(mas,SongFieldKey.IS_CLASSICAL),
                reportedMetadataCell(mas,SongFieldKey.MOVEMENT),
                reportedMetadataCell(mas,SongFieldKey.WORK),
                reportedMetadataCell(mas,SongFieldKey.COMPOSER),
                reportedMetadataCell(mas,SongFieldKey.CONDUCTOR),
                reportedMetadataCell(mas,SongFieldKey.ORCHESTRA)
        );
        return row;
    }

    /**
     * Header row for the release view, built the same way from the post-change values.
     */
    private ContainerTag releaseSongHeader(int count, MetadataAllChanges mas, String newFilename, boolean isModified, boolean isAmg, boolean isAcoustidAlbum, boolean isAcoustidSongOnly, boolean isRecordingOnly)
    {
        ContainerTag row = tr(
                songFilenameCell(count, mas, newFilename, isModified, isAmg, isAcoustidAlbum, isAcoustidSongOnly, isRecordingOnly),
                reportedMetadataCell(mas,SongFieldKey.MUSICBRAINZ_RELEASE_TYPE),
                reportedMetadataCell(mas,SongFieldKey.ALBUM_YEAR),
                reportedMetadataCell(mas,SongFieldKey.ORIGINAL_ALBUM_YEAR),
                reportedMetadataCell(mas,SongFieldKey.RECORD_LABEL),
                reportedMetadataCell(mas,SongFieldKey.CATALOG_NO),
                reportedMetadataCell(mas,SongFieldKey.BARCODE),
                reportedMetadataCell(mas,SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY)
        );

        return row;
    }

    /**
     * Multiple values are joined with ";;;" here, unlike the "; " used in songHeader.
     */
    private ContainerTag reportedMetadataCell(MetadataAllChanges mas, SongFieldKey key)
    {
        return td(rawHtml(highlightExtraWhitespace(Strings.nullToEmpty(getReportedMetadataValue(mas,key)).replace("\0",";;;"))));
    }

    /**
     * Finds the value a field has once the changes are applied. A deleted field counts as empty
     * even if another list also names it; otherwise the first match in the modified, added and
     * then unchanged lists gives the new value. A key in none of the lists returns an empty
     * string.
     */
    private String getReportedMetadataValue(MetadataAllChanges mas, SongFieldKey key)
    {
        // Checked first so that a deletion overrides any other entry for the same key.
        for(MetadataChange change:mas.getDeletedList())
        {
            if(change.getKey()==key)
            {
                return "";
            }
        }

        for(MetadataChange change:mas.getModifyList())
        {
            if(change.getKey()==key)
            {
                return change.getNewValue();
            }
        }

        for(MetadataChange change:mas.getAddList())
        {
            if(change.getKey()==key)
            {
                return change.getNewValue();
            }
        }

        // For an unchanged field the new value equals the original, so reading getNewValue is
        // consistent with the other lists.
        for(MetadataChange change:mas.getNochangeList())
        {
            if(change.getKey()==key)
            {
                return change.getNewValue();
            }
        }
        return "";
    }

    /**
     * Build field containing view links
     *
     * @param songAllChanges
     */
    private List<Tag> addViewLinks(MetadataAllChanges songAllChanges)
    {
        // Gathers the MusicBrainz recording and track IDs and the AcoustID from the change lists,
        // then turns them into at most two heading links.
        List<Tag> views = new ArrayList<Tag>();

        String recordingId = null;
        String trackId = null;
        String acoustId = null;

        // The unchanged, added and modified lists are scanned in that order, so a value from a
        // later list overwrites an earlier one, and the modified value wins. Deleted IDs are never
        // used.
        for (MetadataChange changes : songAllChanges.getNochangeList())
        {
            if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
            {
                recordingId = changes.getNewValue();
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
            {
                trackId = changes.getNewValue();
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
            {
                acoustId = changes.getNewValue();
            }
        }
        for (MetadataChange changes : songAllChanges.getAddList())
        {
            if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
            {
                recordingId = changes.getNewValue();
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
            {
                trackId = changes.getNewValue();
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
            {
                acoustId = changes.getNewValue();
            }
        }
        for (MetadataChange changes : songAllChanges.getModifyList())
        {
            if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
            {
                recordingId = changes.getNewValue();
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
            {
                trackId = changes.getNewValue();
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
            {
                acoustId = changes.getNewValue();
            }
        }

        //There may not be a mbid
        if (!Strings.isNullOrEmpty(trackId))
        {
            // The release-track link is preferred. The recording link is used only when there is
            // no track ID.
            views.add( h5(HyperlinkMaker.makeMusicBrainzTrackHyperlink(trackId,InfoMessage.MSG_VIEW_SONG_IN_MUSICBRAINZ.getMsg())));
        }
        else if (!Strings.isNullOrEmpty(recordingId))
        {
            views.add( h5(HyperlinkMaker.makeMusicBrainzRecordingHyperlink(recordingId,InfoMessage.MSG_VIEW_SONG_IN_MUSICBRAINZ.getMsg())));
        }
        // The AcoustID link is independent of the MusicBrainz links, so both may appear.
        if (!Strings.isNullOrEmpty(acoustId))
        {
            views.add(h5(HyperlinkMaker.makeAcoustidHyperlink(acoustId,InfoMessage.MSG_VIEW_SONG_IN_ACOUSTID.getMsg())));
        }
        return views;
    }

    private String createAlbumUrl(String dataKey)
    {
        // The extension is always lower-case jpg, whatever the image format. For key "k1" the URL
        // is "../images/k1.jpg", relative to the report page.
        String url="../images/" +dataKey +"."+ "JPG".toLowerCase();
        return url;
    }

    /**
     * Builds a two-cell row from the original value of a field the run did not change, and updates
     * the group summary the same way the changed and added builders do.
     */
    public Tag valueUnchanged(MetadataAllChanges mas, MetadataChange changes, String fieldDisplayName) throws IOException
    {

        // Splitting on NUL decides between the single-value and the list rendering below.
        String[] originalValues = changes.getOrigValue().split("\0");
            if (changes.getKey() == SongFieldKey.COVER_ART)
            {
                // Uses the original value's data key and width, the same space-separated layout as
                // in valueAdded.
                String imageOldDataKey = changes.getOrigValue().split(" ")[0];
                String imageOldDimWidth = changes.getOrigValue().split(" ")[1];
                // Fills each summary image only while it is still null and only for the matching
                // picture type, so an unchanged cover can supply the group image when no song
                // changed its cover.
                if(fs!=null && (fs.getCoverArt()==null || fs.getAlbumArtistImageUrl()==null || fs.getComposerImageUrl()==null))
                {
                    ArtworkMetadataChange aca=(ArtworkMetadataChange)changes;
                    if(fs.getCoverArt()==null && aca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        fs.setCoverArt(createAlbumUrl(imageOldDataKey));
                        fs.setCoverArtDimensions(imageOldDimWidth);
                    }
                    else if(fs.getAlbumArtistImageUrl()==null && aca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                    {
                        fs.setAlbumArtistImageUrl(createAlbumUrl(imageOldDataKey));
                        fs.setAlbumArtistDimensions(imageOldDimWidth);
                    }
                    else if(fs.getComposerImageUrl()==null && aca.getImageType() == PictureTypeLabel.COMPOSER.getType())
                    {
                        fs.setComposerImageUrl(createAlbumUrl(imageOldDataKey));
                        fs.setComposerDimensions(imageOldDimWidth);
                    }
                }
                // Shows only the existing image, labelled with its picture type.
                return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                        td(HyperlinkMaker.createImageUrlAndFigCaptions(changes.getOrigValue())));
            }
            else if (originalValues.length == 1)
            {
                if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
                {
                    // As elsewhere, the fingerprint value is hidden and replaced by the yes label.
                    return tr(td(fieldDisplayName),
                            td(TextLabel.YES_BUTTON.getMsg()));
                }
                else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeAcoustidHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzReleaseHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzReleaseGroupHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzRecordingHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeMusicBrainzTrackHyperlink(changes.getOrigValue()));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID ||
                        changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID
                        )
                {
                    return valueUnchanged(fieldDisplayName, HyperlinkMaker.makeMusicBrainzWorkHyperlink(changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_DISCOGS_RELEASE_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_DISCOGS_ARTIST_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_ARTIST_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_RELEASE_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_BANDCAMP_ARTIST_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.URL_BANDCAMP_RELEASE_SITE)
                {
                    return valueUnchanged(fieldDisplayName,
                            HyperlinkMaker.makeHyperlink(changes.getOrigValue(), changes.getOrigValue())
                    );
                }
                else if (changes.getKey() == SongFieldKey.CREDITS)
                {
                    return valueUnchanged(fieldDisplayName,span(rawHtml(highlightExtraWhitespace(changes.getOrigValue()).replace("\n","<br>"))));
                }
                else if (changes.getKey() == SongFieldKey.ALBUM_ARTIST)
                {
                    // Unchanged album artist, album, title, track and artist values feed the
                    // summary too, so the summary reflects every song in the group, not only
                    // changed ones.
                    getSongGroupSummary().addAlbumArtists(changes.getOrigValue());
                    return valueUnchanged(fieldDisplayName, changes.getOrigValue());
                }
                else if (changes.getKey() == SongFieldKey.ALBUM)
                {
                    getSongGroupSummary().addAlbums(changes.getOrigValue());
                    return valueUnchanged(fieldDisplayName, changes.getOrigValue());
                }
                else if (changes.getKey() == SongFieldKey.TITLE)
                {
                    getSongGroupSummary().incTitleCount();
                    return valueUnchanged(fieldDisplayName, changes.getOrigValue());
                }
                else if (changes.getKey() == SongFieldKey.TRACK)
                {
                    getSongGroupSummary().incTrackNoCount();
                    return valueUnchanged(fieldDisplayName, changes.getOrigValue());
                }
                else if (changes.getKey() == SongFieldKey.ARTIST)
                {
                    getSongGroupSummary().incArtistCount();
                    return valueUnchanged(fieldDisplayName, changes.getOrigValue());
                }
                else
                {
                    return valueUnchanged(fieldDisplayName, changes.getOrigValue());
                }
            }
            else
            {
                // Multi-value IDs become a list of links; other multi-value fields become an
                // escaped list.
                if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
                {
                    return addValuesUnchangedMultiValueHyperlinkSectionToReport(changes,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(originalValues));
                }
                else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
                {
                    return addValuesUnchangedMultiValueHyperlinkSectionToReport(changes,
                            HyperlinkMaker.makeMusicBrainzArtistHyperlinks(originalValues));
                }
                else if ((changes.getKey() == SongFieldKey.INVOLVED_PEOPLE) && AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3())
                {
                    // The ID3 "name (role)" conversion applies only when the file's format
                    // supports ID3.
                    return tr(td(fieldDisplayName),
                            td(ul(each(getID3PerformerPairAndConvertToFlacStyle(originalValues),(String next)-> li(next))))
                    );
                }
                else if (changes.getKey() == SongFieldKey.ALBUM_ARTIST)
                {
                    // Stored without a separator between values, as in the other builders.
                    getSongGroupSummary().addAlbumArtists(convertMultiValuesIntoString(originalValues));
                    return valueChangedMultiValueRow(fieldDisplayName, originalValues);
                }
                else if (changes.getKey() == SongFieldKey.ALBUM)
                {
                    getSongGroupSummary().addAlbums(convertMultiValuesIntoString(originalValues));
                    return valueChangedMultiValueRow(fieldDisplayName, originalValues);
                }
                else if (changes.getKey() == SongFieldKey.TITLE)
                {
                     getSongGroupSummary().incTitleCount();
                    return valueChangedMultiValueRow(fieldDisplayName, originalValues);
                }
                else if (changes.getKey() == SongFieldKey.TRACK)
                {
                    getSongGroupSummary().incTrackNoCount();
                    return valueChangedMultiValueRow(fieldDisplayName, originalValues);
                }
                else if (changes.getKey() == SongFieldKey.ARTIST)
                {
                    getSongGroupSummary().incArtistCount();
                    return valueChangedMultiValueRow(fieldDisplayName, originalValues);
                }
                else
                {
                    return valueChangedMultiValueRow(fieldDisplayName, originalValues);
                }
            }
    }

    /**
     * Single-column list used for unchanged multi-value fields. Each value is escaped and gets its
     * runs of spaces highlighted.
     */
    private Tag valueChangedMultiValueRow(String fieldDisplayName,String[] originalValues)
    {
            return tr(td(fieldDisplayName),
                    td(ul(each(Arrays.asList(originalValues), (String next) -> li(rawHtml(highlightExtraWhitespace(next)))))));
    }

    /**
     * Places a ready-made tag, such as an ID link, in the value cell.
     */
    private Tag valueUnchanged(String fieldDisplayName,Tag originalValue)
    {
        return tr(td(fieldDisplayName),
                td(originalValue));
    }

    /**
     * Escapes the value and highlights runs of spaces before inserting it as raw HTML. A null
     * value gives an empty cell.
     */
    private Tag valueUnchanged(String fieldDisplayName,String originalValue)
    {
        return tr(td(fieldDisplayName),
                td(rawHtml(highlightExtraWhitespace(originalValue))));
    }

    /**
     * Like addValuesChangedMultiValueHyperlinkSectionToReport but with one value column, and it
     * works out its own display name.
     */
    public Tag addValuesUnchangedMultiValueHyperlinkSectionToReport(MetadataChange changes,
                                                                  List<Tag> origHyperlinks)
    {

        // Falls back to the key's toString when no SongFieldName is mapped, the same rule as
        // getFieldDisplayName.
        String fieldDisplayName = changes.getKey().toString();
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(changes.getKey());
        if (fieldName != null)
        {
            fieldDisplayName = fieldName.getName();
        }

        return tr(td(fieldDisplayName),
                        td(ul(each(origHyperlinks, next->li(next))))
       );
    }

}
