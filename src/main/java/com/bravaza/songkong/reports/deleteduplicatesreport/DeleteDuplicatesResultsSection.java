/*
 * Turns the deleted-duplicates map into the results part of the report. Keys are sorted, grouped
 * by artist and by artist plus album, and rendered as Bootstrap cards with j2html. The main
 * section gets a list of artist links, and every artist or album also gets its own page, written
 * through a keyed writer whose name comes from a zero-padded counter. The duplicate-if option
 * decides whether pages are per album or per artist. processDuplicate renders each key's kept song
 * followed by its deleted or moved songs, in preview form when preview is on.
 */
package com.bravaza.songkong.reports.deleteduplicatesreport;

import com.google.common.base.Strings;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.bravaza.songkong.analyse.duplicates.DeletedDuplicateSong;
import com.bravaza.songkong.analyse.duplicates.DuplicateKey;
import com.bravaza.songkong.analyse.duplicates.DuplicateKeyComparator;
import com.bravaza.songkong.analyse.duplicates.DuplicateMapperFactory;
import com.bravaza.songkong.analyse.multiselectoption.DuplicateAction;
import com.bravaza.songkong.analyse.multiselectoption.Duplicateif;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.SongFileCache;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.utils.ReportProgressCalc;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSStyle;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.SongFile;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import static com.bravaza.songkong.server.bootstrap.BSListGroup.BS_LIST_GROUP;
import static j2html.TagCreator.div;
import static j2html.TagCreator.h3;
import static j2html.TagCreator.h4;
import static j2html.TagCreator.rawHtml;
import static j2html.TagCreator.ul;

public class DeleteDuplicatesResultsSection  {
    /**
     * Pads page numbers to at least five digits with no grouping, so 7 becomes "00007" and 12345
     * stays "12345". Keys such as artist_00007 therefore sort in numeric order up to 99999; 100000
     * is written in full as six digits.
     */
    protected static NumberFormat nf = null;

    static {
        if (nf == null) {
            nf = NumberFormat.getIntegerInstance();
            nf.setGroupingUsed(false);
            nf.setMinimumIntegerDigits(5);
        }
    }

    /**
     * Runs in two passes. The first pass writes the summary list, and also the artist pages when
     * duplicates are judged at album level. The second pass writes one detail page per album, or
     * per artist otherwise. The progress argument only seeds ReportProgressCalc.
     */
    public void createReportSection(DeleteDuplicatesReport report, int progress){
        ListMultimap<DuplicateKey,DeletedDuplicateSong> deletedSongsMap = DuplicateMapperFactory.getMapper().getDeletedMap();
        Set<DuplicateKey> keys = deletedSongsMap.keySet();

        //Process set sorted by artist then album to make easier to navigate
        List<DuplicateKey> duplicateKeysSorted = new ArrayList<DuplicateKey>(keys);
        // Sorting happens before grouping because the list-valued multimaps keep insertion order,
        // so each artist's or album's keys come out in comparator order.
        Collections.sort(duplicateKeysSorted, new DuplicateKeyComparator());

        // The option's int is used as an index into the enum values. A value outside 0 to
        // values().length-1 throws ArrayIndexOutOfBoundsException.
        Duplicateif dupIf = Duplicateif.values()[UserOption.COMBO_DUPLICATE_IF.getIntValue()];

        //Get a copy sorted, we need to to do this so we can sort artists and albums within artists
        //although we could have used a TreeMultiMap.
        ListMultimap<String, DuplicateKey> albumToKeyMap =   MultimapBuilder.treeKeys().arrayListValues().build();
        ListMultimap<String, DuplicateKey> artistToKeyMap = MultimapBuilder.treeKeys().arrayListValues().build();
        // A raw multimap with sorted artist keys and hash-set values. Each album appears once per
        // artist, but albums follow HashSet iteration order, not sorted order. The raw type is why
        // the loops below cast.
        SetMultimap multimap =   MultimapBuilder.treeKeys().hashSetValues().build();
        for(DuplicateKey dk:duplicateKeysSorted) {
            // Null or empty artist and album names are replaced by the localized unknown labels,
            // so all keys with no artist share one group.
            String artist = TextLabel.DELETE_DUPLICATES_UNKNOWN_ARTIST.getMsg();
            String album = TextLabel.DELETE_DUPLICATES_UNKNOWN_ALBUM.getMsg();
            if(!Strings.isNullOrEmpty(dk.getArtist())) {
                artist = dk.getArtist();
            }
            if(!Strings.isNullOrEmpty(dk.getAlbum())) {
                album = dk.getAlbum();
            }
            // The key is the artist's length, the artist and the album; the lookups below build it
            // the same way.
            String artistalbum = artist.length() + ":" + artist + album;

            // For example, artist "Abba" and album "Gold" give "4:AbbaGold". Artist "Ab" with
            // album "baGold" gives "2:AbbaGold", so the length prefix keeps the two from
            // colliding.
            albumToKeyMap.put(artistalbum,dk);
            multimap.put(artist,album);
            // Every key is put into both maps under the same artist, so this map and multimap have
            // the same artist key set.
            artistToKeyMap.put(artist,dk);
        }



        //Summary
        ContainerTag artistSummary = ul().withClasses(BS_LIST_GROUP);
        // Page numbers. albumCount is not reset between artists, so albums are numbered across the
        // whole report. The second pass must visit entries in this same order so that each entry
        // gets the same number in the summary and in its page key.
        int artistCount = 0;
        int albumCount = 0;
        // At album level, this pass also writes each artist page: a card listing links to that
        // artist's albums. Otherwise the artist pages are written in the second pass.
        if(dupIf.isAlbumLevel()) {
            for (String nextArtist : artistToKeyMap.keySet()) {
                List<DuplicateKey> artistKeys = artistToKeyMap.get(nextArtist);

                artistSummary.with(report.outputArtistLink(nextArtist, artistKeys, artistCount));

                ContainerTag albumSummary = ul().withClasses(BS_LIST_GROUP);
                for (String nextAlbum : (Collection<String>) multimap.get(nextArtist)) {
                    List<DuplicateKey> albumKeys = albumToKeyMap.get(nextArtist.length() + ":" + nextArtist + nextAlbum);
                    albumSummary.with(report.outputAlbumLink(nextAlbum, albumKeys, albumCount));
                    albumCount++;
                }
                ContainerTag card = BSCard.getCard(
                        BSCard.getCardHeader(h3(report.outputArtistHeader(nextArtist, artistKeys))),
                        BSCard.getCardBody(
                                albumSummary
                        )
                );
                writeArtistPage(artistCount, card);
                artistCount++;
            }
        }
        else {
            for (String nextArtist : artistToKeyMap.keySet()) {
                List<DuplicateKey> artistKeys = artistToKeyMap.get(nextArtist);
                artistSummary.with(report.outputArtistLink(nextArtist, artistKeys, artistCount));
                artistCount++;
            }
        }
        // Written only after the loop, so at album level the artist pages already exist when the
        // summary reaches the main section.
        report.writeToMainSection(Html.rendern(artistSummary));

        // Reset so the detail pages are numbered from 0, the same numbers handed out in the
        // summary pass.
        artistCount = 0;
        albumCount = 0;
        if(dupIf.isAlbumLevel()) {
            ReportProgressCalc rpc = new ReportProgressCalc();
            // Sized by the number of artists: progress is incremented once per artist, and
            // addProgress is called after the loop.
            rpc.init(multimap.keySet().size(), progress, "DeleteDupsArtist");
            // multimap and artistToKeyMap have the same tree-ordered artist keys, and multimap.get
            // returns the same unmodified set as before. The album order therefore matches the
            // first pass, and albumCount lines up.
            for (String nextArtist : (Set<String>)multimap.keySet()) {
                rpc.incProgress();
                for (String nextAlbum : (Collection<String>)multimap.get(nextArtist)) {
                    ContainerTag div = div();
                    List<DuplicateKey> albumKeys = albumToKeyMap.get(nextArtist.length() + ":" + nextArtist + nextAlbum);

                    div.with(processDuplicate(report, albumKeys));

                    ContainerTag card = BSCard.getCard(
                            BSCard.getCardHeader(h3(report.outputAlbumHeader(nextAlbum, albumKeys))),
                            BSCard.getCardBody(div)
                    );
                    writeAlbumPage(albumCount, card);
                    albumCount++;
                }

            }
            rpc.addProgress();
        }
        else
        {
            ReportProgressCalc rpc = new ReportProgressCalc();
            // multimap has exactly the artists of artistToKeyMap, so this count equals the number
            // of pages the loop writes.
            rpc.init(multimap.keySet().size(), progress, "DeleteDupsArtist");
            for (String nextArtist : artistToKeyMap.keySet()) {
                rpc.incProgress();
                ContainerTag div = div();
                List<DuplicateKey> artistKeys = artistToKeyMap.get(nextArtist);
                div.with(processDuplicate(report, artistKeys));
                ContainerTag card = BSCard.getCard(
                    BSCard.getCardHeader(report.outputArtistHeader(nextArtist,artistKeys)),
                    BSCard.getCardBody(div)
                );
                writeArtistPage(artistCount, card);
                artistCount++;
            }
            rpc.addProgress();
        }
        SongKong.refreshProgress(22);
    }

    /**
     * Writes one card to the keyed page "artist_" plus the padded count, for example artist_00003.
     * try-with-resources closes the writer. An IOException is logged and rethrown unchecked, which
     * aborts createReportSection; the report creator then records it.
     */
    private void writeArtistPage(int artistCount, ContainerTag div) {
        try (Writer fw = DeleteDuplicatesReport.getInstance().getKeyedWriter("artist_"+nf.format(artistCount))) {
            fw.write(Html.rendern(div));
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Works like writeArtistPage but uses the "album_" prefix, for example album_00012 for the
     * thirteenth album.
     */
    private void writeAlbumPage(int albumCount, ContainerTag div) {
        try (Writer fw = DeleteDuplicatesReport.getInstance().getKeyedWriter("album_"+nf.format(albumCount))) {
            fw.write(Html.rendern(div));
        } catch (IOException ioe) {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Passes one more than the deleted count to the message: 2 deleted songs give 3.
     */
    public Tag writeDupKey(DuplicateKey key, int countOfDeletedSongsForKey) {
        return
        h4(
                rawHtml(InfoMessage.MSG_DELETE_DUPLICATES_COUNT_FOR_KEY.getMsg(countOfDeletedSongsForKey + 1, key.getReport()))
        );
    }

    /**
     * For each key, renders the kept song and then every song from the deleted map. The kept song
     * is item 0 of the mapper's full map for that key, loaded from the database. Any exception,
     * including get(0) on an empty list, replaces the whole result with an empty div, so every key
     * in this group is dropped, not only the failing one.
     */
    public ContainerTag processDuplicate(DeleteDuplicatesReport report,List<DuplicateKey> duplicateKeys) {
        try {
            ContainerTag outerDiv = div();

            for(DuplicateKey key:duplicateKeys) {
                ContainerTag listGroup = ul().withClasses(BSStyle.BS_MARGIN_BOTTOM_TWO, BS_LIST_GROUP);
                // Only this one song is loaded from the database; the deleted songs are used as
                // they come from the deleted map.
                SongFile keptSong = SongFileCache.getSongFileFromDatabase(DuplicateMapperFactory.getMapper().getMap().get(key).get(0));  //Reduce mem usage (only 1 track loaded)
                DeletedDuplicateSong songNotDeleted = new DeletedDuplicateSong(keptSong);
                List<DeletedDuplicateSong> deletedSongs = DuplicateMapperFactory.getMapper().getDeletedMap().get(key);

                // Preview mode chooses the preview variants of both the kept song and the deleted
                // or moved song output.
                if (!UserPreferences.getInstance().isPreview()) {
                    listGroup.with(report.outputKeptSong(songNotDeleted, key, deletedSongs.size()));
                } else {
                    listGroup.with(report.outputKeptSongPreview(songNotDeleted, key, deletedSongs.size()));
                }

                for (DeletedDuplicateSong nextDeleted : deletedSongs) {
                    if (!UserPreferences.getInstance().isPreview()) {
                        // Only an action equal to DUPLICATE_DELETE's ordinal is shown as a
                        // deletion. Every other action value is shown as a move.
                        if (UserOption.COMBO_DUPLICATE_ACTION.getIntValue() == DuplicateAction.DUPLICATE_DELETE.ordinal()) {
                            listGroup.with(report.outputDeletedSong(nextDeleted, songNotDeleted));
                        } else {
                            listGroup.with(report.outputMovedSong(nextDeleted, songNotDeleted));
                        }
                    } else {
                        if (UserOption.COMBO_DUPLICATE_ACTION.getIntValue() == DuplicateAction.DUPLICATE_DELETE.ordinal()) {
                            listGroup.with(report.outputDeletedSongPreview(nextDeleted, songNotDeleted));
                        } else {
                            listGroup.with(report.outputMovedSongPreview(nextDeleted, songNotDeleted));
                        }
                    }
                }

                outerDiv.with(listGroup);
            }
            return outerDiv;
        }
        catch(Exception ex) {
            return div();
        }
    }

    /**
     * Inserts the count in brackets before the last dot: count 2 with "song.mp3" gives
     * "song(2).mp3", and with "a.b.flac" gives "a.b(2).flac". The path must contain a dot;
     * otherwise substring receives -1 and throws StringIndexOutOfBoundsException.
     */
    public static String renameFilenameToANameWithCount(int count,String path)
    {
        int startOfSuffix = path.lastIndexOf('.');
        String start = path.substring(0,startOfSuffix);
        String suffix = path.substring(startOfSuffix);
        return start+'('+count+')'+suffix;
    }
}
