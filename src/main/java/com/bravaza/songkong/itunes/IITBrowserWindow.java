package com.bravaza.songkong.itunes;

import com4j.DISPID;
import com4j.IID;
import com4j.ReturnValue;
import com4j.VTID;

/**
 * iTunes Browser Window object
 */
@IID("{C999F455-C4D5-4AA4-8277-F99753699974}")
public abstract interface IITBrowserWindow extends com.bravaza.songkong.itunes.IITWindow {
    // Method declarations:

    /**
     * <p>
     * Getter method for the COM property "MiniPlayer"
     * </p>
     *
     * @return Returns a value of type <code>boolean</code>
     */
    @VTID(32)
    @DISPID(1610809344)
    boolean miniPlayer();

    /**
     * <p>
     * Setter method for the COM property "MiniPlayer"
     * </p>
     *
     * @param rhs Mandatory boolean parameter.
     */
    @VTID(33)
    @DISPID(1610809344)
    void miniPlayer(
            boolean rhs);


    /**
     * <p>
     * Getter method for the COM property "SelectedTracks"
     * </p>
     *
     * @return Returns a value of type {@link IITTrackCollection}
     */
    @VTID(34)
    @DISPID(1610809346)
    IITTrackCollection selectedTracks();


    /**
     * <p>
     * Method <code>SelectedTracks</code>.
     * </p>
     *
     * @param Index Mandatory int parameter.
     * @return Returns a value of type {@link IITTrack}
     */
    @VTID(34)
    @ReturnValue(defaultPropertyThrough = {IITTrackCollection.class})
    IITTrack selectedTracks(
            int Index);


    /**
     * <p>
     * Getter method for the COM property "SelectedPlaylist"
     * </p>
     *
     * @return Returns a value of type {@link IITPlaylist}
     */
    @VTID(35)
    @DISPID(1610809347)
    IITPlaylist selectedPlaylist();


    /**
     * <p>
     * Setter method for the COM property "SelectedPlaylist"
     * </p>
     *
     * @param rhs Mandatory {@link IITPlaylist} parameter.
     */
    @VTID(36)
    @DISPID(1610809347)
    void selectedPlaylist(
            Object rhs);
}
