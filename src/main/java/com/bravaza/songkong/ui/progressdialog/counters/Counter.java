package com.bravaza.songkong.ui.progressdialog.counters;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Counter object which stores two components a Label used to describe the counter
 * and a JLabel (or JProgressBar if using indeterminate bar) to display the count value
 */
public class Counter
{
    /**
     * The current value of the count
     */
    protected AtomicInteger counter = new AtomicInteger(0);

    /**
     * A text description of what the count represents
     */
    private String text;

    /**
     * Label used to describe count
     */
    private JLabel label;

    /**
     * Used to show the current count value of the count
     */
    protected JLabel countAsTextField;

    /**
     * Indeterminant bars are used to display pending stats
     */
    private JProgressBar bar;

    /**
     * If true the count value is not written to the count label
     */
    protected boolean isRemainsIndeterminate = false;

    public void reset()
    {
        counter.set(0);
        // Always returns the bar to indeterminate, whatever the constructor chose, and blanks the
        // text until getCountAsTextField is next called.
        bar.setIndeterminate(true);
        countAsTextField.setText("");
    }

    /**
     * Affects only later getCountAsTextField calls; text already shown is left as it is.
     */
    public void setRemainsIndeterminate(boolean isRemainsIndeterminate)
    {
        this.isRemainsIndeterminate = isRemainsIndeterminate;
    }

    /**
     * Creates a counter with an indeterminate bar that shows its count value
     *
     * @param text
     */
    public Counter(String text)
    {
        this(text,true,false);
    }

    /**
     * @param text                  description of the count
     * @param isIndeterminate       use initial progress bar display
     * @param isRemainsIndeterminate leave the count label empty instead of showing the count
     */
    public Counter(String text, boolean isIndeterminate, boolean isRemainsIndeterminate)
    {
        this.text = text;
        label = new JLabel(text);
        this.isRemainsIndeterminate = isRemainsIndeterminate;
        if(isRemainsIndeterminate)
        {
            countAsTextField = new JLabel("");
        }
        else
        {
            countAsTextField = new JLabel(counter.toString());
        }

        // The range is 0 to 0; only the indeterminate flag is used.
        bar = new JProgressBar(0, 0);
        bar.setIndeterminate(isIndeterminate);
    }

    public String getText()
    {
        return text;
    }

    public JLabel getLabel()
    {
        return label;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String toString()
    {
        // E.g. "Files:3".
        return text + ":" + counter.toString();
    }

    /**
     * The label is refreshed only when this is called, so callers must call it to show the latest
     * count.
     */
    public JLabel getCountAsTextField()
    {
        if (!isRemainsIndeterminate)
        {
            countAsTextField.setText(counter.toString());
        }
        return countAsTextField;
    }

    public JProgressBar getBar()
    {
        return bar;
    }

    /**
     * Decrements the count, never going below zero
     *
     * @return int
     */
    public int decrement()
    {
        return counter.updateAndGet(currentValue -> currentValue > 0 ? currentValue - 1 : currentValue);
    }

    public int increment()
    {
        int currentValue = counter.incrementAndGet();
        return currentValue;
    }

    public void set(int value)
    {
        counter.set(value);
    }

    /**
     * Negative values are accepted and can take the count below zero.
     */
    public void add(int value)
    {
        counter.addAndGet(value);
    }

    public int getCount()
    {
        return counter.get();
    }

    public String getCountAsString()
    {
        return Integer.toString(counter.get());
    }
}
