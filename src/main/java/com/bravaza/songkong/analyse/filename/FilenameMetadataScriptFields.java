/*
 * Fills a ScriptEngine with the variables a filename script can read for one song: song field
 * values cleaned for use in a path, and the song's original path split into full path, base
 * folder, subfolder and filename without extension. The four path parts are worked out first,
 * either from the raw original filename string when an example is shown or from the base folder
 * the file mapping returns. They are then put as the loop over SongFieldName meets the matching
 * script variables. Only fields listed in the UsedScriptFields are put, apart from track, sample
 * rate and bit rate, which are set for every song.
 */
package com.bravaza.songkong.analyse.filename;

import com.bravaza.songkong.analyse.scripter.MetadataScriptFields;
import com.bravaza.songkong.analyse.scripter.UsedScriptFields;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.text.FieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.script.ScriptEngine;

public class FilenameMetadataScriptFields extends MetadataScriptFields
{

    /**
     * Add song fields and original path fields to the script engine
     */
    public void addFields(UsedScriptFields usf, ScriptEngine engine, Song song, boolean isUseExample, int albumsSavedCount, boolean isUsePlaceHolders)
    {
        // Built before the branches because both take the filename part from its last name
        // element.
        Path path = Paths.get(song.getOrigFilename());

        // All four path parts stay empty unless a branch below sets them, e.g. when there is no
        // file mapping or no base folder matches the song.
        String filepathField = "";
        String filepathBaseFolderField = "";
        String filepathSubFolderField = "";
        String filepathFilenameField = "";

        // Example mode splits the raw string on '/' rather than using a base folder: for
        // "/Music/Rock/Song.mp3" the base folder is "/Music" (up to the first '/' after index 0),
        // the subfolder is "Rock" (between that slash and the last one) and the filename is
        // "Song". The string needs a '/' after its first character and the file name a '.',
        // otherwise substring gets -1 and throws.
        if(isUseExample)
        {
            String pathString = song.getOrigFilename();
            filepathField = cleanValue(SongFieldName.ORIGINAL_FILENAME, pathString);
            filepathBaseFolderField = cleanValue(SongFieldName.ORIGINAL_FILENAME,
                    pathString.substring(0, pathString.indexOf('/',1)));
            filepathSubFolderField =  cleanValue(SongFieldName.ORIGINAL_FILENAME,
                    pathString.substring(pathString.indexOf('/',1) + 1, pathString.lastIndexOf('/')));
            filepathFilenameField = cleanValue(SongFieldName.ORIGINAL_FILENAME,
                    path.getFileName().toString().substring(0, path.getFileName().toString().lastIndexOf('.')));
        }
        else if(AbstractModifySongsController.getFileMapping() != null)
        {
            // Looks up which mapped root folder this song's original file sits under; when none
            // matches, every path variable is put as an empty string.
            Path baseFolder = AbstractModifySongsController.getFileMapping().getBaseFolderForPath(song.getOrigFilename());
            if(baseFolder != null)
            {
                filepathField = cleanValue(SongFieldName.ORIGINAL_FILENAME, path.toString());
                filepathBaseFolderField = cleanValue(SongFieldName.ORIGINAL_FILENAME, baseFolder.toString());
                // Relativizing gives the path below the base folder, and its parent is null when
                // the file sits directly in that folder: base "/Music" with "/Music/Song.mp3"
                // gives just "Song.mp3", so the subfolder is empty, while "/Music/Rock/Song.mp3"
                // gives subfolder "Rock".
                if (baseFolder.relativize(path).getParent() != null)
                {
                    filepathSubFolderField = cleanValue(SongFieldName.ORIGINAL_FILENAME, baseFolder.relativize(path).getParent().toString());
                    // Only the last extension is dropped, so "Live.Set.mp3" becomes "Live.Set";
                    // the name must contain a dot or substring throws.
                    filepathFilenameField = cleanValue(SongFieldName.ORIGINAL_FILENAME,
                            path.getFileName().toString().substring(0, path.getFileName().toString().lastIndexOf('.')));
                }
                else
                {
                    filepathSubFolderField = cleanValue(SongFieldName.ORIGINAL_FILENAME, "");
                    filepathFilenameField = cleanValue(SongFieldName.ORIGINAL_FILENAME,
                            path.getFileName().toString().substring(0, path.getFileName().toString().lastIndexOf('.')));
                }

            }
        }


        // A SongFieldName is put only when it has both a script variable and a song field key and
        // the script uses it; the branches below then choose a marker, a path part or the cleaned
        // field value.
        for(SongFieldName next:SongFieldName.values())
        {
            if(next.getScriptVar()!= null)
            {
                if(next.getSongFieldKey() != null)
                {
                    if(usf.getScriptFields().contains(next))
                    {
                        // Album, artist and title can be put as fixed marker strings instead of
                        // their values; a marker is put only when the cleaned value is non-empty,
                        // otherwise an empty string is put.
                        if(next == SongFieldName.ALBUM)
                        {
                            //Albums already saved so use a placeholder for the album
                            if(albumsSavedCount >0)
                            {
                                String album = cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey()));
                                if(album.length()>0)
                                {
                                    engine.put(next.getScriptVar(), "----ALBUM----");
                                }
                                else
                                {
                                    engine.put(next.getScriptVar(), "");
                                }
                            }
                            else
                            {
                                // With no albums saved the real album is put, plus indexed values
                                // when the variable holds multiple values.
                                engine.put(next.getScriptVar(), cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey())));
                                if (next.isMultiScriptVar())
                                {
                                    addIndexedValues(engine, song, next);
                                }
                            }
                        }
                        else
                        {
                            if (next == SongFieldName.ARTIST)
                            {
                                // With placeholders on, the artist marker is put and
                                // addIndexedValues is called without the isMultiScriptVar check
                                // used elsewhere.
                                if (isUsePlaceHolders)
                                {
                                    String artist = cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey()));
                                    if(artist.length()>0)
                                    {
                                        engine.put(next.getScriptVar(), "----ARTIST----");
                                    }
                                    else
                                    {
                                        engine.put(next.getScriptVar(), "");
                                    }
                                    addIndexedValues(engine, song, next);
                                }
                                else
                                {
                                    engine.put(next.getScriptVar(), cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey())));
                                    if (next.isMultiScriptVar())
                                    {
                                        addIndexedValues(engine, song, next);
                                    }
                                }
                            }
                            else if (next == SongFieldName.TITLE)
                            {
                                // With placeholders on, title gets only its marker and no indexed
                                // values.
                                if (isUsePlaceHolders)
                                {
                                    String title = cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey()));
                                    if(title.length()>0)
                                    {
                                        engine.put(next.getScriptVar(), "----TITLE----");
                                    }
                                    else
                                    {
                                        engine.put(next.getScriptVar(), "");
                                    }
                                }
                                else
                                {
                                    engine.put(next.getScriptVar(), cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey())));
                                    if (next.isMultiScriptVar())
                                    {
                                        addIndexedValues(engine, song, next);
                                    }
                                }
                            }
                            else
                            {
                                // Path variables are matched by script variable name and get the
                                // parts worked out above instead of a song field value; they reach
                                // here only because their SongFieldName also has a song field key.
                                if (next.getScriptVar().equals(SongFieldName.ORIGINAL_FILEPATH.getScriptVar()))
                                {
                                    engine.put(next.getScriptVar(), filepathField);
                                }
                                else if (next.getScriptVar().equals(SongFieldName.ORIGINAL_BASEFOLDER.getScriptVar()))
                                {
                                    engine.put(next.getScriptVar(), filepathBaseFolderField);
                                }
                                else if (next.getScriptVar().equals(SongFieldName.ORIGINAL_SUBFOLDER.getScriptVar()))
                                {
                                    engine.put(next.getScriptVar(), filepathSubFolderField);
                                }
                                else if (next.getScriptVar().equals(SongFieldName.ORIGINAL_FILENAME.getScriptVar()))
                                {
                                    engine.put(next.getScriptVar(), filepathFilenameField);
                                }
                                else
                                {
                                    // Any other field gets its cleaned value, with multiple values
                                    // joined by semicolon and space before cleaning.
                                    engine.put(next.getScriptVar(), cleanValue(next,song.getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(next.getSongFieldKey())));
                                    if (next.isMultiScriptVar())
                                    {
                                        addIndexedValues(engine, song, next);
                                    }
                                }

                            }
                        }


                    }
                }
            }
        }
        //Always add track, sample rate and bit rate
        engine.put("track",cleanValue(SongFieldName.TRACK,song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.TRACK)));
        // These are set after the loop, so they replace anything the loop put under the same
        // variable names, and they do not depend on UsedScriptFields or the placeholder flags.
        engine.put("samplerate",cleanValue(SongFieldName.AUDIO_SAMPLE_RATE,song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.AUDIO_SAMPLE_RATE)));
        engine.put("bitrate",cleanValue(SongFieldName.AUDIO_BIT_RATE,song.getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey.AUDIO_BIT_RATE)));
    }

    /**
     * ORIGINAL_FILENAME is the key passed for all four path parts, so they keep their separators,
     * with backslashes turned into '/' and the ends trimmed; every other key goes through
     * FilenameScriptHandler.convert, which replaces slashes. Artist is then cut to its first 150
     * characters, e.g. a 200-character artist keeps characters 0 to 149.
     */
    @Override
    public String cleanValue(FieldName key, String value)
    {
        //Allow Slashes to be used in original path information only
        if(key == SongFieldName.ORIGINAL_FILENAME)
        {
            value = value.replace('\\','/').trim();
        }
        else
        {
            value = FilenameScriptHandler.convert(value);
        }

        //Limit field max size
        if(key == SongFieldName.ARTIST)
        {
            if(value.length()>150)
            {
                value = value.substring(0,150);
            }
        }
        return value;
    }
}
