/*
 * Three cache kinds: user data, cinema data and user bookings.
 */
package com.eltabex.commoncode;

public enum EnumCacheType {
    UserData,
    CinemaData,
    UserBookings
}
