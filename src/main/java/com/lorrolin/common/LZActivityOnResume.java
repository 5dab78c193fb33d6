package com.lorrolin.common;

/**
 * Marks a screen of the editor or of one of its modules.
 */
public interface LZActivityOnResume {
}
