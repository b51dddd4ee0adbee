package com.bravaza.songkong.analyse;

import com.bravaza.songkong.analyse.analyser.task.songsaver.Capitalizer;
import com.bravaza.songkong.analyse.duplicates.DuplicateArtistTitle;
import com.bravaza.songkong.analyse.duplicates.DuplicateKey;
import com.bravaza.songkong.analyse.duplicates.DuplicateMapper;
import com.bravaza.songkong.analyse.filename.AudioQualityComparator;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.multiselectoption.Capitalize;
import com.bravaza.songkong.analyse.multiselectoption.CharsetOption;
import com.bravaza.songkong.analyse.multiselectoption.MinimumFreeDiskSpace;
import com.bravaza.songkong.analyse.multiselectoption.NameKey;
import com.bravaza.songkong.analyse.scripter.ScriptProcessor;
import com.bravaza.songkong.analyse.toplevelanalyzer.diskmonitor.DiskSpaceStatus;
import com.bravaza.songkong.analyse.toplevelanalyzer.diskmonitor.MonitoredFileStore;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.fileloader.loader.FixCharsetEncodingSongsLoader;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.startdialog.scripter.Script;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileStoreAttributeView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.script.ScriptException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules that the jobs changing files rest on, through the program's own classes, with the
 * preferences of the default profiles as the program loads them.
 */
public class RuleJobsRulesTest
{
    private static final String TRACK_TITLE_MASK = "AlbumArtistorArtist/Album/DiscIfMultiDisc/Track - Title";

    @BeforeAll
    public static void start() throws Exception
    {
        ProgramStart.behindLicenceCheck();
        SongFieldName.setScriptVarMap();
    }

    /**
     * @return the option of the charset combo that names the charset
     */
    static int charsetOption(String name)
    {
        for (NameKey next : CharsetOption.getOptions())
        {
            if (next.getName().equals(name))
            {
                return next.getId();
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Makes the task's default profile the one in use, as starting the task does.
     */
    private static void useProfile(String task)
    {
        UserPreferences.switchProfiles(new Profile(new File(Platform.getPlatformPreferencesFolder(),
                "songkong_" + task + ".properties").toPath()));
    }

    @Test
    public void maskAddsDiscFolderOnlyForMultiDiscAlbum() throws Exception
    {
        useProfile("renamefiles");
        String mask = RenameMaskPreferences.getInstance().getFilenameMaskByName(TRACK_TITLE_MASK);
        Song song = song("Halvorsen Quartet", "Adagio cantabile");
        FileNameFormatter flac = FileNameFormatter.getInstanceOf(AudioFormat.FLAC);
        assertEquals("Halvorsen Quartet/Kastner: String Quartet No. 2/03 - Adagio cantabile",
                flac.formatFromMask(mask, song, 0, 20, false, 259));
        song.setField(SongFieldKey.DISC_TOTAL, "2");
        assertEquals("Halvorsen Quartet/Kastner: String Quartet No. 2/Disc 01/01 - 03 - Adagio cantabile",
                flac.formatFromMask(mask, song, 0, 20, false, 259));
    }

    @Test
    public void nameOverPathLimitShortensTitleNotFolders() throws Exception
    {
        useProfile("renamefiles");
        String mask = RenameMaskPreferences.getInstance().getFilenameMaskByName(TRACK_TITLE_MASK);
        Song song = song("Halvorsen Quartet", "Adagio cantabile ma non troppo e con molto sentimento");
        String name = FileNameFormatter.getInstanceOf(AudioFormat.FLAC).formatFromMask(mask, song, 0, 20, true, 90);
        assertEquals("Halvorsen Quartet/Kastner: String Quartet No. 2/03 - Adagio cantabile", name);
        assertEquals(90, 20 + 1 + name.length());
    }

    @Test
    public void duplicateKeyIgnoresCaseAndBetterFormatIsKept()
    {
        useProfile("deleteduplicates");
        SongFile flac = songFile(1, "/music/b/lantern.flac", "The Larkspur Wires", "LANTERN STREET");
        SongFile mp3 = songFile(2, "/music/c/01 Lantern Street.mp3", "the larkspur wires", "Lantern Street");
        // within one audio format only, so the two stay apart and show their keys
        UserOption.DELETE_DUPLICATES_WITHIN_AUDIOFORMAT_ONLY.getUserPref().setValue(Boolean.TRUE);
        DuplicateMapper mapper = DuplicateArtistTitle.getInstance();
        mapper.reset();
        mapper.addSong(flac);
        mapper.addSong(mp3);
        Set<String> keys = mapper.getMap().keySet().stream().map(DuplicateKey::getKey).collect(Collectors.toSet());
        assertEquals(Set.of(".flacthe larkspur wires:lantern street", ".mp3the larkspur wires:lantern street"), keys);

        List<SongFile> copies = new ArrayList<>(List.of(flac, mp3));
        copies.sort(new AudioQualityComparator());
        assertSame(flac, copies.get(1), "the best copy sorts last and is kept");
    }

    @Test
    public void titleCaseKeepsTagsAndListedUppercaseWords()
    {
        useProfile("autoedit");
        Capitalizer titleCase = new Capitalizer(Capitalize.TITLE_CASE.ordinal());
        assertEquals("Adagio Cantabile [live]", titleCase.formatValue("adagio CANTABILE [live]"));
        assertEquals("Adagio cantabile",
                new Capitalizer(Capitalize.SENTENCE_CASE.ordinal()).formatValue("ADAGIO CANTABILE"));
        // the word lists are read when a capitalizer is made
        BooleanUserPreference.IS_MAKE_UPPERCASE.setValue(Boolean.TRUE);
        TextUserPreference.CAPITALIZER_UPPERCASE_LIST.setValue("BBC,UK*");
        assertEquals("Live At The BBC UKULELE",
                new Capitalizer(Capitalize.TITLE_CASE.ordinal()).formatValue("live at the bbc ukulele"));
    }

    @Test
    public void charsetIsRepairedOnlyInChosenFields(@TempDir Path music) throws Exception
    {
        useProfile("incorrectencoding");
        File mp3 = music.resolve("04.mp3").toFile();
        Charset cp1251 = Charset.forName("windows-1251");
        RuleJobsTest.writeMisencodedMp3(mp3, "Песня о море", cp1251);
        IntegerUserPreference.CHARSET.setValue(String.valueOf(charsetOption("windows-1251")));
        BooleanUserPreference.IS_OVERRIDE_CHARSET_FOR_ID3.setValue(Boolean.TRUE);
        try
        {
            assertEquals("Песня о море", readTitleAfterLoaderFor(mp3, "TITLE,"));
            assertEquals(new String("Песня о море".getBytes(cp1251), StandardCharsets.ISO_8859_1),
                    readTitleAfterLoaderFor(mp3, "ARTIST,"));
        }
        finally
        {
            TagOptionSingleton.getInstance().setToDefault();
        }
    }

    @Test
    public void scripterScriptJoinsComposersAndBadScriptFails(@TempDir Path music) throws Exception
    {
        useProfile("scripter");
        FileMapping files = new FileMapping(music);
        files.configureBaseFolders(false);
        AbstractModifySongsController.setFileMapping(files);
        String script = null;
        for (Script next : ScripterPreferences.initScriptListFromFile())
        {
            if (next.getName().equals("Make Composer Single Value"))
            {
                script = next.getMask();
            }
        }
        Song song = song("Halvorsen Quartet", "Scherzo");
        song.setField(SongFieldKey.ORIGINAL_FILENAME, music.resolve("03.flac").toString());
        song.setField(SongFieldKey.COMPOSER, "Aurelio Kastner\u0000Mira Vell");
        ScriptProcessor scripts = new ScriptProcessor();
        assertEquals("Aurelio Kastner; Mira Vell", scripts.evaluateScript(script, song).get("composer").getNewValue());
        assertThrows(ScriptException.class, () -> scripts.evaluateScript("composer=makeSingleValue(", song));
    }

    @Test
    public void volumeBelowTwoGigabytesIsCriticalUnderTheTwoGigabyteMinimum()
    {
        GeneralPreferences.getInstance().setMinimumDiskSpace(MinimumFreeDiskSpace.SIZE_2GB.ordinal());
        try
        {
            DiskSpaceStatus status = new MonitoredFileStore(volume(MonitoredFileStore.ONE_GB), Path.of("/music")).check();
            assertTrue(status.isCritical(), String.valueOf(status.getState()));
        }
        finally
        {
            GeneralPreferences.getInstance().setMinimumDiskSpace(MinimumFreeDiskSpace.SIZE_250MB.ordinal());
        }
    }

    /**
     * A volume of 100 GB with the given space usable.
     */
    private static FileStore volume(long usable)
    {
        return new FileStore()
        {
            public String name() { return "music"; }
            public String type() { return "ext4"; }
            public boolean isReadOnly() { return false; }
            public long getTotalSpace() { return 100 * MonitoredFileStore.ONE_GB; }
            public long getUsableSpace() { return usable; }
            public long getUnallocatedSpace() { return usable; }
            public boolean supportsFileAttributeView(Class<? extends FileAttributeView> type) { return false; }
            public boolean supportsFileAttributeView(String name) { return false; }
            public <V extends FileStoreAttributeView> V getFileStoreAttributeView(Class<V> type) { return null; }
            public Object getAttribute(String attribute) { return null; }
        };
    }

    private static String readTitleAfterLoaderFor(File mp3, String fields) throws Exception
    {
        TagOptionSingleton.getInstance().setToDefault();
        TextUserPreference.FIELDS_FIX_CHARSET.setValue(fields);
        new FixCharsetEncodingSongsLoader(new FileMapping(List.of(mp3)), false);
        return AudioFileIO.read(mp3).getTag().getFirst(FieldKey.TITLE);
    }

    private static Song song(String albumArtist, String title)
    {
        Song song = new Song();
        song.setField(SongFieldKey.ORIGINAL_FILENAME, "/music/in/03.flac");
        song.setField(SongFieldKey.ALBUM_ARTIST, albumArtist);
        song.setField(SongFieldKey.ALBUM, "Kastner: String Quartet No. 2");
        song.setField(SongFieldKey.TITLE, title);
        song.setField(SongFieldKey.TRACK, "3");
        song.setField(SongFieldKey.DISC_NO, "1");
        song.setField(SongFieldKey.DISC_TOTAL, "1");
        return song;
    }

    private static SongFile songFile(int recNo, String filename, String artist, String title)
    {
        SongFile songFile = new SongFile(filename);
        songFile.setRecNo(recNo);
        songFile.setAudioBitsPerSample("16");
        songFile.setField(SongFieldKey.ARTIST, artist);
        songFile.setField(SongFieldKey.TITLE, title);
        return songFile;
    }
}
