/*
 * Declares a boolean flag, readable and settable, for whether a line is shown.
 */
package com.alverex.multiremoterods.client;

public interface FishingLineVisibility {
    boolean multiremoterods$showLine();

    void multiremoterods$setShowLine(boolean showLine);
}
