/*
 * Holds three string constants: a data attribute name and two plain values.
 */
package com.bravaza.songkong.server.bootstrap;

public class BSHtml {

    public static final String DATA_NAME="data-name";
    public static final String DATA_TOOLTIP="tooltip";
    public static final String DATA_BOTTOM="bottom";
}
