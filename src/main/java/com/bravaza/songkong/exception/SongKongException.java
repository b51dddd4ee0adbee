/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.bravaza.songkong.exception;

/**
 * Basic exception.
 */
public class SongKongException extends Exception {
    public SongKongException(String message) {
        super(message);
    }
}
