/*
 * Holds boolean flags that describe the environment SongKong is running in, each starting false
 * and changed only through its own setter. The class keeps no rule between the flags: for example,
 * setting isN1Old or isN1New does not change isN1, so callers must set each of them themselves.
 */
package com.bravaza.songkong.cmdline;

public class SongKongConfig
{
    private boolean isN1 = false;
    private boolean isN1Old = false;
    private boolean isN1New = false;
    private boolean isSonicTransporter = false;
    private boolean isDocker = false;
    private boolean isMacosMusicSupported = false;
    private boolean isRemote = false;

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean remote) {
        isRemote = remote;
    }

    public boolean isN1()
    {
        return isN1;
    }
    public void setN1(boolean b)
    {
        this.isN1 = b;
    }
    public boolean isSonicTransporter()
    {
        return isSonicTransporter;
    }
    public void setSonicTransporter(boolean b)
    {
        this.isSonicTransporter = b;
    }
    public boolean isDocker()
    {
        return isDocker;
    }

    public void setDocker(boolean b) {this.isDocker =b; }

    public boolean isN1Old() {
        return isN1Old;
    }

    public void setN1Old(boolean n1Old) {
        isN1Old = n1Old;
    }

    public boolean isN1New() {
        return isN1New;
    }

    public void setN1New(boolean n1New) {
        isN1New = n1New;
    }

    public boolean isMacosMusicSupported() {
        return isMacosMusicSupported;
    }

    public void setMacosMusicSupported(boolean macosMusicSupported) {
        isMacosMusicSupported = macosMusicSupported;
    }
}
