package com.bravaza.songkong.ui.swing;

import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that keeps its elements in their natural order, so an added mask or script
 * takes its place in the list
 */
public class SortedComboBoxModel<E extends Comparable<? super E>> extends DefaultComboBoxModel<E>
{
    /**
     * @param items initial elements, sorted in place
     */
    public SortedComboBoxModel(Vector<E> items)
    {
        super(sorted(items));
    }

    private static <E extends Comparable<? super E>> Vector<E> sorted(Vector<E> items)
    {
        Collections.sort(items);
        return items;
    }

    /**
     * Insert the element before the first element that sorts after it
     */
    @Override
    public void addElement(E element)
    {
        int index = 0;
        while (index < getSize() && getElementAt(index).compareTo(element) <= 0)
        {
            index++;
        }
        insertElementAt(element, index);
        if (getSize() == 1 && getSelectedItem() == null)
        {
            setSelectedItem(element);
        }
    }
}
