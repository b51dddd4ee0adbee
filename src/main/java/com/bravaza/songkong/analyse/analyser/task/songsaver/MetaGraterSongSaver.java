/*
 * Before each song is saved, it removes the fields the user has chosen for deletion and then any
 * artwork of the picture types the user has chosen. Artwork is not exported to the filesystem and
 * files are not renamed, because those steps are empty.
 */
package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.startdialog.metagrater.AllArtworkField;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

public class MetaGraterSongSaver extends SongSaver
{
    public MetaGraterSongSaver(String jobName, SongGroup songGroup)
    {
        super(jobName, songGroup);
    }

    @Override
    protected void processSong(AudioFile af, Song song)
    {
        // Fields are removed before artwork; the two steps read separate user preferences and do
        // not depend on each other.
        userElectedFieldDelete(song);
        userArtworkFieldDelete(song);
    }

    @Override
    protected void saveArtworkToFilesystem(Session session, Song song)
    {
        //Do nothing
    }
    @Override
    protected void processNewFilename(List<SongSaveWrapper> saveWrappers)
    {
        //We do not rename the files
    }

    @Override
    protected void renameIfFileNameChanged(Session session, Map<String, CoverImage> images, Map<Path, Path> filenameTOFileNameMap, SongSaveWrapper fw, Song song, AudioFile af, MetadataAllChanges mas)
    {
        //We do not rename the files
    }

    /**
     * Delete some fields elected by user
     *
     * @param song
     */
    protected void userElectedFieldDelete(Song song)
    {
        //Delete fields from Song
        List<SongFieldName> fieldsToDelete = SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getFieldsDelete());
        // Each selected field is deleted by its song field key; if the preference selects no
        // fields, nothing is deleted.
        for(SongFieldName next:fieldsToDelete)
        {
            song.deleteField(next.getSongFieldKey());
        }
    }

    /**
     * Delete artwork fields elected by user
     *
     * @param song
     */
    protected void userArtworkFieldDelete(Song song)
    {
        List<AllArtworkField> artwork = AllArtworkField.convertUserPreferenceToList(TextUserPreference.FIELDS_ARTWORK_DELETE.getValue());

        // Removal goes through the iterator of the list getCoverArts returned, so elements can be
        // dropped while the loop is running.
        List<CoverArt> artworkList=song.getCoverArts();
        Iterator<CoverArt> artworkIterator=artworkList.listIterator();

        while(artworkIterator.hasNext())
        {
            CoverArt next=artworkIterator.next();
            // Each image is checked against every selected type; for example, with the front cover
            // type selected and three images of which two are front covers, both front covers are
            // removed and the third is kept.
            for(AllArtworkField nextArtworkType:artwork)
            {
                if(next.getImageType()==nextArtworkType.getPictureType())
                {
                    artworkIterator.remove();
                    // The break is needed because the current image is already removed, and
                    // calling remove again on the same iterator step would throw
                    // IllegalStateException.
                    break;
                }
            }
        }
    }

}
