/*
 * Models one field of the booking form, such as name, email, telephone, loyalty number or a card
 * detail, with its value, caption, error text and help text. The constructor prefills name, email
 * and telephone from the "Prefs" shared preferences and the loyalty number from the application,
 * takes the texts from string resources, then sets IsValid. Each change made through setValue or
 * needTelephone recomputes IsValid via checkValid, whose rule depends on Type; date fields keep a
 * second part in Value2 and test the first part with checkMonth.
 */
package com.eltabex.commoncode.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumBookingDetailItemType;
import com.eltabex.commoncode.R;

public class BookingDetailItem {

	private EnumBookingDetailItemType	 Type;
	private	String						 Value;
	private	String						 Value2;
	/**
	 * Cached result of checkValid, refreshed only by the constructor, setValue and needTelephone.
	 */
	private	Boolean						 IsValid;
	private	String						 Caption;
	private	String						 Error;
	private String						 Info;
	private String						 CardTypes ;

	/**
	 * needTelephone sets this and recomputes IsValid; assigning it directly leaves IsValid as it
	 * was.
	 */
	public Boolean						 telephoneRequired ;


	public BookingDetailItem(EnumBookingDetailItemType type, A1_Application globalApp, String card_types, Context context) {

		Value = "";
		Value2 = "";
		IsValid = false;
		Caption = "";
		Error = "";
		Info = "";
		CardTypes = "";
		telephoneRequired = false ;

		Type = type;
		// Card type text is kept only for the card-number field; all other types keep an empty
		// string.
		if (Type == EnumBookingDetailItemType.CardNumber) {
			CardTypes = card_types;
		}

		SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE) ;
		switch (type) {
			case Name:
				Value = globalPrefs.getString("settingName", "");
				Caption = context.getResources().getString(R.string.nameOnCard);
				Error 	= context.getResources().getString(R.string.nameRequired);
				Info 	= "";
				break;
			case Email:
				Value = globalPrefs.getString("settingEmail", "");
				Caption = context.getResources().getString(R.string.emailAddress);
				Error 	= context.getResources().getString(R.string.emailAddressIncorrect);
				Info 	= context.getResources().getString(R.string.bespokeEmailInfo);
				break;
			case Telephone:
				Value = globalPrefs.getString("settingTelephone", "");
				Caption = context.getResources().getString(R.string.telephone);
				Error 	= context.getResources().getString(R.string.telephoneNumberMust);
				Info 	= context.getResources().getString(R.string.bespokeTelephoneInfo);
				break;
			case Loyalty:
				Value = globalApp.loyaltyNumber;
				Caption = globalApp.loyaltyName;
				// The #LOYALTYLENGTH# placeholder in the resource text is replaced by the app's
				// loyalty length.
				Error 	= globalApp.loyaltyName + " " + context.getResources().getString(R.string.numberInvalid).replace("#LOYALTYLENGTH#", Integer.toString(globalApp.loyaltyLength));
				Info 	= context.getResources().getString(R.string.ifYouHaveOneStart) + " " + globalApp.loyaltyName + " " + context.getResources().getString(R.string.ifYouHaveOneEnd);
				break;
			case CardNumber:
				Value = "";
				Caption = context.getResources().getString(R.string.cardNumber);
				Error 	= context.getResources().getString(R.string.cardNumberIncorrect);
				Info 	= "";
				break;
			case StartDate:
				Value = "";
				Caption = context.getResources().getString(R.string.startDate);
				Error 	= context.getResources().getString(R.string.startDateIsIncorrect);
				Info 	= context.getResources().getString(R.string.startDateIsOnly);
				break;
			case ExpDate:
				Value = "";
				Caption = context.getResources().getString(R.string.expiryDate);
				Error 	= context.getResources().getString(R.string.expiryDateIsIncorrect);
				Info 	= "";
				break;
			case IssueNo:
				Value = "";
				Caption = context.getResources().getString(R.string.issueNumber);
				Error 	= context.getResources().getString(R.string.issueNumberIsRequired);
				Info 	= context.getResources().getString(R.string.issueNumberIsOnly);
				break;
			case CVV:
				Value = "";
				Caption = context.getResources().getString(R.string.cvvCode);
				Error 	= context.getResources().getString(R.string.cvvCodeMissing);
				Info 	= context.getResources().getString(R.string.yourCVVcode);
				break;
			default:
				Value = "";
				Caption = "";
				Error 	= "";
				Info 	= "";
				break;
		}

		Value2 = "";

		// telephoneRequired is still false here, so a telephone field starts under the optional
		// rule.
		IsValid = checkValid(globalApp.loyaltyValid);

	} // End of BookingDetailItem constructor method

	private Boolean checkValid(Boolean loyaltyValid) {

		Boolean returnVal = false;

		switch (Type) {
			case Name:
				if (!Value.equals("")) {
					returnVal = true;
				}
				break;
			case Email:
				if (!Value.equals("") && A1_Utils.IsValidEmail(Value)) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				break;
			case Telephone:
				// Required means non-empty and numeric only; optional accepts an empty value, but
				// any non-empty value must be numeric.
				if (telephoneRequired) {
					if (!Value.equals("") && A1_Utils.IsOnlyNumeric(Value)) {
						returnVal = true;
					} else {
						returnVal = false;
					}
				} else {
					if (!Value.equals("") && !A1_Utils.IsOnlyNumeric(Value)) {
						returnVal = false;
					} else {
						returnVal = true;
					};
				}
				break;
			case Loyalty:
				// Valid when empty or when the passed loyaltyValid is true, since !loyaltyValid ==
				// false has the same value as loyaltyValid.
				if (Value.equals("") || !loyaltyValid == false) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				break;
			case CardNumber:
				// Accepts 12 to 20 characters; length is the only check made here.
				if (Value.length() > 11 && Value.length() < 21) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				break;
			case StartDate:
				// A start date may be left fully blank; otherwise it needs a valid month in Value
				// and exactly two characters in Value2, e.g. "07" passes checkMonth while "7"
				// fails its length test.
				if ((Value.equals("") && Value2.equals("")) || (checkMonth() && Value2.length() == 2)) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				break;
			case ExpDate:
				if (checkMonth() && Value2.length() == 2) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				break;
			case IssueNo:
				// Passes when empty or shorter than three characters; three or more characters
				// fail.
				if (!Value.equals("") && Value.length() >= 3) {
					returnVal = false;
				} else {
					returnVal = true;
				}
				break;
			case CVV:
				// Accepts 3 or 4 characters.
				if (Value.length() > 2 && Value.length() < 5) {
					returnVal = true;
				} else {
					returnVal = false;
				}
				break;
			default:
				returnVal = false;
				break;
		}

		return returnVal;

	} // End of checkValid method

	public void needTelephone() {
		telephoneRequired = true ;
		// Passes false for loyaltyValid, which only matters for a loyalty-type field.
		IsValid = checkValid(false);
	}

	/**
	 * Writes Value, or Value2 when second is true, then revalidates with the caller's loyaltyValid
	 * flag.
	 */
	public void setValue(final String value, Boolean second, final Boolean loyaltyValid) {

		if (second) {
			Value2 = value;
		} else {
			Value = value;
		}
		IsValid = checkValid(loyaltyValid);

	} // End of SetValue method

	/**
	 * True only for a two-character Value whose integer lies from 1 to 12, so "00" or "13" fail;
	 * StrToInt is given 0 as its fallback.
	 */
	private Boolean checkMonth() {

		Boolean returnVal = false;

		if (Value.length() != 2) {
			returnVal = false;
		} else {
			int month = A1_Utils.StrToInt(Value, 0);
			if (month < 13 && month > 0) {
				returnVal = true;
			} else {
				returnVal = false;
			}
		}

		return returnVal;

	} // End of checkMonth method

	public EnumBookingDetailItemType getType() {

		return Type;
	} // End of getType method

	public String getValue() {

		return Value;
	} // End of getValue method

	public String getValue2() {

		return Value2;
	} // End of getValue2 method

	public Boolean getIsValid() {

		return IsValid;
	} // End of getIsValid method

	public String getCaption() {

		return Caption;
	} // End of getCaption method

	public String getError() {

		return Error;
	} // End of getError method

	public String getInfo() {

		return Info;
	} // End of getInfo method

	public String getCardTypes() {

		return CardTypes;
	} // End of getCardTypes method

} // End of BookingDetailItem class
