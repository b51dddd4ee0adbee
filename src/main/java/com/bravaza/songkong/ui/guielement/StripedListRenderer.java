package com.bravaza.songkong.ui.guielement;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * List renderer that shades every other row with the table alternate row colour of the look and
 * feel, so lists look like the tables
 */
public class StripedListRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Color alternate = UIManager.getColor("Table.alternateRowColor");
        if (!isSelected && alternate != null && index % 2 == 1)
        {
            component.setBackground(alternate);
        }
        return component;
    }
}
