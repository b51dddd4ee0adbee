/*
 * Parses one sample command line through JCommander into a fresh CmdLineOptions and checks each
 * decoded field.
 */
package com.bravaza.songkong.cmdline;

import com.beust.jcommander.JCommander;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The command line that SongKong.main hands on is decoded into CmdLineOptions by JCommander.
 */
public class CmdLineOptionsTest
{
    @Test
    public void taskFlagProfileOverridesAndFilesAreDecoded()
    {
        CmdLineOptions options = new CmdLineOptions();
        // The test expects the value of -o to be split at the comma into two entries, and the two
        // paths that follow no flag to land in files.
        JCommander.newBuilder().addObject(options).build()
                .parse("-s", "-p", "mine", "-o", "a=1,b=2", "/music/one", "/music/two");
        assertTrue(options.statusReport);
        // Only the task flag given, -s, is set, and fixSongs stays false.
        assertFalse(options.fixSongs);
        assertEquals("mine", options.profile);
        assertEquals(List.of("a=1", "b=2"), options.options);
        assertEquals(List.of("/music/one", "/music/two"), options.files);
    }
}
