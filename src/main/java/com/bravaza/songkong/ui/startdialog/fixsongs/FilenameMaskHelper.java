package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songkong.util.Platform;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Helper methods for loading example song data from example mask properties files
 */
public class FilenameMaskHelper {

    public static String EXAMPLE_MASK_FILENAME = "songkong_examplemask";

    private static Properties exampleRenameMask;

    public static ScripterExampleContainer setupExample(Path path) {
        SongFieldName.setScriptVarMap();
        MusicBrainzFieldName.setScriptVarMap();
        DiscogsFieldName.setScriptVarMap();

        ScripterExampleContainer sec = new ScripterExampleContainer();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path.toFile()), "UTF8")) {
            exampleRenameMask = new Properties();
            exampleRenameMask.load(reader);

            for (Map.Entry<Object, Object> next : exampleRenameMask.entrySet()) {
                String scriptvar = (String) next.getKey();
                String value = (String) next.getValue();

                //Multiple values are written separated by ;;; and stored null separated
                value = value.replace(";;;", "\u0000");

                //The scriptvar determines whether it is Metadata, MusicBrainz or Discogs
                SongFieldName fieldName = SongFieldName.findByScriptVar(scriptvar);
                if (fieldName != null) {
                    sec.getSong().setField(fieldName.getSongFieldKey(), value);

                } else {
                    MusicBrainzFieldName mbf = MusicBrainzFieldName.findByScriptVar(scriptvar);
                    if (mbf != null) {
                        sec.getMbMap().put(mbf, value);

                    } else {
                        DiscogsFieldName df = DiscogsFieldName.findByScriptVar(scriptvar);
                        if (df != null) {
                            sec.getDiscogsMap().put(df, value);
                        }
                    }
                }
            }
            return sec;

        } catch (FileNotFoundException fnfe) {
            throw new RuntimeException("Missing file:" + path);
        } catch (IOException ioe) {
            throw new RuntimeException("Error accessing file:" + path);
        }
    }

    public static Map<Path, ScripterExampleContainer> setupExamples() {
        Map<Path, ScripterExampleContainer> examples = new LinkedHashMap<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Platform.getPlatformPreferencesFolder().toPath(), EXAMPLE_MASK_FILENAME + "*.properties")) {
            for (Path path : stream) {
                examples.put(path, setupExample(path));
            }
        } catch (IOException ex) {
            MainWindow.logger.severe(ex.getMessage());
        }
        return examples;
    }
}
