/*
 * Holds the details of one booking as plain fields, with a getter and a setter for each and no
 * checks. Reference fields start as null and the int fields start as 0 until they are set.
 */
package com.eltabex.commoncode.objects;

import java.util.Calendar;

public class LegacyOrder {
	
	private String seats;
	/**
	 * Quantity is held as text, not a number, so callers must parse it before doing any
	 * arithmetic.
	 */
	private String quantity;
	private String title;
	private String showDateTime;
	private String bookingDateTime;
	private String bookingInfo;
	private String siteName;
	/**
	 * Defaults to 0, so an order never given a value cannot be told apart from one that truly
	 * earned no points.
	 */
	private int pointsEarned;
	private String barcode;
	/**
	 * Kept as a Calendar, while showDateTime holds the show time as text. The two are set
	 * separately, so nothing keeps them in agreement.
	 */
	private Calendar startTime;
	private String auditRef;
	private String imgUrl;
	/**
	 * Stored as an int, unlike Event, which keeps its running time as a String.
	 */
	private int runTime;
	
	public int getPointsEarned() {
		return pointsEarned;
	}
	public void setPointsEarned(int pointsEarned) {
		this.pointsEarned = pointsEarned;
	}
	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	public Calendar getStartTime() {
		return startTime;
	}
	/**
	 * Stores the caller's Calendar itself, so later changes to that mutable object show through
	 * getStartTime.
	 */
	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	public String getAuditRef() {
		return auditRef;
	}
	public void setAuditRef(String auditRef) {
		this.auditRef = auditRef;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getSeats() {
		return seats;
	}
	public void setSeats(String seats) {
		this.seats = seats;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getShowDateTime() {
		return showDateTime;
	}
	public void setShowDateTime(String showDateTime) {
		this.showDateTime = showDateTime;
	}
	public String getBookingDateTime() {
		return bookingDateTime;
	}
	public void setBookingDateTime(String bookingDateTime) {
		this.bookingDateTime = bookingDateTime;
	}
	public String getBookingInfo() {
		return bookingInfo;
	}
	public void setBookingInfo(String bookingInfo) {
		this.bookingInfo = bookingInfo;
	}
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public int getRunTime() {
		return runTime;
	}
	public void setRunTime(int runTime) {
		this.runTime = runTime;
	}
	

}
