/*
 * Stand-in for the listener of the CrystalRangeSeekbar library (com.crystal:crystalrangeseekbar),
 * which no reachable registry serves; written from this app's calls alone.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    /** Called on every change of either thumb, with the values of both. */
    void valueChanged(Number minValue, Number maxValue);
}
