/*
 * Builds a special from a JSON node and, while constructing it, records the special in one of the
 * application's lookup maps. The key is its performance type, price card or feature type, and the
 * value is the current size of specialsList. That index is the special's own position only if the
 * special is appended to specialsList next. Performances are added afterwards, kept in date order,
 * and capped by linkedPerformanceLimit when read.
 */
package com.eltabex.commoncode.objects;

import com.eltabex.commoncode.A1_Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class Special {
	private String Name;
	private String Image;
	private String Description;
	private String MoreInfoUrl;
	private String MoreInfoText;
	private String PerformanceLabel;
	private int LinkedPerfLimit;
	private List<SpecialTime> Performances;

	public Special(JSONObject special, A1_Application globalApp) {
		//Special constructor
		
		Name = Parsers.getStringAttribute(special, "name", "");
		// Spaces become %20, so an image value such as "a b.png" becomes "a%20b.png".
		Image = Parsers.getStringValue(special, "image", "").replace(" ", "%20");
		Description = Parsers.getStringValue(special, "description", "");
		MoreInfoUrl = Parsers.getStringValue(special, "moreInfoUrl", "");
		MoreInfoText = Parsers.getStringValue(special, "moreInfoText", "");
		// Plus signs become spaces, as in form-encoded text.
		PerformanceLabel = Parsers.getStringValue(special, "priceCardDescription", "").replace("+", " ");
		// A value of -1 means no limit; see getPerformances.
		LinkedPerfLimit = Parsers.getIntValue(special, "linkedPerformanceLimit", -1);
		
		Performances = new ArrayList<SpecialTime>();

		String performanceType;

		// Check if linksubtitled
		if (Parsers.getBoolValue(special, "linksubtitled", false)) {
			// A subtitled special registers only here and is never added to any of the other maps.
			globalApp.subtitledSpecial = globalApp.specialsList.size();
		}
		else {
			// Check if it has a PerformanceType to link to
			performanceType = this.getTypeStr(special, "performanceType");

			// Only one link kind is recorded, tried in this order: performance type, then price
			// card, then feature type. The first non-empty one wins.
			if (!performanceType.equals("")) {
				// Values are comma-separated and trimmed, so "2D, 3D" maps both "2D" and "3D" to
				// this special's index.
				for(String type : performanceType.split(",")) {
					globalApp.specialPerformanceTypes.put(type.trim(), globalApp.specialsList.size());
				}
			}
			else {
				String priceCard = this.getTypeStr(special, "priceCardCode");

				if (!priceCard.equals("")) {
					for(String card : priceCard.split(",")) {
						globalApp.specialPriceCards.put(card.trim(), globalApp.specialsList.size());
					}
				}
				else {
					String featureType = this.getTypeStr(special, "linkedFeatureType");
					if (!featureType.equals("")) {
						for(String type : featureType.split(",")) {
							globalApp.specialFeatureTypes.put(type.trim(), globalApp.specialsList.size());
						}
					}
				}
			}
		}
	}

	public void addPerformance(SpecialTime specialTime) {
		this.Performances.add(specialTime);

		// Dates are compared as strings, so the order is chronological only if the date text sorts
		// that way.
		Collections.sort(this.Performances, new Comparator<SpecialTime>() {
			@Override
			public int compare(SpecialTime x, SpecialTime y) {
				return x.getDate().compareTo(y.getDate());
			}
		});
	}

	private String getTypeStr(JSONObject special, String nodeName) {
		// Decoding %2C before splitting lets an encoded "A%2CB" yield the two entries A and B.
		return Parsers.getStringValue(special, nodeName, "").replace("+", " ").replace("%2C", ",");
	}

	public Boolean hasMoreInfo() {
		// Both the text and the URL must be non-empty to count as having more info.
		return (this.MoreInfoText.equals("") || this.MoreInfoUrl.equals("")) ? false : true;
	}

	public String getName() {
		return Name;
	}

	public String getImage() {
		return Image;
	}

	public String getDescription() {
		return Description;
	}

	public String getMoreInfoText() {
		return MoreInfoText;
	}

	public String getMoreInfoUrl() {
		return MoreInfoUrl;
	}

	public String getPerformanceLabel() {
		return PerformanceLabel;
	}

	public int getLinkedPerfLimit() {
		return LinkedPerfLimit;
	}

	public List<SpecialTime> getPerformances() {
		// With a limit of 2 and five performances, this returns a view of the first two. With a
		// limit of -1, or with two or fewer performances, it returns the whole list.
		return (this.LinkedPerfLimit >= 0 && this.Performances.size() > this.LinkedPerfLimit) ? this.Performances.subList(0, this.LinkedPerfLimit) : this.Performances;
	}
}
