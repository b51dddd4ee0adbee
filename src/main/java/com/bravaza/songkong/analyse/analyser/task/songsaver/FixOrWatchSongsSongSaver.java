/*
 * Saves songs for both the Fix Songs and Watch Songs tasks, choosing its behaviour from the global
 * SongKong.currentTask. Before saving, processSongGroup can check artists, then marks non-matched
 * songs as classical. The filename step and the rename step both defer to SongSaver unless the
 * current task is FIX_SONGS. In that case filenames are kept and only the song's cover images are
 * written out for the report.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.artist.ArtistMatcher;
import com.bravaza.songkong.analyse.save.SaveToFile;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.analyse.toplevelanalyzer.CurrentTask;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

public class FixOrWatchSongsSongSaver extends SongSaver
{
    public FixOrWatchSongsSongSaver(String cancellationName, SongGroup songGroup)
    {
        super(cancellationName, songGroup);
    }

    public FixOrWatchSongsSongSaver(String cancellationName, SongGroup songGroup, boolean testMode)
    {
        super(cancellationName, songGroup, testMode);
    }

    @Override
    protected void processSongGroup(List<Song> songs)
    {
        // Artist validation runs only when the user option is on; setNonMatchedSongsToClassical
        // runs afterwards either way, so it sees any artist changes.
        if (UserOption.IS_COMPLETE_ARTIST_METADATA.getBooleanValue())
        {
            ArtistMatcher artistMatcher = new ArtistMatcher(songs);
            artistMatcher.validateArtists();
        }
        setNonMatchedSongsToClassical(songs);
    }


    @Override
    protected void processNewFilename(List<SongSaveWrapper> songSaveWrappers)
    {
        //Fix Songs should not change the filename, Watch Songs can
        if(SongKong.currentTask!=CurrentTask.FIX_SONGS)
        {
           // Any task other than FIX_SONGS, such as Watch Songs, gets the base class's
           // new-filename handling.
           super.processNewFilename(songSaveWrappers);
        }
    }

    /**
     * In Fix Songs files are not renamed, only the artwork is saved for the report
     *
     * @param session
     * @param images
     * @param filenameTOFileNameMap
     * @param fw
     * @param song
     * @param af
     * @param mas
     */
    @Override
    protected void renameIfFileNameChanged(Session session, Map<String, CoverImage> images, Map<Path, Path> filenameTOFileNameMap, SongSaveWrapper fw, Song song, AudioFile af, MetadataAllChanges mas)
    {
        // This reads the same static field as processNewFilename, so both steps take the same
        // branch as long as the task does not change during the save.
        if(SongKong.currentTask==CurrentTask.FIX_SONGS)
        {
            for(CoverArt ca:song.getCoverArts())
            {
                CoverImage ci=images.get(ca.getDataKey());
                // A cover art whose data key has no entry in images is skipped; for example, with
                // two cover arts and one key present in the map, only one image is saved.
                if(ci!=null)
                {
                    SaveToFile.saveImagesForReport(ci);
                }
            }
        }
        else
        {
            super.renameIfFileNameChanged(session, images, filenameTOFileNameMap, fw, song, af, mas);
        }
    }
}
