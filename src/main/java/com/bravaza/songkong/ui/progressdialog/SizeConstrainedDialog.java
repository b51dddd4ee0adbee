/*
 * Keeps a dialog within the usable desktop area and hides it, rather than disposing it, when the
 * user closes it. Every constructor installs the closing listener, so a closed dialog keeps its
 * state and can be shown again. Subclasses size their content and then call centreDisplay or
 * positionDisplay. Both of these call constrainDisplay first, so the size is settled before the
 * location is worked out from it. Button captions live in shared static fields that are read when
 * the class loads and refreshed by updateLanguage.
 */
package com.bravaza.songkong.ui.progressdialog;

import com.bravaza.songkong.text.TextLabel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Constrains a dialog to fit within the window of the effective desktop.
 * Makes provision for multiple screens.
 */
public abstract class SizeConstrainedDialog extends JDialog
{
    public static final int BORDER_SIZE = 10;

    public static final int INFINITE_SIZE = 5000;
    public static final int DIALOG_BORDER_SIZE = 20;
    public static final int STRUT_SIZE = 10;
    public static final int OFFSET = 50;
    public static final int TOOLBAR_HEIGHT = 50;
    /**
     * These captions are static and read once from TextLabel. After a language change they only
     * hold new text once updateLanguage has run, and only code that reads them afterwards sees it.
     */
    protected static String buttonDefaultsName = TextLabel.DEFAULTSBUTTON.getMsg();
    protected static String buttonOKName = TextLabel.OKBUTTON.getMsg();
    protected static String buttonCancelName = TextLabel.CANCELBUTTON.getMsg();
    protected static String buttonCloseName = TextLabel.CLOSEBUTTON.getMsg();

    protected void setWindowClosingListener()
    {
        // With DO_NOTHING_ON_CLOSE the window system takes no action of its own, so the listener
        // below is the only response to the close button and the dialog can be shown again with
        // its contents intact.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing(WindowEvent we )
            {
                setVisible(false);  // hide rather than dispose
            }
        });
    }

    protected SizeConstrainedDialog(JFrame frame, boolean isModal)
    {
        super(frame, isModal);
        setWindowClosingListener();
    }

    protected SizeConstrainedDialog(JFrame frame, String title, boolean isModal)
    {
        super(frame, title, isModal);
        setWindowClosingListener();
    }

    protected SizeConstrainedDialog(JDialog frame, String title, boolean isModal)
    {
        super(frame, title, isModal);
        setWindowClosingListener();
    }

    public static void updateLanguage()
    {
        buttonDefaultsName = TextLabel.DEFAULTSBUTTON.getMsg();
        buttonOKName = TextLabel.OKBUTTON.getMsg();
        buttonCancelName = TextLabel.CANCELBUTTON.getMsg();
        buttonCloseName = TextLabel.CLOSEBUTTON.getMsg();
    }

    /**
     * Constrain the size to fit onto the Users Desktop
     */
    protected void constrainDisplay()
    {
        constrainDisplay(0);
    }

    /**
     * Shrinks width and height separately and never enlarges; additionalLimit reserves extra space
     * in height only. Example: with a usable area of 1920x1040, limit 0 and a 2000x1200 dialog,
     * the size becomes 1900x1020, while an 800x600 dialog is left unchanged.
     */
    protected void constrainDisplay(int additionalLimit)
    {
        Dimension newDim = new Dimension(getSize());
        if (getWidth() > getUsableScreenWidth() - DIALOG_BORDER_SIZE)
        {
            newDim.width = getUsableScreenWidth() - DIALOG_BORDER_SIZE;
        }
        if (getHeight() > getUsableScreenHeight() - DIALOG_BORDER_SIZE - additionalLimit)
        {
            newDim.height = getUsableScreenHeight() - DIALOG_BORDER_SIZE - additionalLimit;
        }
        setSize(newDim);
    }

    protected void centreDisplay()
    {
        //First show default size ensuring we fit on screen
        constrainDisplay();
        // Centres within the usable width and height, measured from 0,0, and integer division
        // rounds down. Example: a 1900x1040 area and a 1000x600 dialog give a location of (450,
        // 220).
        setLocation(
            (getUsableScreenWidth()- this.getWidth()) / 2,
            (getUsableScreenHeight()- this.getHeight()) / 2);
    }

    protected void positionDisplay()
    {
        //First show default size ensuring we fit on screen
        constrainDisplay(60+240);
        // Places the dialog 50 pixels right of and below its owner's top-left corner, so this
        // relies on the dialog having an owner.
        setLocation(getOwner().getLocation().x + OFFSET,getOwner().getLocation().y + OFFSET);

        int startX=0;
        int startY=0;
        int width=0;
        int height=0;

        GraphicsEnvironment ge =  GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();

        // Unions the bounds of every configuration of every screen, giving one rectangle that
        // spans the whole multi-screen desktop.
        Rectangle virtualBounds = new Rectangle();
        for (int j = 0; j < gs.length; j++)
        {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration[] gc = gd.getConfigurations();
            for (int i=0; i < gc.length; i++)
            {
                virtualBounds = virtualBounds.union(gc[i].getBounds());
            }
        }
        startX=(int)virtualBounds.getX();
        startY=(int)virtualBounds.getY();
        width=(int)virtualBounds.getWidth();
        height=(int)virtualBounds.getHeight();



        int endX = startX + width;
        int endY = startY + height;

        //If any part of the dialog is off the virtual desktop, move it back onto it
        if (
            (getLocation().x < startX) ||
            (getLocation().y < startY) ||
            ((getLocation().x + getWidth()) > endX) ||
            ((getLocation().y + getHeight()) > (endY - TOOLBAR_HEIGHT))
        )
        {
            int newX = getLocation().x;
            int newY = getLocation().y;

            // The vertical and horizontal corrections are chosen separately. Past the top or left
            // edge, the dialog moves to 50 pixels inside that edge. Past the right edge, or the
            // bottom with a 50-pixel strip kept clear, it is pulled back by exactly the overflow.
            // Example: a desktop 1080 high and a dialog at y=800, 400 high, give a limit of 1030
            // and an overflow of 170, so the new y is 630.
            if(getLocation().y < startY)
            {
                newY = startY + TOOLBAR_HEIGHT;
            }
            else if((getLocation().y + getHeight()) > (endY - TOOLBAR_HEIGHT))
            {
                int vertDiff = (getLocation().y + getHeight()) - (endY - TOOLBAR_HEIGHT);
                newY = newY - vertDiff;
            }
            if(getLocation().x < startX)
            {
                newX = startX + TOOLBAR_HEIGHT;
            }
            else if((getLocation().x + getWidth()) > endX)
            {
                int horDiff = (getLocation().x + getWidth()) - endX;
                newX = newX - horDiff;
            }
            setLocation(newX,newY);
        }
    }

    /**
     * Setup the dialog's buttons
     */
    public abstract void setupButtons();


    /**
     * Static variant for any Dialog; unlike the instance method it does not shrink the dialog
     * first.
     */
    public static void centreDisplay(Dialog dialog)
    {
        dialog.setLocation(
             (getUsableScreenWidth()- dialog.getWidth()) / 2,
             (getUsableScreenHeight()- dialog.getHeight()) / 2);
    }

    /**
     * Both getters ask GraphicsEnvironment for its maximum window bounds, which exclude task bars
     * and menu bars. They query on each call, so the current desktop layout is used.
     */
    public static int getUsableScreenWidth()
    {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = env.getMaximumWindowBounds();
        return bounds.width;
    }

    public static int getUsableScreenHeight()
    {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = env.getMaximumWindowBounds();
        return bounds.height;
    }


    public static final String IDENT = "$Id: SizeConstrainedDialog.java,v 1.23 2009/11/05 14:53:50 devuser Exp $";
}
