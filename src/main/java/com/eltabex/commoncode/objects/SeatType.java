/*
 * Holds one seat type's code and description along with its ticket types. The ticket types are
 * re-sorted by seat description every time one is added.
 */
package com.eltabex.commoncode.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeatType {
	private String Code;
	private String Description;
	private List<TicketType> TicketTypes;

	public SeatType(String code, String description) {
		this.Code = code;
		this.Description = description;
		this.TicketTypes = new ArrayList<TicketType>();
	}

	public void addTicketType(TicketType ticket) {
		this.TicketTypes.add(ticket);

		// Sorting after each add keeps the list ordered by seat description at all times.
		// getTicketTypes returns this same list, so anything added to it directly is not sorted.
		Collections.sort(this.TicketTypes, new Comparator<TicketType>() {
			@Override
			public int compare(TicketType x, TicketType y) {
				return x.getSeatDescription().compareTo(y.getSeatDescription());
			}
		});
	}

	public String getCode() {
		return this.Code;
	}

	public String getDescription() {
		return this.Description;
	}

	public List<TicketType> getTicketTypes() {
		return this.TicketTypes;
	}
}
