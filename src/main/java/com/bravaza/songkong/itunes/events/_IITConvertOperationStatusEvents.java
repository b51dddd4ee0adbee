/*
 * Declares the COM event sink for track conversion progress and completion, binding each callback
 * to its DISPID; the base methods throw until a subclass overrides them.
 */
package com.bravaza.songkong.itunes.events;

import com4j.DISPID;
import com4j.IID;

/**
 * Events raised while iTunes converts tracks
 */
@IID("{5C47A705-8E8A-45A1-9EED-71C993F0BF60}")
public abstract class _IITConvertOperationStatusEvents {


    @DISPID(1)
    public void onConvertOperationStatusChangedEvent(
            String trackName,
            int progress,
            int max) {

        throw new UnsupportedOperationException();
    }

    @DISPID(2)
    public void onConvertOperationCompleteEvent() {

        throw new UnsupportedOperationException();
    }


}
