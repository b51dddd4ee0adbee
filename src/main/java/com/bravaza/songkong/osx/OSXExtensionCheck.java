package com.bravaza.songkong.osx;

/**
 * Checks whether the Apple extension classes can be loaded
 */
public class OSXExtensionCheck
{
    public static boolean isExtensionsAvailable()
    {
        boolean isAvailable = false;
        try
        {
            // Loading by name means this also runs on JVMs where the Apple class is absent.
            Class.forName("com.apple.eawt.OpenFilesHandler");
            isAvailable=true;
        }
        catch(ClassNotFoundException cnwe)
        {
            //Ignore
        }
        return isAvailable;
    }
}
