package com.bravaza.songkong.analyse.analyser.task.songsaver;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.save.SongSaveWrapper;
import com.bravaza.songkong.analyse.scripter.OldNewValue;
import com.bravaza.songkong.analyse.scripter.ScriptProcessor;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.reports.fixsongsreport.MetadataAllChanges;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import org.hibernate.Session;
import org.jaudiotagger.audio.AudioFile;

public class ScripterSongSaver extends SongSaver
{
    /**
     * Both fields are static and shared by all instances. If configure() has not run, processSong
     * hits a NullPointerException, which the generic catch reports as a Scripter Error.
     */
    private static ScriptProcessor scriptProcessor;

    private static String scriptContents;

    /**
     * Must be called before using this class, used to set scripter variables
     */
    public static void configure()
    {
        // The script variable map is set before the processor is created.
        SongFieldName.setScriptVarMap();
        
        //Initialise script processor
        scriptProcessor   = new ScriptProcessor();
           
        //Get the script text from user preferences
        scriptContents = TextUserPreference.OVERALL_SCRIPT.getValue();
    }

    public ScripterSongSaver(String jobName, SongGroup songGroup)
    {
        super(jobName, songGroup);
    }

    @Override
    protected void processSong(AudioFile af, Song song)
    {
        Map<String, OldNewValue> resultMap;
        try
        {
            resultMap = scriptProcessor.evaluateScript(scriptContents, song);
            for (Map.Entry<String, OldNewValue> mapEntry : resultMap.entrySet())
            {
                //We dont want to set changed field if new value is same as old value
                if (!mapEntry.getValue().getOldValue().equals(mapEntry.getValue().getNewValue()))
                {
                    // Script variables with no matching song field are ignored.
                    SongFieldName sfn = SongFieldName.findByScriptVar(mapEntry.getKey());
                    if (sfn != null)
                    {
                        // Each ";;;" in the script output becomes a NUL character before storing.
                        // For example, "Rock;;;Pop" becomes "Rock\0Pop".
                        song.setField(sfn.getSongFieldKey(), mapEntry.getValue().getNewValue().replaceAll(";;;", "\0"));
                    }
                }
            }
        }
        catch(ScriptException se)
        {
            // A failing song is logged and counted and processing goes on. Fields set before the
            // failure stay on the song.
            Errors.addError( String.format("Scripter Evaluation Error %d, %s, %s",song.getRecNo(), song.getFilename(), se.getMessage()), se);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
        catch(Exception ex)
        {
            // Any other exception, including runtime ones, is handled the same way as a script
            // error.
            Errors.addError( String.format("Scripter Error %d, %s, %s",song.getRecNo(), song.getFilename(), ex.getMessage()), ex);
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
        }
    }

    /**
     * Artwork is not saved to the filesystem by this job
     *
     * @param session
     * @param song
     */
    @Override
    protected void saveArtworkToFilesystem(Session session, Song song)
    {
        //Do nothing
    }

    /**
     * We dont need to rename files as a result of these changes
     *
     * @param saveWrappers
     */
    @Override
    protected void processNewFilename(List<SongSaveWrapper> saveWrappers)
    {
        //Do Nothing use existing filename
    }

    /**
     * We dont need to rename files as a result of these changes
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
        //Do Nothing use  existing filename
    }

}
