/*
 * Maps each license-check failure kind to the InfoMessage shown for it; getMsg returns the message
 * bound when the constant was created.
 */
package com.bravaza.songkong.licensing;

import com.bravaza.songkong.text.InfoMessage;

public enum LicenseFailure
{
    CORRUPT(InfoMessage.MSG_LICENSE_CORRUPT),INVALID_ENCODING(InfoMessage.MSG_LICENSE_ENCODING),INVALID_MAC(InfoMessage.MSG_LICENSE_MAC),CONCURRENT_USE(InfoMessage.MSG_LICENSE_CONCURRENT),
    INVALID_OS(InfoMessage.MSG_LICENSE_OS),INVALID_LICENSE_TYPE(InfoMessage.MSG_LICENSE_TYPE),BETA_EXPIRED(InfoMessage.MSG_LICENSE_BETA_EXPIRED),TRIAL_EXPIRED(InfoMessage.MSG_LICENSE_TRIAL_EXPIRED),
    UNKNOWN_LICENSE(InfoMessage.MSG_LICENSE_NOT_BRAVAZA);


    /**
     * Set once in the constructor, with each constant bound to its own message.
     */
    private InfoMessage msg;

    LicenseFailure(InfoMessage msg)
    {
        this.msg = msg;
    }

    public InfoMessage getMsg()
    {
        return msg;
    }
}
