/*
 * Static helpers for the edit-songs dialog. One finds the first folder that holds audio files. The
 * other summarises songs into front-cover labels, album artists and albums. categoriseSongs adds
 * to the caller's map and sets in place, trying tag values first and turning to looser sources
 * only when nothing was found. A Hibernate session is held open throughout and closed in finally.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.fileloader.FileFilters;
import com.bravaza.songkong.match.MetadataGatherer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;

public class EditSongsHelper
{

    /**
     * Depth-first search: it returns the audio files directly in the folder if there are any.
     * Otherwise it recurses into each subfolder in the order FileFilters gives them and returns
     * the first non-empty result. Each visit is logged at severe level.
     */
    public static List<Path> getNextFolder(Path parent)
    {
        MainWindow.logger.severe("Checking:" + parent);
        List<Path> paths = FileFilters.getAudioFilesInFolder(parent);
        if (paths.size() > 0)
        {
            MainWindow.logger.severe("FoundFiles:" + parent);
            return paths;
        }
        else
        {
            MainWindow.logger.severe("FoundNoFiles:" + parent);
            List<Path> folders = FileFilters.getFoldersInFolder(parent);
            for (Path path : folders)
            {
                List<Path> filesInFolder = getNextFolder(path);
                if (filesInFolder.size() > 0)
                {
                    return filesInFolder;
                }
            }
            // An empty list means no audio file exists anywhere below the folder.
            return new ArrayList<>();
        }
    }

    /**
     * The collections are added to, never cleared. The artist fallbacks test their sizes, so
     * passing non-empty sets skips both fallbacks.
     */
    public static void categoriseSongs(List<Song> songs, Map<String, String> artworkUrls, Set<String> albumArtists, Set<String> albums)
    {
        Session session = null;
        try
        {
            // Opened before any song is read and closed in finally even if reading throws.
            session = HibernateUtil.getSession();
            //Config urls to link to picture cache
            for (Song song : songs)
            {
                // Only the front cover is used, and a song without one adds no artwork entry.
                CoverArt ca = ArtworkHelper.findArtworkForType(song.getCoverArts(), PictureTypeLabel.FRONT_COVER.getType());
                if (ca != null)
                {
                    // The thumbnail is written as images/<key>.jpg (SongCache.saveImagesForReport).
                    String imageLocation = "images/" + ca.getDataKey() + "." + "JPG".toLowerCase();
                    // The value is width x height followed by the format name for the MIME type in
                    // brackets.
                    artworkUrls.put(imageLocation, ca.getWidth() + " x " + ca.getHeight() + " (" + ImageFormats.getFormatForMimeType(ca.getMimeType()) + ")");
                }

                //Collate valid values for album and album artists from current metadata
                if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST)))
                {
                    albumArtists.add(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST));
                }

                if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM)))
                {
                    albums.add(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
                }
            }
            //If no valid albumartists use Artists as they are only way to categorize songs
            if(albumArtists.size() == 0 && albums.size() == 0)
            {
                for (Song song : songs)
                {
                    //Collate valid values for artist
                    if(!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)))
                    {
                        albumArtists.add(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST));
                    }
                }
            }

            //If still no album artists extract from filename or path
            if(albumArtists.size() == 0 && albums.size() == 0)
            {
                //Partially load metadata
                MetadataGatherer mg = MetadataGatherer.groupByMetadataAndFileDataForSongsWithoutMetadata(songs);
                albumArtists.addAll(mg.getArtists().keySet());
                albums.addAll(mg.getAlbums().keySet());
            }
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }
}
