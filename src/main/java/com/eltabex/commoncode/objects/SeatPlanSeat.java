/*
 * Parses one seat from a pipe-separated record and draws it as a positioned TextView in a
 * FrameLayout, with helpers for screen labels and row heads. Layout rests on static state shared
 * by all seats: setMasterSeatSize, maxRows, maxCols and splitMap must be set before any view is
 * built. Seats must be drawn in order along a row, since each button reads the sofa link of the
 * one drawn before it. Chosen seats are recorded in RowName and ColNames for GetSeatLabels.
 */
package com.eltabex.commoncode.objects;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SeatPlanSeat {

	private int seatIndex;
	private int seatID;
	private String seatIDStr;
	private String priceArea;
	private String sectionID;
	private int collID;
	private int rowID;
	private String rowLabel;
	private String colLabel;
	private String label;
	private Boolean isWheelchair;
	private Boolean isRightLinked;
	private Boolean isAvailable;
	private Boolean isLeftEdge;

	public static int masterSeatSize = 30;
	/**
	 * Pixel size for layout; masterSeatSize stays unscaled because text sizes are given in dip.
	 */
	private static int masterSeatSizeScaled = masterSeatSize;
	public static int maxRows = 0;
	public static int maxCols = 0;
	/**
	 * One character per seat, indexed by seatID; '0' marks a free seat.
	 */
	public static String splitMap = "";
	public static Boolean wasLastRightLinked = false;
	public static String RowName = "";
	/**
	 * This class sets RowName only while it is empty and only appends to ColNames.
	 */
	public static List<String> ColNames = new ArrayList<>();

	// Seat data is pipe separated: id|priceArea|section|col|row|rowLabel|colLabel|type
	public SeatPlanSeat(String aSeat, int sIndex) {
		// split takes a regex, so the pipe is escaped. "12|A|1|3|0|A|4|0" gives seatID 12, column
		// 3, row 0 and label "A 4"; type "1" marks a wheelchair space and "4" a seat linked to its
		// right neighbour. Fewer than eight fields or non-numeric ids throw.
		String[] details = aSeat.split("\\|");

		seatIndex = sIndex;
		seatID = Integer.parseInt(details[0]);
		seatIDStr = details[0];
		priceArea = details[1];
		sectionID = details[2];
		collID = Integer.parseInt(details[3]);
		rowID = Integer.parseInt(details[4]);
		rowLabel = details[5];
		colLabel = details[6];
		label = details[5] + " " + details[6];
		isWheelchair = details[7].equals("1");
		isRightLinked = details[7].equals("4");
		isAvailable = true;
		isLeftEdge = true;
	}


	/**
	 * With a scaled size of 45 and maxCols 10: 45 * 12 + 20 = 560.
	 */
	public static int getSeatPlanWidth() {
		return Math.round((masterSeatSizeScaled * (maxCols + 2)) + 20);
	}


	/**
	 * Leaves room for the top and bottom screen labels: 45 * (8 + 3) + 20 = 515 for maxRows 8.
	 */
	public static int getSeatPlanHeight() {
		return Math.round((masterSeatSizeScaled * (maxRows + 3)) + 20);
	}


	public TextView createSeatButton(Typeface a1Font, Context aContext, A1_Application globalApp) {
		TextView aButton = new TextView(aContext);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(masterSeatSizeScaled, masterSeatSizeScaled);
		// Offsets by one seat so column 0 of the plan leaves room for row heads and row 0 for the
		// top screen label: column 3, row 0 at 45 px sits at x 180, y 45.
		lp.setMargins((collID * masterSeatSizeScaled) + masterSeatSizeScaled,(rowID * masterSeatSizeScaled) + masterSeatSizeScaled, 0, 0);
		aButton.setLayoutParams(lp);
		aButton.setTag(seatIndex);
		aButton.setGravity(Gravity.CENTER);
		aButton.setTypeface(a1Font);
		aButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, masterSeatSize);

		if (!isWheelchair) {
			// Checks run in order: price area not matching the chosen performance's SeatingType,
			// free in splitMap, already in getMySeats, otherwise taken. Chosen seats keep
			// isAvailable true.
			if (!priceArea.equals(globalApp.chosenPerformance.SeatingType)) {
				isAvailable = false;
				aButton.setText(getSeatOrSofa());
				aButton.setTextColor(ContextCompat.getColor(aContext, R.color.seattaken));
			}
			else if (splitMap.charAt(seatID) == '0') {
				aButton.setText(getSeatOrSofa());
				aButton.setTextColor(ContextCompat.getColor(aContext, getSeatAvailableColor()));
			}
			else if (ArrayUtils.indexOf(globalApp.chosenPerformance.getMySeats(), seatIDStr) > -1) {
				aButton.setText(getSeatOrSofa());
				aButton.setTextColor(ContextCompat.getColor(aContext, R.color.seatchosen));
				if (RowName.equals(""))
					RowName = rowLabel;
				ColNames.add(colLabel);
			}	
			else {
				isAvailable = false;
				aButton.setText(getSeatOrSofa());
				aButton.setTextColor(ContextCompat.getColor(aContext, R.color.seattaken));
			}
		}
		else {
			isAvailable = false;
			aButton.setText("@");
			aButton.setTextColor(ContextCompat.getColor(aContext, R.color.seatwheelchair));
		}
		// Set after getSeatOrSofa has read the previous seat's value; a wheelchair seat sets it to
		// false, since type "1" is never right-linked.
		wasLastRightLinked = isRightLinked;

		return aButton;
	}


	// Picks the font glyph for a single seat or the start, middle or end of a sofa
	private String getSeatOrSofa() {
		// Glyphs in the seat font: ';' a single seat, '<' a sofa start, '=' a middle, '>' an end.
		// Types 4, 4, 0 along a row draw '<', '=', '>'.
		String returnStr = ";";

		if (isRightLinked && wasLastRightLinked) returnStr = "=";
		else if (isRightLinked && !wasLastRightLinked) returnStr = "<";
		else if (!isRightLinked && wasLastRightLinked) returnStr = ">";

		return returnStr;
	}


	private int getSeatAvailableColor() {
		int returnColor = R.color.seatavailable;
		if (isRightLinked || wasLastRightLinked) {
			returnColor = R.color.sofaavailable;
		}
		return returnColor;
	}

	
	public static TextView createScreenLabel(Context aContext, Typeface a1Font, Boolean topLabel) {
		TextView screen = new TextView(aContext);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getSeatPlanWidth(), masterSeatSizeScaled);
		// The bottom label sits one seat height plus the 20 px margin above the plan's bottom
		// edge: 515 - 45 - 20 = 470.
		if (topLabel)
			lp.setMargins(0, 0, 0, 0);
		else
			lp.setMargins(0,getSeatPlanHeight() - masterSeatSizeScaled - 20, 0, 0);
		screen.setLayoutParams(lp);
		screen.setGravity(Gravity.CENTER);
		screen.setTypeface(a1Font);
		screen.setTextColor(ContextCompat.getColor(aContext, R.color.pricolor));
		screen.setText(aContext.getResources().getString(R.string.screen));
		screen.setTextSize(TypedValue.COMPLEX_UNIT_DIP, masterSeatSize - 2);

		return screen;
	}


	public TextView createRowHead(Context aContext, Typeface a1Font) {

		TextView aLabel = new TextView(aContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(masterSeatSizeScaled, masterSeatSizeScaled);
		lp.setMargins(0,(rowID * masterSeatSizeScaled) + masterSeatSizeScaled, 0, 0);
		aLabel.setLayoutParams(lp);
		aLabel.setGravity(Gravity.CENTER);
		aLabel.setTypeface(a1Font);
		aLabel.setText(rowLabel);
		aLabel.setTextColor(ContextCompat.getColor(aContext, R.color.textonsec));
		aLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, masterSeatSize / 2);

		return aLabel;
	}


	public static void setMasterSeatSize(int seatSize, A1_Application globallApp) {
		masterSeatSize = seatSize;
		// A size of 30 with a multiplier of 1.5 gives 45 pixels.
		masterSeatSizeScaled = Math.round(masterSeatSize * globallApp.screenDensityMultiplier);
	}
	
	
	/**
	 * Uses the singular word for zero or one column and joins column labels with commas, so two
	 * chosen seats read as the row word, " A ", the plural word and " 4,5".
	 */
	public static String GetSeatLabels(Context aContext) {
		String returnVal = aContext.getString(R.string.row) + " " + RowName;
		if (ColNames.size()>1) {
			returnVal += " " + aContext.getString(R.string.seats) + " ";
		}
		else {
			returnVal += " " + aContext.getString(R.string.seat) + " ";
		}
		for (int i=0;i<ColNames.size();i++) {
			if (i>0) 
				returnVal += ",";
			returnVal += ColNames.get(i);
		}
		return returnVal;
	}


	public int getSeatIndex() {
		return seatIndex;
	}


	public void setSeatIndex(int seatIndex) {
		this.seatIndex = seatIndex;
	}


	public int getSeatID() {
		return seatID;
	}


	/**
	 * seatID indexes splitMap while seatIDStr is matched against getMySeats; neither setter
	 * updates the other.
	 */
	public void setSeatID(int seatID) {
		this.seatID = seatID;
	}
	
	
	public String getSeatIDStr() {
		return seatIDStr;
	}


	public void setSeatIDStr(String seatIDStr) {
		this.seatIDStr = seatIDStr;
	}


	public String getPriceArea() {
		return priceArea;
	}


	public void setPriceArea(String priceArea) {
		this.priceArea = priceArea;
	}


	public String getSectionID() {
		return sectionID;
	}


	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}


	public int getCollID() {
		return collID;
	}


	public void setCollID(int collID) {
		this.collID = collID;
	}


	public int getRowID() {
		return rowID;
	}


	public void setRowID(int rowID) {
		this.rowID = rowID;
	}


	public String getRowLabel() {
		return rowLabel;
	}


	/**
	 * label is built once in the constructor, so setting rowLabel or colLabel does not change it.
	 */
	public void setRowLabel(String rowLabel) {
		this.rowLabel = rowLabel;
	}


	public String getColLabel() {
		return colLabel;
	}


	public void setColLabel(String colLabel) {
		this.colLabel = colLabel;
	}


	public String getLabel() {
		return label;
	}


	public void setLabel(String label) {
		this.label = label;
	}


	public Boolean getIsWheelchair() {
		return isWheelchair;
	}


	public void setIsWheelchair(Boolean isWheelchair) {
		this.isWheelchair = isWheelchair;
	}


	public Boolean getIsAvailable() {
		return isAvailable;
	}


	public void setIsAvailable(Boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public Boolean getIsLeftEdge() {
		return isLeftEdge;
	}

	public void setIsLeftEdge(Boolean isLeftEdge) {
		this.isLeftEdge = isLeftEdge;
	}

	public Boolean getIsRightLinked() {
		return isRightLinked;
	}

	public void setIsRightLinked(Boolean isRightLinked) {
		this.isRightLinked = isRightLinked;
	}
}
