/*
 * Three schedule filter values: Today, SevenDays and All, with no data attached.
 */
package com.eltabex.commoncode;

public enum EnumScheduleFilterType {
    Today,
    SevenDays,
    All
}
