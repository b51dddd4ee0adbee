package com.bravaza.songkong.analyse.scripter;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.script.ScriptEngine;

/**
 * Adds the metadata fields to scripter
 */
public class MetadataScriptFields extends ScriptFields
{
    /**
     * Multiple values within field separated by triple semicolon
     * @param song
     */
    protected String separateMultipleValues(Song song,SongFieldName fieldName)
    {
        return song.getFieldValueTripleSemiColonSeparatedOrEmptyString(fieldName.getSongFieldKey());
    }


    /**
     * Adds the fields that the user has opted to use to scripter
     *
     * @param usf
     * @param engine
     * @param song
     * @param newValues
     * @param useExample
     */
    public void addFields(UsedScriptFields usf, ScriptEngine engine, Song song, Map<String, OldNewValue> newValues, boolean useExample)
    {
        Path path = Paths.get(song.getOrigFilename());

        //Only calculate these once
        String filepathField = "";
        String filepathBaseFolderField = "";
        String filepathSubFolderField = "";
        String filepathFilenameField = "";

        //Example song, parse the path string directly
        if (useExample)
        {
            String pathString = song.getOrigFilename();
            //Full path is /Music/folder/folder/folder/file.ext where Music is the base folder
            filepathField = cleanValue(SongFieldName.ORIGINAL_FILENAME,pathString);
            //Base folder is from index0 to next / which if there are no subfolders is demarked by filename
            filepathBaseFolderField = cleanValue(SongFieldName.ORIGINAL_FILENAME,pathString.substring(0, (pathString.indexOf('/', 1))));
            //Subfolder is from first / to last /, there could be more than one folder
            filepathSubFolderField = cleanValue(SongFieldName.ORIGINAL_FILENAME,pathString.substring((pathString.indexOf('/', 1) + 1), pathString.lastIndexOf('/')));
            //Filename
            filepathFilenameField = cleanValue(SongFieldName.ORIGINAL_FILENAME,path.getFileName().toString().substring(0, path.getFileName().toString().lastIndexOf('.')));
        }
        //Just using Absolute Paths
        else
        {
            //Base folder the song is under
            Path baseFolder = AbstractModifySongsController.getFileMapping().getBaseFolderForPath(song.getOrigFilename());


            //Full Path
            filepathField = path.toString();
            //Base Folder
            filepathBaseFolderField = baseFolder.toString();
            //If path is longer than base folder
            if ((baseFolder.relativize(path).getParent() != null))
            {
                //Subfolders
                filepathSubFolderField = baseFolder.relativize(path).getParent().toString();
                //Filename (minus ext)
                filepathFilenameField = path.getFileName().toString().substring(0, path.getFileName().toString().lastIndexOf('.'));
            }
            //special case where file is directly within base folder
            else
            {
                //Subfolders
                filepathSubFolderField = "";
                //Filename (minus ext)
                filepathFilenameField = path.getFileName().toString().substring(0, path.getFileName().toString().lastIndexOf('.'));
            }
        }

        //Now add fields
        for (SongFieldName next : SongFieldName.values())
        {
            //Only need to add SongScriptFields that have a songFieldKey
            if (next.getScriptVar() == null || next.getSongFieldKey() == null)
            {
                // Fields with no script variable or no song key have no value to supply.
                continue;
            }

            if (usf.getScriptFields().contains(next))
            {
                OldNewValue origNewValue = new OldNewValue();

                //filepath
                if (next.getScriptVar().equals(SongFieldName.ORIGINAL_FILEPATH.getScriptVar()))
                {
                    origNewValue.setOldValue(filepathField);
                }
                //base folder
                else if (next.getScriptVar().equals(SongFieldName.ORIGINAL_BASEFOLDER.getScriptVar()))
                {
                    origNewValue.setOldValue(filepathBaseFolderField);
                }
                //subfolder
                else if (next.getScriptVar().equals(SongFieldName.ORIGINAL_SUBFOLDER.getScriptVar()))
                {
                    origNewValue.setOldValue(filepathSubFolderField);
                }
                //filename
                else if (next.getScriptVar().equals(SongFieldName.ORIGINAL_FILENAME.getScriptVar()))
                {
                    origNewValue.setOldValue(filepathFilenameField);
                }
                //normal field
                else
                {
                    origNewValue.setOldValue(cleanValue(next,separateMultipleValues(song, next)));
                    // Only normal fields are recorded in newValues. The four path fields go to the
                    // engine only.
                    newValues.put(next.getScriptVar(), origNewValue);
                }

                engine.put(next.getScriptVar(), origNewValue.getOldValue());

                //Also need to add indexed values
                if(next.isMultiScriptVar())
                {
                    // Multi-valued fields also get per-value indexed entries.
                    addIndexedValues(engine,song,next);
                }
            }
        }
    }
    
    @Override
    public String cleanValue(FieldName key,String value)
    {
        if(key==SongFieldName.ORIGINAL_FILENAME)
        {
            // Backslashes become '/', and this key is used for all four example path parts.
            value = value.replace('\\', '/').trim();
        }
        else
        {
            value = value.trim();
        }
        return value;
    }
}
