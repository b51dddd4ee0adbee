/*
 * Turns one song's MetadataAllChanges into j2html markup for a collapsible report card. The card
 * has a header button with source badges and a body holding a rename notice, audio players, lookup
 * links and up to four tables: modified, added, deleted and unchanged fields.
 * addSongChangesDetailsForSong drives the flow through songHeader, addViewLinks and the four
 * add*Table methods. Those methods pass each change to valueChanged, valueAdded, valueDeleted or
 * valueUnchanged, which split multi-values on the NUL character, turn id and URL fields into
 * hyperlinks and show cover art as images. When a SongGroupSummary is supplied, cover-art rows
 * also write the first front cover, album artist and composer image URLs into it, so one shared
 * summary fills up as the songs of a group are processed.
 */
package com.bravaza.songkong.reports.utils;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.db.SongFieldKeySongFieldName;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.reports.fixsongsreport.ArtworkMetadataChange;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.reports.fixsongsreport.MetadataChange;
import com.bravaza.songkong.reports.groupings.SongReportDetails;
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
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.reports.utils.HyperlinkMaker.*;
import static com.bravaza.songkong.util.BootStrapStyle.*;
import static com.bravaza.songkong.util.CssStyle.*;
import static j2html.TagCreator.*;

/**
 * Builds the html details of the metadata changes (modified, added, deleted and unchanged fields) for a single song
 */
public class SongChangeDetails
{
    /**
     * Inline CSS put on most rows so every cell lines up at the top when a neighbouring cell holds
     * a multi-line list or an image.
     */
    public static final String VERTICAL_TEXT_ALIGN = "vertical-align: top;";

    /**
     * If available should use to extract the value of a cover art when writing to report files
     */
    private SongGroupSummary fs;

    /**
     * Leaves fs null, so the row builders skip the block that records cover-art URLs into a group
     * summary.
     */
    public SongChangeDetails()
    {
    }

    public SongChangeDetails(SongGroupSummary fs)
    {
        // The summary is shared and changed in place: valueAdded, valueChanged and valueUnchanged
        // fill its cover art, album artist and composer slots while they are still null.
        this.fs = fs;
    }

    /**
     * Add a Table of the metadata attributes that are going to be writtion
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addModifyTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        // The size check counts COMMENT entries too, so a list holding only comments still
        // produces a table with just its header row.
        if(mas.getModifyList().size() > 0)
        {
            // Three columns: field name, original value, new value. valueChanged builds rows with
            // one cell per column.
            ContainerTag modifyListTable = table(thead(tr(th(TextLabel.REPORT_UPDATED.getMsg()), th(TextLabel.REPORT_ORIGINAL_VALUE.getMsg()), th(TextLabel.REPORT_NEW_VALUE.getMsg()))).withClass(BS_THEAD_DARK))
                    .withClass(BS_TABLE);
            // Sorts the list owned by mas in place, using MetadataChange's natural ordering, so
            // anyone reading getModifyList afterwards sees this order.
            Collections.sort(mas.getModifyList());
            for(MetadataChange change : mas.getModifyList())
            {
                String fieldDisplayName;
                    fieldDisplayName = getFieldDisplayName(change);

                //Comments are not listed in the report
                if (change.getKey() == SongFieldKey.COMMENT)
                {
                    continue;
                }

                // FIELD_EDITED marks the row as a change. The added and deleted tables use
                // FIELD_ADDED and FIELD_DELETED, and unchanged rows get no such class.
                modifyListTable.with(valueChanged(mas,change, fieldDisplayName).withClass(FIELD_EDITED));
            }
            // The table lands after the rename heading, audio players and view links, because
            // addSongChangesDetailsForSong calls this only after adding those.
            songBody.with(modifyListTable);
        }
    }

    /**
     * Add table of the attributes are going to be newly added to song
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addNewTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        // Same pattern as the modified table, but with two columns because an added field has no
        // original value.
        if(mas.getAddList().size() > 0)
        {
            ContainerTag addListTable = table(thead(tr(th(TextLabel.REPORT_NEW.getMsg()), th(TextLabel.REPORT_NEW_VALUE.getMsg()))).withClass(BS_THEAD_DARK))
                    .withClass(BS_TABLE);
            // In-place sort of the add list. addViewLinks has already read this list before the
            // sort, so it saw the unsorted order.
            Collections.sort(mas.getAddList());
            for(MetadataChange change : mas.getAddList())
            {
                String fieldDisplayName = getFieldDisplayName(change);

                //Comments are not listed in the report
                if (change.getKey() == SongFieldKey.COMMENT)
                {
                    continue;
                }

                // valueAdded gets mas as well as the change because its PERFORMER branch needs the
                // song's new filename to look up the audio format.
                addListTable.with(valueAdded(mas,change, fieldDisplayName).withClass(FIELD_ADDED));
            }
            songBody.with(addListTable);
        }
    }

    /**
     * Add Table of metadata attributes that are going to be deleted
     *
     * @param mas
     * @param songBody
     * @throws IOException
     */
    private void addDeleteTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        // Deleted rows only carry the value being removed, so valueDeleted needs neither mas nor a
        // new value.
        if(mas.getDeletedList().size() > 0)
        {
            ContainerTag deleteListTable = table(thead(tr(th(TextLabel.REPORT_DELETED.getMsg()), th(TextLabel.REPORT_ORIGINAL_VALUE.getMsg()))).withClass(BS_THEAD_DARK))
                    .withClass(BS_TABLE);
            Collections.sort(mas.getDeletedList());
            for(MetadataChange change : mas.getDeletedList())
            {
                String fieldDisplayName = getFieldDisplayName(change);

                //Comments are not listed in the report
                if (change.getKey() == SongFieldKey.COMMENT)
                {
                    continue;
                }

                deleteListTable.with(valueDeleted(change, fieldDisplayName).withClass(FIELD_DELETED));
            }
            songBody.with(deleteListTable);
        }
    }

    /**
     * Lists fields whose value stays the same. It mirrors the other tables, but its rows get no
     * highlight class and its second header reuses the new-value label, since old and new are
     * equal.
     */
    private void addNoChangeTable(MetadataAllChanges mas, ContainerTag songBody) throws IOException
    {
        if(mas.getNochangeList().size() > 0)
        {
            ContainerTag nochangeListTable = table(thead(tr(th(TextLabel.REPORT_UNCHANGED.getMsg()), th(TextLabel.REPORT_NEW_VALUE.getMsg()))).withClass(BS_THEAD_DARK))
                    .withClass(BS_TABLE);
            Collections.sort(mas.getNochangeList());
            for(MetadataChange change : mas.getNochangeList())
            {
                String fieldDisplayName = getFieldDisplayName(change);

                //Comments are not listed in the report
                if (change.getKey() == SongFieldKey.COMMENT)
                {
                    continue;
                }

                // valueUnchanged reads the original value, which for these entries is also the
                // value the song keeps.
                nochangeListTable.with(valueUnchanged(mas,change, fieldDisplayName));
            }
            songBody.with(nochangeListTable);
        }
    }

    /**
     * DoWork add a the details of this song to an accordion
     *
     * @return
     */
    protected SongReportDetails addSongChangesDetailsForSong(int recNo, MetadataAllChanges mas, Set<Integer> acoustidOnlyRecNos, Set<Integer> amgRecNos, boolean isModified) throws IOException
    {
        // Any Exception or OutOfMemoryError raised while building is logged at SEVERE and the
        // method then returns null, so callers must handle a null result for a song whose details
        // could not be built.
        try
        {
            // songData is the collapsible wrapper. songBody is the card body inside it that
            // receives all the content.
            ContainerTag songData = div();

            ContainerTag songBody = div();

            //If file is going to be renamed show the original name
            if(!mas.getFilename().getNewValue().equals(mas.getFilename().getOrigValue()))
            {
                // Shown only when the new and original filenames differ. The h5 carries
                // FIELD_EDITED so the notice is styled like a modified field.
                songBody.with(h5(InfoMessage.MSG_RENAMED_FROM.getMsg(mas.getFilename().getOrigValue())).withClass(FIELD_EDITED));
            }

            //Check which sources the song was matched from
            boolean isAmgRelease      = amgRecNos.contains(recNo);
            // Whether recNo is in the two caller-supplied sets decides the AMG and AcoustID-only
            // badges. The MusicBrainz, Discogs and MusicBrainz-song-only flags come from mas
            // itself, the last one feeding songHeader's isRecordingOnly.
            boolean isAcoustidSongOnly = acoustidOnlyRecNos.contains(recNo);
            // The header text is the new filename without its directory. For /music/a/01.mp3,
            // lastIndexOf finds the last separator and +1 yields 01.mp3. With no separator,
            // lastIndexOf is -1 and +1 gives 0, so the whole value is kept. Only the platform's
            // File.separatorChar is searched for.
            ContainerTag songHeader = songHeader(recNo,mas.getFilename().getNewValue().substring(mas.getFilename().getNewValue().lastIndexOf(File.separatorChar)+1) ,isModified,isAmgRelease,mas.isMusicBrainzRelease(),mas.isDiscogsRelease(),isAcoustidSongOnly,mas.isMusicBrainzSongOnly());

            //Link to song locally
            Tag audio = HyperlinkMaker.addAudioPlayerLocal(mas.getFilename().getNewValue());
            // A null result means no local player is added. The remote player below is handled the
            // same way, so a song can show none, one or both players.
            if(audio != null)
            {
                songBody.with(audio);
            }

            //Link to remote version of song
            audio = HyperlinkMaker.addAudioPlayerRemote(mas.getFilename().getNewValue());
            if(audio != null)
            {
                songBody.with(audio);
            }

            //Link to acoustid or musicbrainz
            for(Tag view:addViewLinks(mas))
            {
                // Adds zero, one or two h5 links, in the order addViewLinks built them.
                songBody.with(view);
            }

            // These ids tie the body to its header. songHeader sets id heading+count and its
            // button targets #collapse+count, so the recNo used here must match the count passed
            // to songHeader above for the toggle to work.
            songData.withId("collapse" + recNo);
            songData.withClasses("collapse");
            songData.attr("aria-labelledby", "heading" + recNo);

            // songBody is attached before the tables are added. j2html keeps the child object
            // itself rather than a rendered copy, so rows appended afterwards still appear inside
            // songData.
            songData.with(songBody);

            //Differences are shown in a table within the body element
            addModifyTable(mas, songBody);
            // Fixes the table order on the page: modified, added, deleted, then unchanged. Each
            // method adds nothing when its list is empty.
            addNewTable(mas,songBody);
            addDeleteTable(mas,songBody);
            addNoChangeTable(mas,songBody);
            // BS_CARD_BODY styles songBody as the card body, matching the BS_CARD_HEADER class
            // that songHeader puts on the header.
            songBody.withClass(BS_CARD_BODY);

            // The full path and the parent directory for SongReportDetails both come from the new
            // filename. File.getParent returns null when the path has no directory part.
            File newFilename = new File(mas.getFilename().getNewValue());
            SongReportDetails fsg = new SongReportDetails(newFilename.getPath(), newFilename.getParent(), songHeader);

            // songData, not songBody, is stored, so the collapse wrapper and its ids go along with
            // the content.
            fsg.setBody(songData);
            return fsg;
        }
        catch(Exception ex)
        {
            // Logs the exception itself so the stack trace is kept. Control then falls through to
            // return null.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
        catch(OutOfMemoryError ome)
        {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // logged here instead of propagating.
            MainWindow.logger.log(Level.SEVERE,ome.getMessage(),ome);
        }
        return null;
    }


    /**
     * Get Field Display Name
     *
     * @param changes
     * @return
     */
    private String getFieldDisplayName(MetadataChange changes)
    {
        // Starts from the key's toString as a fallback, used when no SongFieldName is mapped for
        // the key. A mapped name replaces it.
        String fieldDisplayName = changes.getKey().toString();
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(changes.getKey());
        if (fieldName != null)
        {
            fieldDisplayName = fieldName.getName();
        }
        return fieldDisplayName;
    }

    /**
     * Extract pairs (performer,instrument) and convert from ID3 difference way of storing into style used by FLAC
     *
     * @param values
     * @return
     */
    private List<String> getID3PerfomerPairAndConvertToFlacStyle(String[] values)
    {
        List<String> pairs = new ArrayList<String>();
        // performer is declared outside the loop, so with an odd count the last instrument pairs
        // with the previous performer. [guitar, Ann, vocals] gives Ann (guitar) and Ann (vocals),
        // and a lone [guitar] gives " (guitar)" with an empty performer.
        String performer = "";
        String instrument = "";
        // Values alternate instrument then performer. Each step reads an instrument at i and, if
        // another element follows, a performer at i+1, then skips past it. Example: [guitar, Ann,
        // drums, Bob] gives Ann (guitar) and Bob (drums).
        for(int i = 0; i< values.length; i++)
        {
            StringBuilder sb = new StringBuilder();
            instrument = values[i];
            sb.append(values[i]);
            if(i+1 < values.length)
            {
                performer = values[i+1];
                i++;
            }
            // Each pair is written as the performer followed by the instrument in brackets.
            pairs.add(String.format("%s (%s)", performer, instrument));
        }
        return pairs;
    }


    /**
     * Deleted field, just show what is going to be deleted
     *
     * @param changes
     * @param fieldDisplayName
     */
    public Tag valueDeleted(MetadataChange changes, String fieldDisplayName) throws IOException
    {
        // COVER_ART values hold a data key, a space, then dimension text. Elements [0] and [1] are
        // read, so a value without a space throws ArrayIndexOutOfBoundsException, and the change
        // must be an ArtworkMetadataChange for the cast below.
        if (changes.getKey() == SongFieldKey.COVER_ART)
        {
            String imageOldDataKey = changes.getOrigValue().split(" ")[0];
            String imageOldDim = changes.getOrigValue().split(" ")[1];
            // The label cell adds the picture type description and uses text-top alignment, while
            // the row as a whole uses VERTICAL_TEXT_ALIGN.
            return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                    td(createImageUrl(imageOldDataKey, imageOldDim))).withStyle(VERTICAL_TEXT_ALIGN);
        }
        else if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
        {
            // Fingerprints get an empty value cell, so the row only names the field.
            return tr(td(fieldDisplayName),
                    td()).withStyle(VERTICAL_TEXT_ALIGN);
        }
        else
        {
            // Multi-values are joined with the NUL character, and splitting gives one list item
            // per value. A single value still becomes one item, and String.split drops trailing
            // empty parts, so a\0b\0 yields just a and b.
            String[] originalValues = changes.getOrigValue().split("\0");
            return tr(td(fieldDisplayName),
                    td(each(Arrays.asList(originalValues), next -> li(next)))).withStyle(VERTICAL_TEXT_ALIGN);
        }
    }

    /**
     * New metadata value just show new value
     *
     * @param changes
     * @param fieldDisplayName
     */
    public Tag valueAdded(MetadataAllChanges mas, MetadataChange changes, String fieldDisplayName) throws IOException
    {
        // Splits on NUL up front, and the element count picks the single-value or multi-value
        // branch below. An empty value splits to one empty element, so it takes the single-value
        // path.
        String[] newValues = changes.getNewValue().split("\0");

        //Display visual change
        if (changes.getKey() == SongFieldKey.COVER_ART && newValues[0].equals("ARTWORK_ORDER_CHANGED"))
        {
            // A COVER_ART change whose first new value equals the ARTWORK_ORDER_CHANGED marker is
            // shown as a message instead of images, followed by an empty third cell.
            return tr(td(fieldDisplayName),
                    td(InfoMessage.MSG_ARTWORK_ORDER_CHANGED.getMsg()),
                    td());

        }
        else if (changes.getKey() == SongFieldKey.COVER_ART)
        {
            // Splits on a space, not NUL, because the cover-art value is a data key followed by
            // dimensions.
            String imageNewDataKey = changes.getNewValue().split(" ")[0];
            String imageNewDim = changes.getNewValue().split(" ")[1];

            //Store this so can be used by the group accordion
            if(fs!=null)
            {
                // Entered only while at least one of the three summary slots is empty. Once all
                // are filled, later cover-art rows leave fs untouched.
                if (fs.getCoverArt() == null || fs.getAlbumArtist() == null || fs.getComposer() == null)
                {
                    // The else-if chain fills at most one slot per change, and only a slot that is
                    // still null, so the first matching image seen across the group's songs wins.
                    ArtworkMetadataChange aca = (ArtworkMetadataChange) changes;
                    if (fs.getCoverArt() == null && aca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        // Stores a relative image URL from createAlbumUrl together with the
                        // dimension text.
                        fs.setCoverArt(createAlbumUrl(imageNewDataKey));
                        fs.setCoverArtDimensions(imageNewDim);
                    }
                    else if (fs.getAlbumArtist() == null && aca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                    {
                        fs.setAlbumArtist(createAlbumUrl(imageNewDataKey));
                        fs.setAlbumArtistDimensions(imageNewDim);
                    }
                    else if (fs.getComposer() == null && aca.getImageType() == PictureTypeLabel.COMPOSER.getType())
                    {
                        fs.setComposer(createAlbumUrl(imageNewDataKey));
                        fs.setComposerDimensions(imageNewDim);
                    }
                }
            }
            // Shows the new image through createImageUrl with its dimensions, next to the label
            // carrying the picture type.
            return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                    td(createImageUrl(imageNewDataKey, imageNewDim))).withStyle(VERTICAL_TEXT_ALIGN);
        }
        else if (newValues.length == 1)
        {
            // Single-valued fields: id and site URL fields become hyperlinks, and everything else
            // is shown as plain text.
            if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
            {
                // A fingerprint is shown as the yes label rather than its content.
                return tr(td(fieldDisplayName),td(TextLabel.YES_BUTTON.getMsg()));
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
            {
                // The private valueAdded overloads below only wrap the name and one value, text or
                // tag, into a two-cell top-aligned row.
                return valueAdded(fieldDisplayName, makeAcoustidHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
            {
                return valueAdded(fieldDisplayName, makeMusicBrainzArtistHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
            {
                // Release-artist ids use the same MusicBrainz artist link as artist ids.
                return valueAdded(fieldDisplayName, makeMusicBrainzArtistHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_ID)
            {
                return valueAdded(fieldDisplayName, makeMusicBrainzReleaseHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID)
            {
                // Original release ids use the release link, the same as release ids.
                return valueAdded(fieldDisplayName, makeMusicBrainzReleaseHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID)
            {
                return valueAdded(fieldDisplayName, makeMusicBrainzReleaseGroupHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
            {
                return valueAdded(fieldDisplayName, makeMusicBrainzRecordingHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
            {
                return valueAdded(fieldDisplayName, makeMusicBrainzTrackHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID)
            {
                // All eight work-related id keys share the MusicBrainz work link.
                return valueAdded(fieldDisplayName, makeMusicBrainzWorkHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_DISCOGS_RELEASE_SITE)
            {
                // Discogs URLs open in a new tab. The Wikipedia and official-site URLs below use
                // makeHyperlink instead, and all of them use the URL itself as the link text.
                return valueAdded(fieldDisplayName, makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_DISCOGS_ARTIST_SITE)
            {
                return valueAdded(fieldDisplayName, makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE)
            {
                return valueAdded(fieldDisplayName, makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE)
            {
                return valueAdded(fieldDisplayName, makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_ARTIST_SITE)
            {
                return valueAdded(fieldDisplayName, makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_RELEASE_SITE)
            {
                return valueAdded(fieldDisplayName, makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else
            {
                // Any other single value is shown as plain text.
                return valueAdded(fieldDisplayName, changes.getNewValue());
            }
        }
        else
        {
            // Multi-valued fields: only artist and release-artist ids become lists of hyperlinks.
            // Other fields become plain list items.
            if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
            {
                return addValuesAddedMultiValueHyperlinkSectionToReport(changes, makeMusicBrainzArtistHyperlinks(newValues), fieldDisplayName);
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
            {
                return addValuesAddedMultiValueHyperlinkSectionToReport(changes, makeMusicBrainzArtistHyperlinks(newValues), fieldDisplayName);
            }

            //Has ID3 performer pair that can be combined into style used by flac and vorbis
            else if (changes.getKey() == SongFieldKey.PERFORMER && AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3())
            {
                // Taken when AudioFormat, looked up from the new filename, reports ID3 support.
                // The flat instrument/performer list is then shown as performer (instrument)
                // items.
                return tr(td(fieldDisplayName),
                        td(each(getID3PerfomerPairAndConvertToFlacStyle(newValues), next -> li(next)))).withStyle("vertical-align: top;");
            }

            //Standard multivalue - output as bullets
            else
            {
                // Each NUL-separated value becomes one li, in stored order.
                return tr(td(fieldDisplayName),
                        td(each(Arrays.asList(newValues),next -> li(next)))).withStyle("vertical-align: top;");
            }
        }
    }

    /**
     * Two-cell row for a single added value given as plain text.
     */
    private Tag valueAdded(String fieldDisplayName, String newValue)
    {
        return tr(td(fieldDisplayName), td(newValue)).withStyle("vertical-align: top;");
    }

    /**
     * Same row shape, but the value is a prebuilt tag such as a hyperlink.
     */
    private Tag valueAdded(String fieldDisplayName, Tag newValue)
    {
        return tr(td(fieldDisplayName), td(newValue)).withStyle("vertical-align: top;");
    }

    /**
     * Changed metadata value, show original and new value
     *
     * @param mas
     * @param changes
     * @param fieldDisplayName
     */
    public Tag valueChanged(MetadataAllChanges mas,MetadataChange changes, String fieldDisplayName) throws IOException
    {
        // Both sides are split on NUL. The single-value branch runs only when both have exactly
        // one element, so a change from one value to several, or back, is shown as two lists.
        String[] originalValues = changes.getOrigValue().split("\0");
        String[] newValues = changes.getNewValue().split("\0");

        //Display visual change
        if (changes.getKey() == SongFieldKey.COVER_ART && originalValues[0].equals("ARTWORK_ORDER_CHANGED"))
        {
            // The order marker is checked on the original value here, whereas valueAdded checks
            // the new value.
            return tr(td(fieldDisplayName),
                    td(InfoMessage.MSG_ARTWORK_ORDER_CHANGED.getMsg()),
                    td());

        }
        else if (changes.getKey() == SongFieldKey.COVER_ART)
        {
            // Both the old and new values must contain a data key and dimensions separated by a
            // space, or indexing [1] throws.
            String imageOldDataKey = changes.getOrigValue().split(" ")[0];
            String imageOldDim = changes.getOrigValue().split(" ")[1];
            String imageNewDataKey = changes.getNewValue().split(" ")[0];
            String imageNewDim = changes.getNewValue().split(" ")[1];

            //Store this so can be used by the group accordion
            if(fs!=null)
            {
                // Records the new image into fs, using the same slot rules as valueAdded.
                if (fs.getCoverArt() == null || fs.getAlbumArtist() == null || fs.getComposer() == null)
                {
                    ArtworkMetadataChange aca = (ArtworkMetadataChange) changes;
                    if (fs.getCoverArt() == null && aca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        fs.setCoverArt(createAlbumUrl(imageNewDataKey));
                        fs.setCoverArtDimensions(imageNewDim);
                    }
                    else if (fs.getAlbumArtist() == null && aca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                    {
                        fs.setAlbumArtist(createAlbumUrl(imageNewDataKey));
                        fs.setAlbumArtistDimensions(imageNewDim);
                    }
                    else if (fs.getComposer() == null && aca.getImageType() == PictureTypeLabel.COMPOSER.getType())
                    {
                        fs.setComposer(createAlbumUrl(imageNewDataKey));
                        fs.setComposerDimensions(imageNewDim);
                    }
                }
            }
            // Three cells: the label with the picture type, the old image, then the new image.
            return tr(td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                    td(createImageUrl(imageOldDataKey, imageOldDim)),
                    td(createImageUrl(imageNewDataKey, imageNewDim))).withStyle("vertical-align: top;");
        }
        else if (originalValues.length == 1 && newValues.length == 1)
        {
            if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
            {
                // Fingerprint changes show the yes label in both columns and never the fingerprint
                // text.
                return tr(td(fieldDisplayName),
                            td(TextLabel.YES_BUTTON.getMsg()),
                            td(TextLabel.YES_BUTTON.getMsg()));
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
            {
                // Each link helper is applied to the original and new values separately, so both
                // columns are clickable.
                return valueChanged(fieldDisplayName, makeAcoustidHyperlink(changes.getOrigValue()), makeAcoustidHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzArtistHyperlink(changes.getOrigValue()), makeMusicBrainzArtistHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzArtistHyperlink(changes.getOrigValue()), makeMusicBrainzArtistHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzReleaseHyperlink(changes.getOrigValue()), makeMusicBrainzReleaseHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzReleaseHyperlink(changes.getOrigValue()), makeMusicBrainzReleaseHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzReleaseGroupHyperlink(changes.getOrigValue()), makeMusicBrainzReleaseGroupHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzRecordingHyperlink(changes.getOrigValue()), makeMusicBrainzRecordingHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzTrackHyperlink(changes.getOrigValue()), makeMusicBrainzTrackHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID)
            {
                return valueChanged(fieldDisplayName, makeMusicBrainzWorkHyperlink(changes.getOrigValue()), makeMusicBrainzWorkHyperlink(changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_DISCOGS_RELEASE_SITE)
            {
                return valueChanged(fieldDisplayName, makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue()), makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_DISCOGS_ARTIST_SITE)
            {
                return valueChanged(fieldDisplayName, makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue()), makeHyperlinkInNewTab(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE)
            {
                return valueChanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()), makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE)
            {
                return valueChanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()), makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_ARTIST_SITE)
            {
                return valueChanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()), makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_RELEASE_SITE)
            {
                return valueChanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()), makeHyperlink(changes.getNewValue(), changes.getNewValue()));
            }
            else
            {
                // Any other single value is shown as plain text on both sides.
                return valueChanged(fieldDisplayName, changes.getOrigValue(), changes.getNewValue());
            }
        }
        else
        {
            // Multi-valued on at least one side: only the two artist-id keys get hyperlink lists.
            if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
            {
                return addValuesChangedMultiValueHyperlinkSectionToReport(changes,  makeMusicBrainzArtistHyperlinks(originalValues), makeMusicBrainzArtistHyperlinks(newValues));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
            {
                return addValuesChangedMultiValueHyperlinkSectionToReport(changes,  makeMusicBrainzArtistHyperlinks(originalValues), makeMusicBrainzArtistHyperlinks(newValues));
            }

            //Has ID3 performer pair that can be combined into style used by flac and vorbis
            else if (changes.getKey() == SongFieldKey.PERFORMER && AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3())
            {
                // Both sides are paired with the rule chosen from the new filename's format, so
                // the original values are read with the same instrument/performer layout.
                return tr(
                        td(fieldDisplayName),
                        td(ul(each(getID3PerfomerPairAndConvertToFlacStyle(originalValues), next -> li(next)))),
                        td(ul(each(getID3PerfomerPairAndConvertToFlacStyle(newValues), next -> li(next))))).withStyle("vertical-align: top;");
            }

            //Standard MultiValue field (All Same Value or Mixed Values)
            else
            {
                // Covers a multi-valued field with the same count on each side as well as a change
                // between one value and several, each side in its own ul.
                return tr(td(fieldDisplayName),
                        td(ul(each(Arrays.asList(originalValues),next -> li(next)))),
                        td(ul(each(Arrays.asList(newValues),next -> li(next))))).withStyle("vertical-align: top;");
            }
        }
    }

    /**
     * Three-cell row for a single value changed as plain text.
     */
    private Tag valueChanged(String fieldDisplayName,String originalValue,String newValue)
    {
        return tr(td(fieldDisplayName), td(originalValue), td(newValue)).withStyle("vertical-align: top;");
    }

    /**
     * Same row shape for prebuilt tags such as hyperlinks.
     */
    private Tag valueChanged(String fieldDisplayName,Tag originalValue,Tag newValue)
    {
        return tr(td(fieldDisplayName), td(originalValue), td(newValue)).withStyle("vertical-align: top;");
    }

    /**
     * Specifcially used for multivalues of MusicBrainz ArtistId
     *
     * @param origHyperlinks
     * @param newHyperlinks
     */
    public Tag addValuesChangedMultiValueHyperlinkSectionToReport(MetadataChange changes, List<Tag> origHyperlinks, List<Tag> newHyperlinks)
    {
        // Works out the display name itself because it takes only the change. The lookup matches
        // getFieldDisplayName.
        String fieldDisplayName = changes.getKey().toString();
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(changes.getKey());
        if (fieldName != null)
        {
            fieldDisplayName = fieldName.getName();
        }

        return tr(td(fieldDisplayName),
                   td(ul(each(origHyperlinks,next -> li(next)))),
                   td(ul(each(newHyperlinks,next -> li(next))))).withStyle("vertical-align: top;");
    }

    /**
     * Used to Add Values Added from a MusicBrainz Artistid
     *
     * @param newHyperlinks
     */
    public Tag addValuesAddedMultiValueHyperlinkSectionToReport(MetadataChange changes, List<Tag> newHyperlinks, String fieldDisplayName)
    {
        // Here the top-aligned style goes on the value cell rather than the row, and the li items
        // sit directly in the td without a ul.
        return tr(td(fieldDisplayName),
                td(each(newHyperlinks,next -> li(next))).withStyle("vertical-align: top;"));
    }


    /**
     * Create panel header for this song
     *
     * <p>
     * <a class="btn btn-link" data-toggle="collapse" data-target="#collapse14" aria-expanded="true" aria-controls="collapseOne">
     *   Collapsible Group Item #1
     * </a>
     * </p>
     * @param count
     * @param newFilename
     * @param isModified
     * @param isAmg
     * @return
     */
    protected ContainerTag songHeader(int count,String newFilename,boolean isModified,boolean isAmg,boolean isMusicBrainz,boolean isDiscogs,boolean isAcoustidSongOnly, boolean isRecordingOnly)
    {
        // Badges use j2html's iff, which renders nothing when its flag is false. The Updated badge
        // comes before the filename and the source badges after it. The outer div gets id
        // heading+count, matching the body's aria-labelledby. data-target and aria-controls point
        // at collapse+count, the body's id.
        return div(h2(
                button(iff(isModified,span(InfoMessage.MSG_UPDATED.getMsg()).withClasses(BS_BADGE, BS_MARGIN_LEFTRIGHT_ONE,BS_BADGE_SECONDARY)),text(newFilename),
                      iff(isMusicBrainz, span(TextLabel.MUSICBRAINZ.getMsg()).withClasses(BS_BADGE,BS_MARGIN_LEFTRIGHT_ONE,BS_BADGE_SUCCESS)),
                      iff(isDiscogs, span(TextLabel.DISCOGS.getMsg()).withClasses(BS_BADGE, BS_MARGIN_LEFTRIGHT_ONE,BS_BADGE_SUCCESS)),
                      iff(isAmg,span(TextLabel.CHART_NAIM.getMsg()).withClasses(BS_BADGE,BS_MARGIN_LEFTRIGHT_ONE,BS_BADGE_SUCCESS)),
                      iff(isRecordingOnly,span(TextLabel.CHART_MUSICBRAINZ_SONG.getMsg()).withClasses(BS_BADGE,BS_MARGIN_LEFTRIGHT_ONE,BS_BADGE_SUCCESS)),
                      iff(isAcoustidSongOnly,span(TextLabel.CHART_ACOUSTID_SONG.getMsg()).withClasses(BS_BADGE,BS_MARGIN_LEFTRIGHT_ONE,BS_BADGE_SUCCESS)))
                .withClasses(BS_BUTTON,BS_BUTTON_LINK)
                .attr("data-target","#collapse" + count )
                .attr("data-toggle","collapse")
                .attr("aria-expanded","true")
                .attr("aria-controls","collapse" + count )).withClass("mb-0"))
                .withId("heading" + String.valueOf(count)).withClass(BS_CARD_HEADER);
    }

    /**
     * Add View Links to Acoustid or MusicBrainz
     *
     * @return

     */
    private List<Tag> addViewLinks(MetadataAllChanges songAllChanges)
    {
        // Collects up to two h5 links: at most one MusicBrainz link and at most one AcoustID link.
        List<Tag> views = new ArrayList<Tag>();
        String recordingId = null;
        String trackId = null;
        String acoustId = null;

        // Lists are scanned unchanged, then added, then modified, and a later match overwrites an
        // earlier one, so a modified value beats an added one, which beats an unchanged one. The
        // deleted list is not scanned, so an id being removed produces no link.
        for(MetadataChange changes : songAllChanges.getNochangeList())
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

        // Added values override unchanged ones for the same key because this loop runs second.
        // Within one list, the last matching entry wins.
        for(MetadataChange changes : songAllChanges.getAddList())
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

        // Modified entries run last, so their new value is the one that gets linked.
        for(MetadataChange changes : songAllChanges.getModifyList())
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

        // A track id is preferred: the recording link is added only when the track id is null or
        // empty. With both set, only the track link appears.
        if(!Strings.isNullOrEmpty(trackId))
        {
            views.add(h5(makeMusicBrainzTrackHyperlink(trackId,InfoMessage.MSG_VIEW_SONG_IN_MUSICBRAINZ.getMsg())));
        }
        else if(!Strings.isNullOrEmpty(recordingId))
        {
            views.add(h5(makeMusicBrainzRecordingHyperlink(recordingId, InfoMessage.MSG_VIEW_SONG_IN_MUSICBRAINZ.getMsg())));
        }

        // The AcoustID link does not depend on the MusicBrainz choice, so a song can get both
        // links.
        if(!Strings.isNullOrEmpty(acoustId))
        {
            views.add(h5(makeAcoustidHyperlink(acoustId,InfoMessage.MSG_VIEW_SONG_IN_ACOUSTID.getMsg())));
        }
        return views;
    }

    private String createAlbumUrl(String dataKey)
    {
        // Builds a path relative to the report page. A key abc gives ../images/abc.jpg, and the
        // extension is always the lower-case jpg.
        String url = "../images/" + dataKey + "." + "JPG".toLowerCase();
        return url;
    }


    /**
     * Unchanged metadata value just show value
     *
     * @param changes
     * @param fieldDisplayName
     */
    public Tag valueUnchanged(MetadataAllChanges mas,MetadataChange changes, String fieldDisplayName) throws IOException
    {
        // Unchanged values are read from getOrigValue and split on NUL like in the other row
        // builders.
        String[] originalValues = changes.getOrigValue().split("\0");
        // Unlike valueAdded and valueChanged, there is no ARTWORK_ORDER_CHANGED check here, so
        // cover-art values must always have the key, space, dimensions form.
        if (changes.getKey() == SongFieldKey.COVER_ART)
        {
            String imageOldDataKey = changes.getOrigValue().split(" ")[0];
            String imageOldDim = changes.getOrigValue().split(" ")[1];

            //Store this so can be used by the group accordion
            if(fs!=null)
            {
                // The kept image fills empty summary slots, so a song that keeps its artwork still
                // supplies the group's cover, album artist or composer image.
                if (fs.getCoverArt() == null || fs.getAlbumArtist() == null || fs.getComposer() == null)
                {
                    ArtworkMetadataChange aca = (ArtworkMetadataChange) changes;
                    if (fs.getCoverArt() == null && aca.getImageType() == PictureTypeLabel.FRONT_COVER.getType())
                    {
                        fs.setCoverArt(createAlbumUrl(imageOldDataKey));
                        fs.setCoverArtDimensions(imageOldDim);
                    }
                    else if (fs.getAlbumArtist() == null && aca.getImageType() == PictureTypeLabel.ALBUM_ARTIST.getType())
                    {
                        fs.setAlbumArtist(createAlbumUrl(imageOldDataKey));
                        fs.setAlbumArtistDimensions(imageOldDim);
                    }
                    else if (fs.getComposer() == null && aca.getImageType() == PictureTypeLabel.COMPOSER.getType())
                    {
                        fs.setComposer(createAlbumUrl(imageOldDataKey));
                        fs.setComposerDimensions(imageOldDim);
                    }
                }
            }
            // Two cells: the label with the picture type and the unchanged image.
            return tr(
                    td(fieldDisplayName + " - " + ((ArtworkMetadataChange) changes).getImageTypeDescription()).withStyle("vertical-align: text-top;"),
                    td(createImageUrl(imageOldDataKey, imageOldDim))).withStyle(VERTICAL_TEXT_ALIGN);
        }
        else if (originalValues.length == 1)
        {
            // Single-valued: the same id and URL link rules as valueAdded, applied to the original
            // value.
            if (changes.getKey() == SongFieldKey.ACOUSTID_FINGERPRINT)
            {
                return tr(td(fieldDisplayName),
                        td(TextLabel.YES_BUTTON.getMsg()));
            }
            else if (changes.getKey() == SongFieldKey.ACOUSTID_ID)
            {
                // Each case builds the link from getOrigValue, which for unchanged entries equals
                // the kept value.
                return valueUnchanged(fieldDisplayName, makeAcoustidHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzArtistHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzArtistHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzReleaseHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ORIGINAL_RELEASE_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzReleaseHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_GROUP_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzReleaseGroupHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzRecordingHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASE_TRACK_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzTrackHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_RECORDING_WORK_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL1_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL2_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL3_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL4_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL5_ID
                    || changes.getKey() == SongFieldKey.MUSICBRAINZ_WORK_PARTOF_LEVEL6_ID)
            {
                return valueUnchanged(fieldDisplayName, makeMusicBrainzWorkHyperlink(changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_DISCOGS_RELEASE_SITE)
            {
                return valueUnchanged(fieldDisplayName, makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_DISCOGS_ARTIST_SITE)
            {
                return valueUnchanged(fieldDisplayName, makeHyperlinkInNewTab(changes.getOrigValue(), changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_ARTIST_SITE)
            {
                return valueUnchanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_WIKIPEDIA_RELEASE_SITE)
            {
                return valueUnchanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_ARTIST_SITE)
            {
                return valueUnchanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()));
            }
            else if (changes.getKey() == SongFieldKey.URL_OFFICIAL_RELEASE_SITE)
            {
                return valueUnchanged(fieldDisplayName, makeHyperlink(changes.getOrigValue(), changes.getOrigValue()));
            }
            else
            {
                // Any other single value is shown as plain text.
                return valueUnchanged(fieldDisplayName, changes.getOrigValue());
            }
        }
        else
        {
            // Multi-valued: artist ids become hyperlink lists, PERFORMER in an ID3-capable file is
            // paired, and the rest become plain bullets.
            if (changes.getKey() == SongFieldKey.MUSICBRAINZ_ARTIST_ID)
            {
                return addValuesUnchangedMultiValueHyperlinkSectionToReport(changes,  makeMusicBrainzArtistHyperlinks(originalValues));
            }
            else if (changes.getKey() == SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID)
            {
                return addValuesUnchangedMultiValueHyperlinkSectionToReport(changes,  makeMusicBrainzArtistHyperlinks(originalValues));
            }

            //Has ID3 performer pair that can be combined into style used by flac and vorbis
            else if (changes.getKey() == SongFieldKey.PERFORMER && AudioFormat.getAudioFormatForFilename(mas.getFilename().getNewValue()).isSupportsID3())
            {
                // A single column of performer (instrument) items built from the unchanged values.
                return tr(
                        td(fieldDisplayName),
                        td(ul(each(getID3PerfomerPairAndConvertToFlacStyle(originalValues), next -> li(next))))).withStyle("vertical-align: top;");
            }

            //Standard multivalue - output as bullets
            else
            {
                // Each stored value becomes one li inside a ul.
                return tr(td(fieldDisplayName),
                        td(ul(each(Arrays.asList(originalValues),next -> li(next))))).withStyle("vertical-align: top;");
            }
        }
    }

    /**
     * Two-cell row for an unchanged value given as a prebuilt tag.
     */
    private Tag valueUnchanged(String fieldDisplayName, Tag originalValue)
    {
        return tr(td(fieldDisplayName), td(originalValue)).withStyle("vertical-align: top;");
    }

    /**
     * Two-cell row for an unchanged value given as plain text.
     */
    private Tag valueUnchanged(String fieldDisplayName, String originalValue)
    {
        return tr(td(fieldDisplayName), td(originalValue)).withStyle("vertical-align: top;");
    }

    /**
     * Unchanged together so display in a single table column below each other
     *
     * @param origHyperlinks
     */
    public Tag addValuesUnchangedMultiValueHyperlinkSectionToReport(MetadataChange changes, List<Tag> origHyperlinks)
    {
        // Same display-name lookup as getFieldDisplayName, repeated here because this method takes
        // only the change.
        String fieldDisplayName = changes.getKey().toString();
        SongFieldName fieldName = SongFieldKeySongFieldName.getSongFieldNameFromSongFieldKey(changes.getKey());
        if (fieldName != null)
        {
            fieldDisplayName = fieldName.getName();
        }

        return tr(td(fieldDisplayName),
                    td(ul(each(origHyperlinks,next -> li(next)))))
                   .withStyle("vertical-align: top;");
    }
}
