package com.bravaza.songkong.action;

import com.bravaza.songkong.server.CmdRemote;

/**
 * Launch Command Remote on its own background thread
 */
public class CmdRemoteTask implements Runnable
{
    @Override
    public void run()
    {
        // Each run builds a fresh remote and sets it minimal before starting it.
        CmdRemote remote = new CmdRemote();
        remote.setMinimal();
        remote.start();
    }
}
