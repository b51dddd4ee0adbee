/*
 * Builds and drives a progress window with a start time, a wrapping status message, one row per
 * counter (label, bar and an optional count field) and an optional cancel button. Subclasses must
 * call setCounters before setupDialog, because the layout loops over the counter map. setupDialog
 * calls setupButtons only when the dialog is cancellable, and subclasses may override setupButtons
 * to supply other buttons. Task code then calls setMaximum and refreshProgress with a counter key,
 * and both are moved onto the event dispatch thread when called from another thread. Cancelling
 * stops the global task, cancels any attached worker and disposes the dialog.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counter;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Parent class for showing progress of a task, subclasses modify the progress bars available
 */
public class ProgressDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Worker that runs the task, set through setSwingWorker; it may be null, and then cancelTask
     * only stops the task and disposes.
     */
    protected SwingWorker swingWorker;

    protected static DateTimeFormatter dtf = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM);

    /**
     * Captured when the dialog object is constructed, so the label shows construction time, not
     * the time the dialog becomes visible.
     */
    private Date startDate = new Date();

    /**
     * Keyed by the index callers pass to setMaximum and refreshProgress; the map's iteration order
     * fixes the row order, so a LinkedHashMap keeps insertion order while a HashMap gives no
     * guaranteed order.
     */
    private Map<Integer,Counter> counters;

    /**
     * Created by setupButtons and added to the layout only when isCancellable is true.
     */
    protected JPanel buttonPanel;
    private boolean isShowCounter;
    private boolean isCancellable;
    /**
     * Null until setupDialog runs; refreshProgress checks for null before it updates the message.
     */
    private JTextArea textualProgressLabel;

    public ProgressDialog(JFrame frame, String title, boolean isModal, boolean isShowCounter, boolean isCancellable)
    {
        super(frame, title, isModal);
        this.isShowCounter = isShowCounter;
        this.isCancellable = isCancellable;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected  void setWindowClosingListener()
    {
        // Closing the window then leaves it open, and cancelTask decides whether to dispose;
        // setupDialog sets this close operation but adds no listener, so closing does nothing
        // unless this method is also called.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        //Closing the dialog is treated the same as pressing cancel
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                cancelTask();
            }
        });
    }

    /**
     * Set Map holding labels,progressbars and textfields
     * @param counters
     */
    public void setCounters(Map<Integer,Counter> counters)
    {
        this.counters=counters;
    }

    /**
     * Get Map holding labels,progressbars and textfields
     * @return
     */
    public Map<Integer, Counter> getCounters()
    {
        return counters;
    }

    /**
     * @return the display icon (if null then there won't be one)
     */
    protected Icon setupIcon()
    {
        return UIManager.getDefaults().getIcon("OptionPane.informationIcon");
    }

    /**
     * setup
     */
    @SuppressWarnings({"HardcodedFileSeparator", "ConstantConditions"})
    protected void setupDialog()
    {
        //Setup Display
        final JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        JPanel mainPanel = new JPanel();
        // Each axis is built separately: horizontally, hs2 spans the date and message (hp5), hs1
        // holds the label, bar and count columns (hp1, hp2, hp3), and hp4 lays those two rows in
        // parallel; vertically, vs1 stacks date, message, then one row per counter.
        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp5 = layout.createParallelGroup();

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

        // java.util.Date is turned into a LocalDateTime in the system zone because
        // DateTimeFormatter cannot format a Date directly.
        JLabel dateField=new JLabel(InfoMessage.MSG_STARTED_AT.getMsg(dtf.format(startDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime())));
        hp5.addComponent(dateField);


        // Starts from the current global message, with null shown as an empty string.
        textualProgressLabel = new JTextArea(Counters.getTextualProgress()!=null? Counters.getTextualProgress(): "");
        // Styled as a read-only, transparent, unfocusable label so that long messages wrap on word
        // boundaries at about 30 columns.
        textualProgressLabel.setEditable(false);
        textualProgressLabel.setOpaque(false);
        textualProgressLabel.setLineWrap(true);
        textualProgressLabel.setWrapStyleWord(true);
        textualProgressLabel.setFocusable(false);
        textualProgressLabel.setColumns(30);

        //Get default label appearance
        textualProgressLabel.setFont(UIManager.getFont("Label.font"));
        textualProgressLabel.setForeground(UIManager.getColor("Label.foreground"));
        hp5.addComponent(textualProgressLabel);
        hs2.addContainerGap().addGroup(hp5).addContainerGap();
        
        // One loop per column, because each column is its own parallel group; every component must
        // also be added once on the vertical axis below.
        for(Counter next:counters.values())
        {
            hp1.addComponent(next.getLabel());
        }

        for(Counter next:counters.values())
        {
            hp2.addComponent(next.getBar());
        }

        if(isShowCounter)
        {
            for(Counter next:counters.values())
            {
                hp3.addComponent(next.getCountAsTextField());
            }
            // The count column is added only when counts are shown, with 10-pixel gaps between the
            // columns.
            hs1.addContainerGap().addGroup(hp1).addGap(10).addGroup(hp2).addGap(10).addGroup(hp3).addContainerGap();
        }
        else
        {
            hs1.addContainerGap().addGroup(hp1).addGap(10).addGroup(hp2).addContainerGap();
        }

        hp4.addGroup(hs2).addGroup(hs1);
        layout.setHorizontalGroup(hp4);


        
        vs1.addContainerGap();
        vs1.addComponent(dateField);
        vs1.addGap(5);
        vs1.addComponent(textualProgressLabel);
        vs1.addGap(5);

        for(Counter next:counters.values())
        {
            if(isShowCounter)
            {
                // Each row is centred and holds the same components as the columns, so GroupLayout
                // lines up row i across the label, bar and count columns.
                vs1.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(next.getLabel()).addComponent(next.getBar()).addComponent(next.getCountAsTextField()));
                vs1.addGap(5);
            }
            else
            {
               vs1.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(next.getLabel()).addComponent(next.getBar()));
               vs1.addGap(5);
            }
        }
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);

        //Sort Buttons
        if(isCancellable)
        {
            // Must run before buttonPanel is added below, since setupButtons is what creates the
            // panel.
            setupButtons();
        }

        topPanel.add(mainPanel, BorderLayout.CENTER);
        if(isCancellable)
        {
            topPanel.add(buttonPanel, BorderLayout.SOUTH);
        }

        getContentPane().add(topPanel);

        //Position Display
        positionDisplay();

        //Ensure that simply pressing close equivalent to Cancel
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);


        // Sizes the dialog to the preferred sizes of the rows built above.
        pack();
    }

    /**
     * Setup Button panel with Cancel Button
     */
    public void setupButtons()
    {
        this.buttonPanel=new JPanel();
        this.buttonPanel.setLayout(new FlowLayout());

        // buttonCancelName comes from the parent dialog class; the button reports to this dialog's
        // actionPerformed.
        JButton cancelButton=new JButton(buttonCancelName);
        cancelButton.addActionListener(this);
        this.buttonPanel.add(cancelButton);
    }

    /**
     * Set progress bar maximum
     * <p/>
     * Also sets indeterminate to false.
     * @param index
     * @param maximum
     */
    public void setMaximum(final int index, final int maximum)
    {
        // Swing components may only be changed on the event dispatch thread, so from other threads
        // the update is queued with invokeLater and is not yet visible when this method returns.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(counters.get(index)!=null)
                    {
                        counters.get(index).getBar().setMaximum(maximum);
                        // A known maximum ends the indeterminate animation so that the bar shows
                        // real progress.
                        counters.get(index).getBar().setIndeterminate(false);
                    }
                }
            });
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

    public int getMaximum()
    {
        // Reads only the bar stored under key 0.
        return counters.get(0).getBar().getMaximum();
    }

    /**
     * Refresh the display using the current counter values
     * @param index
     */
    public void refreshProgress(final int index)
    {
        // The status message is refreshed even when the index has no counter, so a call with any
        // index still updates the text.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(counters.get(index)!=null)
                    {
                        // The bar shows the counter's count against the bar's maximum; for
                        // example, a count of 40 with maximum 200 fills a fifth of the bar.
                        int newValue = counters.get(index).getCount();
                        counters.get(index).getBar().setValue(newValue);
                        counters.get(index).getCountAsTextField();
                        counters.get(index).getCountAsTextField().updateUI();
                    }
                    if(textualProgressLabel!=null)
                    {
                        textualProgressLabel.setText(Counters.getTextualProgress());
                        textualProgressLabel.revalidate();
                        // Repacked because new text can wrap onto more lines and needs a taller
                        // dialog.
                        pack();                    
                    }
                }
            });
        }
        else
        {
            if(counters.get(index)!=null)
            {
                int newValue = counters.get(index).getCount();
                counters.get(index).getBar().setValue(newValue);                
                counters.get(index).getCountAsTextField();
            }
            if(textualProgressLabel!=null)
            {
                textualProgressLabel.setText(Counters.getTextualProgress());
                textualProgressLabel.revalidate();
                pack();
            }
        }
    }

    /**
     * Cancel button has been pressed
     */
    public void cancelTask()
    {
        // Stops the global task first; cancel(true) then interrupts the worker's thread if it is
        // running.
        SongKong.stopTask();
        if(swingWorker!=null)
        {
            swingWorker.cancel(true);
        }
        this.dispose();
    }

    /**
     * Close dialog as task finished
     */
    public void close()
    {
        MainWindow.logger.warning("Close Progress Dialog");
        this.dispose();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Every action sent to this listener cancels; in the base class only the cancel button is
        // registered.
        cancelTask();
    }

    public SwingWorker getSwingWorker()
    {
        return swingWorker;
    }

    public void setSwingWorker(SwingWorker swingWorker)
    {
        this.swingWorker = swingWorker;
    }

    /**
     * Pause button has been pressed
     */
    class PauseListener implements ActionListener
    {
        private JToggleButton button;

        public PauseListener(JToggleButton button)
        {
            this.button = button;
        }

        /**
         * The toggle state after the click decides the action: selected pauses the task and
         * unselected continues it, and the label change is queued on the event thread.
         */
        public void actionPerformed(ActionEvent ae)
        {
            if (button.isSelected())
            {
                SongKong.pauseTask();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        button.setText(TextLabel.CONTINUEBUTTON.getMsg());
                    }
                });
            }
            else
            {
                SongKong.continueTask();
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        button.setText(TextLabel.PAUSEBUTTON.getMsg());
                    }
                });
            }
        }
    }
}
