/*
 * Contract for data callbacks; ValueListenerSupport sends republished data to initValueChange,
 * others to valueChange.
 */
package com.zentevo.orb.space;

import com.zentevo.data.IData;

import java.util.EventListener;

/**
 * Listener for data value changes
 */
public interface ValueListener extends EventListener {
   public void initValueChange(IData data, String parameters);
   public void valueChange(IData data, String parameters);
}
