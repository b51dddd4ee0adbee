package com.bravaza.songkong.ui.progressdialog.counters;

import javax.swing.JLabel;

/**
 * Counter associated with tracking progress bars that are used during a given report.
 *
 *
 */
public class ReportCounter extends Counter
{
    public ReportCounter(String text)
    {
        super(text);
    }

    public ReportCounter(String text,boolean isIndeterminate,boolean isRemainsIndeterminate)
    {
        super(text,isIndeterminate,isRemainsIndeterminate);
    }

    /**
     * Increment by 1
     */
    public int increment()
    {
        // Atomic, so calls from several threads are all counted. Returns the new value.
        int newVal = counter.incrementAndGet();
        return newVal;
    }

    public void set(int value)
    {
        counter.set(value);
    }

    public void add(int value)
    {
        counter.addAndGet(value);
    }

    /*
     * Return a label using the current value of the count as a percentage, unless the counter
     * remains indeterminate
     */
    public JLabel getCountAsTextField()
    {
        // The raw value gets a percent sign, so it is expected to be in the range 0 to 100; for
        // example, 45 shows "45%". A counter that remains indeterminate keeps its existing text.
        if(!isRemainsIndeterminate)
        {
            countAsTextField.setText(counter.toString()+"%");
        }
        return countAsTextField;
    }
}
