/*
 * Four event kinds; SetUpTopBar maps each to a label and glyph.
 */
package com.eltabex.commoncode;

/**
 * Enums to classify events
 */
public enum EnumEventType {
    Movie, EventCinema, Custom, ComingSoon
}
