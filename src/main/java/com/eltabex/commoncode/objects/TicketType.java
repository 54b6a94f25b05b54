/*
 * Parses one ticket type from a JSON node and keeps a chosen-ticket count that addTicket,
 * minusTicket and clearTickets change in place. SeatType groups these and sorts them by seat
 * description.
 */
package com.eltabex.commoncode.objects;

import com.eltabex.commoncode.A1_Application;

import org.json.JSONObject;

public class TicketType {
	private String Code;
	private String Name;
	private String SeatCode;
	private String SeatDescription;
	private int Qty;
	private int Price;
	private int chosenTickets = 0;
	private String[] schemeCodes;

	public TicketType(JSONObject ticket, A1_Application globalApp) {
		this.Code = Parsers.getStringValue(ticket, "ticketCode", "");
		this.Name = Parsers.getStringValue(ticket, "name", "");
		this.SeatCode = Parsers.getStringValue(ticket, "seatCode", "");
		this.SeatDescription = Parsers.getStringValue(ticket, "seatDescription", "");
		// Defaults to 1 when the node has no seatQuantity.
		this.Qty = Parsers.getIntValue(ticket, "seatQuantity", 1);
		this.Price = Parsers.getIntValue(ticket, "price", 0);
		String schemeCodesString = Parsers.getStringValue(ticket, "schemeCodes", "");

		// Splitting "" would give the one-element array [""], so an empty value maps to an empty
		// array instead.
		if (schemeCodesString.equals("")) {
			this.schemeCodes = new String[0];
		}
		else {
			// Entries are not trimmed, so "A, B" gives "A" and " B".
			this.schemeCodes = schemeCodesString.split(",");
		}
	}

	public void minusTicket() {
		// The count never drops below zero, while addTicket has no upper bound.
		if (this.chosenTickets > 0) {
			this.chosenTickets--;
		}
	}

	public void addTicket() {
		this.chosenTickets++;
	}

	public void clearTickets() {
		this.chosenTickets = 0;
	}

	public String getCode() {
		return this.Code;
	}

	public String getName() {
		return this.Name;
	}

	public String getSeatCode() {
		return this.SeatCode;
	}

	public String getSeatDescription() {
		return this.SeatDescription;
	}

	public int getQty() {
		return this.Qty;
	}

	public int getPrice() {
		return this.Price;
	}

	public int getChosenTickets() {
		return this.chosenTickets;
	}

	public String[] getSchemeCodes() {
		return this.schemeCodes;
	}
}
