/*
 * Replaces a DeletionCriteria value with its label message before passing it on to
 * StripedListRenderer, which keeps striping and selection drawing. Any other value is passed
 * through unchanged.
 */
package com.bravaza.songkong.ui.guielement;

import com.bravaza.songkong.analyse.filename.DeletionCriteria;

import java.awt.Component;

import javax.swing.JList;

/**
 * Shows each deletion criteria of the preferred deletion list by its label
 */
public class DeleteCriteraRenderer extends StripedListRenderer
{
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Object label = value instanceof DeletionCriteria ? ((DeletionCriteria) value).getLabel().getMsg() : value;
        return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
    }
}
