package com.bravaza.songkong.server;

import com.bravaza.songkong.cmdline.ProgramStart;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Remote mode, started as "-r" runs it behind the licence check, serves its start page and the
 * folder tree that the page asks for.
 */
public class RemoteStartTest
{
    @Test
    public void startPageAnswersWithFolderTreeAndTasks() throws Exception
    {
        ProgramStart.remote();
        var page = ProgramStart.get("/");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("action=\"/start.task\""), page.body());
        assertTrue(page.body().contains("name=\"statusreport\""), page.body());
        assertTrue(page.body().contains("name=\"fixsongs\""), page.body());
        assertTrue(page.body().contains("id=\"jstree\""), page.body());
    }

    @Test
    public void folderTreeListsTheRootFolders() throws Exception
    {
        ProgramStart.remote();
        var tree = ProgramStart.get("/foldertree?id=%23");
        assertEquals(200, tree.statusCode());
        assertTrue(tree.body().contains("\"id\":\"/tmp\""), tree.body());
    }
}
