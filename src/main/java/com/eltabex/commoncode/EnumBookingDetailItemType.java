/*
 * Booking form field kinds, from name and contact details to card details.
 */
package com.eltabex.commoncode;

public enum EnumBookingDetailItemType {
    Name,
    Email,
    Telephone,
    Loyalty,
    CardNumber,
    StartDate,
    ExpDate,
    IssueNo,
    CVV
}
