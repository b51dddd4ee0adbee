/*
 * Implemented by option components that can hand out their help label.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

public interface HelpLabel {
/**
 * Get helplabel
 *
 */
    public SongKongHelpLabel getHelpLabel();
}
