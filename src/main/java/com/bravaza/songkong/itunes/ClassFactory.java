package com.bravaza.songkong.itunes;

import com4j.COM4J;

/**
 * This class provides methods to create COM objects of the following classes:
 * <ul>
 * <li>{@linkplain IiTunes iTunes Application}</li>
 * </ul>
 */
public abstract class ClassFactory {
    private ClassFactory() {
        // instanciation is not allowed
    }
    
    /**
     * Creates an instance of the "iTunes Application" coclass.
     */
    public static IiTunes createiTunesApp() {
        // Creates the iTunes application through COM by its class id. This only succeeds where
        // that COM class is registered.
        return COM4J.createInstance( IiTunes.class, "{DC0C2640-1415-4644-875C-6F4D769839BA}" );
    }
}
