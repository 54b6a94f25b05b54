/*
 * Holds card-scheme settings: three Boolean flags, an error text and five prefix lists, which the
 * constructor starts as false, an empty string and empty arrays, so none begin null.
 */
package com.eltabex.commoncode.objects;

public class CardTypes {

	public Boolean		CardAmex;
	public Boolean		CardLaser;
	public Boolean		CardMaestro;
	public String		CardError;
	public String[]		VisaPrefix;
	public String[]		MCPrefix;
	public String[]		AmexPrefix;
	public String[]		LaserPrefix;
	public String[]		MaestroPrefix;		


	public CardTypes()
	{
		CardAmex	= false ;
		CardLaser	= false ;
		CardMaestro	= false ;
		CardError 	= ""    ;

		VisaPrefix		= new String[]{};
		MCPrefix 		= new String[]{};
		AmexPrefix 		= new String[]{};
		LaserPrefix 	= new String[]{};
		MaestroPrefix 	= new String[]{};
	}

}
