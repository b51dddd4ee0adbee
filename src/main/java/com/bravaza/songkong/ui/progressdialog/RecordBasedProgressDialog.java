/*
 * Progress dialog with one row per Counter: a label, a progress bar and, optionally, a count
 * field, under a "started at" line. A subclass must call setCounters before setupDialog, which
 * lays out every counter in a GroupLayout and adds a button panel when the dialog is cancellable.
 * setMaximum and refreshProgress look up a counter by its map key. When called off the Swing event
 * thread, they queue their work onto it. Cancelling stops the SongKong task, cancels any attached
 * SwingWorker and disposes the dialog.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.analyse.analyser.Counter;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Basic class for displaying a progress dialog with a row for each counter
 */
public class RecordBasedProgressDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Optional; cancelTask cancels it only when one has been set.
     */
    protected SwingWorker swingWorker;

    /**
     * kk gives hours 1 to 24, so midnight shows as 24.
     */
    protected DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    /**
     * Captured when the dialog object is created, and shown as the start time.
     */
    private Date startDate = new Date();

    /**
     * Keys are the indices passed to setMaximum and refreshProgress; row order follows the map's
     * own iteration order.
     */
    private Map<Integer, Counter> counters;

    protected JPanel buttonPanel;

    private boolean isShowCounter;

    private boolean isCancellable;


    /**
     * Only stores the flags and shows a wait cursor; the form is not built until setupDialog.
     */
    public RecordBasedProgressDialog(JFrame frame, String title, boolean isModal, boolean isShowCounter, boolean isCancellable)
    {
        super(frame, title, isModal);
        this.isShowCounter = isShowCounter;
        this.isCancellable = isCancellable;
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    }

    /**
     * Set bars to display
     * @param counters
     */
    public void setCounters(Map<Integer,Counter> counters)
    {
        this.counters = counters;
    }


    /**
     * Get bars to display
     *
     */
    public Map<Integer,Counter> getCounters()
    {
        return counters;
    }


    /**
     * Setup the Icon to display in dialog
     */
    protected Icon setupIcon()
    {
        return UIManager.getDefaults().getIcon("OptionPane.informationIcon");
    }

    /**
     * Set up the dialog form display
     */
    protected void setupDialog()
    {
        // Builds two matching GroupLayout trees. Horizontally, the date row sits above a row of
        // columns for labels, bars and counts. Vertically, the date is followed by one aligned row
        // per counter. Every component must appear in both trees.
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(
            BORDER_SIZE,
            BORDER_SIZE,
            BORDER_SIZE,
            BORDER_SIZE));

        JPanel mainPanel = new JPanel();

        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup(); //Horizontal Row (for the counters)
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup(); //Horizon Row (for started date)
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup(); //Horizontal Column (for labels)
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup(); //Horizontal Column (for bars)
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup(); //Horizontal Column (for completed)
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup(); //Horizontal Column (for rows and started date

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup(); //Vertical Row

        JLabel dateField = new JLabel(InfoMessage.MSG_STARTED_AT.getMsg(df.format(startDate)));
        hs2
            .addContainerGap()
            .addComponent(dateField)
            .addContainerGap();


        // Separate passes fill each column group, so every label lines up with the others, and
        // likewise every bar.
        for(Iterator<Counter> i=counters.values().iterator();i.hasNext();)
        {
            Counter next = i.next();
            hp1.addComponent(next.getLabel());
        }

        for(Iterator<Counter> i=counters.values().iterator();i.hasNext();)
        {
            Counter next = i.next();
            hp2.addComponent(next.getBar());
        }

        if(isShowCounter)
        {
            for(Iterator<Counter> i=counters.values().iterator();i.hasNext();)
            {
                Counter next = i.next();
                hp3.addComponent(next.getCountAsTextField());
            }

            hs1
                .addContainerGap()
                .addGroup(hp1)
                .addGap(10)
                .addGroup(hp2)
                .addGap(10)
                .addGroup(hp3)
                .addContainerGap();
        }
        else
        {
            hs1
                .addContainerGap()
                .addGroup(hp1)
                .addGap(10)
                .addGroup(hp2)
                .addContainerGap();
        }

        // The date row and the counter row share one parallel group, so both span the same width.
        hp4
            .addGroup(hs2)
            .addGroup(hs1);

        layout.setHorizontalGroup(hp4);

        vs1.addContainerGap();
        vs1.addComponent(dateField);
        vs1.addGap(5);
        // Each row groups the same components used in the columns, keeping a counter's label, bar
        // and count on one line; rows are 5 pixels apart.
        for(Iterator<Counter> i=counters.values().iterator();i.hasNext();)
        {
            Counter next = i.next();
            if(isShowCounter)
            {
                vs1
                    .addGroup(layout.createParallelGroup()
                        .addComponent(next.getLabel())
                        .addComponent(next.getBar())
                        .addComponent(next.getCountAsTextField())
                    );
                vs1.addGap(5);
            }
            else
            {
                vs1
                    .addGroup(layout.createParallelGroup()
                        .addComponent(next.getLabel())
                        .addComponent(next.getBar())
                    );
                vs1.addGap(5);
            }
        }

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

        // buttonPanel is only created here, so the second check prevents adding a null panel when
        // not cancellable; subclasses override setupButtons to supply their own buttons.
        if (isCancellable)
        {
            setupButtons();
        }
        topPanel.add(mainPanel, BorderLayout.CENTER);
        if (isCancellable)
        {
            topPanel.add(buttonPanel, BorderLayout.SOUTH);
        }

        getContentPane().add(topPanel);
        positionDisplay();

        // The window's close control does nothing; the dialog is closed through cancelTask or
        // close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Packed last, so the size fits all rows and buttons added above.
        pack();
    }

    /**
     * Setup the button panel with a cancel button
     */
    public void setupButtons()
    {
        // Single cancel button whose clicks go to this dialog's actionPerformed.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
    }

    /**
     * Set Maximum
     *
     * @param maximum
     */
    public void setMaximum(final int index,final int maximum)
    {
        // Keys with no counter are ignored. Setting a maximum also turns off indeterminate mode,
        // so the bar starts showing real progress.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        if(counters.get(index)!=null)
                        {
                            counters.get(index).getBar().setMaximum(maximum);
                            counters.get(index).getBar().setIndeterminate(false);
                        }
                    }
                }
            );
        }
        else
        {
            if(counters.get(index)!=null)
            {
                counters.get(index).getBar().setMaximum(maximum);
                counters.get(index).getBar().setIndeterminate(false);
            }
        }
    }

    /**
     * Get maximum of the first progress bar
     * @return
     */
    public int getMaximum()
    {
        // Assumes a counter exists at key 0.
        return counters.get(0).getBar().getMaximum();
    }

    /**
     * Setting counter, and updating any field to display those counter values
     * @param index
     */
    public void refreshProgress(final int index)
    {
        // On the queued path the counter value is read when the Runnable runs, so the bar shows
        // the latest count then, not the count at call time.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(
                new Runnable()
                {
                    public void run()
                    {
                        if(counters.get(index)!=null)
                        {
                            int newValue = counters.get(index).getCounter().intValue();
                            counters.get(index).getBar().setValue(newValue);
                            counters.get(index).getCountAsTextField();
                            counters.get(index).getCountAsTextField().updateUI();
                            if(index==9)
                                MainWindow.logger.severe("Refreshing:"+index+":"+counters.get(index).getBar().isIndeterminate()+":"+newValue);
                        }
                    }
                }
            );
        }
        else
        {
            if(counters.get(index)!=null)
            {
                int newValue = counters.get(index).getCounter().intValue();
                counters.get(index).getBar().setValue(newValue);
                counters.get(index).getCountAsTextField();
            }
        }
    }

    /**
     * Stop doing current task and reset dialog/button for next task.
     */
    public void cancelTask()
    {
        // The task is stopped before the worker is cancelled with interruption; the dialog is
        // disposed in every case.
        SongKong.stopTask();
        if (swingWorker != null)
        {
            swingWorker.cancel(true);
        }
        dispose();
    }

    public void close()
    {
        MainWindow.logger.severe("Close Progress Dialog");
        this.dispose();
    }

    /**
     * cancelTask
     */
    public void actionPerformed(ActionEvent e)
    {
        // Marks the stop as user-initiated before cancelling; subclasses that override cancelTask
        // still get this flag.
        SongKong.userCancelled();
        cancelTask();
    }


    public SwingWorker getSwingWorker()
    {
        return swingWorker;
    }

    /**
     *
     * @param swingWorker
     */
    public void setSwingWorker(SwingWorker swingWorker)
    {
        this.swingWorker = swingWorker;
    }


    /**
     * Toggles the task between paused and running from a JToggleButton's state. The button label
     * is swapped to Continue or Pause through invokeLater.
     */
    class PauseListener implements ActionListener
    {
        private JToggleButton button;

        public PauseListener( JToggleButton button)
        {
            this.button = button;
        }

        public void actionPerformed(ActionEvent ae)
        {
            if(button.isSelected())
            {
                SongKong.pauseTask();

                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                         public void run()
                         {
                            button.setText(TextLabel.CONTINUEBUTTON.getMsg());
                         }
                     }
                );
            }
            else
            {
                SongKong.continueTask();

                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        public void run()
                        {
                            button.setText(TextLabel.PAUSEBUTTON.getMsg());
                        }
                    }
                );
            }

        }


    }
}
