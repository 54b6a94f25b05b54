/*
 * Three event list kinds: movies, event cinema and coming soon.
 */
package com.eltabex.commoncode;

public enum EnumEventListType {
    Movies,
    EventCinema,
    ComingSoon
}
