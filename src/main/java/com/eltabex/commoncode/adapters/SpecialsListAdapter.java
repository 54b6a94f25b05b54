/*
 * Feeds an ExpandableListView with one group per Special and, under each group, that special's
 * performances, optionally capped by a limit. Group rows show the name, the description, an
 * optional more-info link, and an image that is either the app icon or loaded by ImageLoader from
 * a base URL plus the image name. Each group opens itself when drawn. Child rows show a
 * performance's title, its date and time reformatted through A1_Utils, colours that mark whether
 * it is available, and a certificate drawable looked up by name. Recycled views keep their
 * subviews in a holder in the view tag, so every bind resets each optional field.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Special;
import com.eltabex.commoncode.objects.SpecialTime;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class SpecialsListAdapter extends BaseExpandableListAdapter
{
	private Activity context;
	private List<Special> specials;
	private A1_Application globalApp;
	
	public SpecialsListAdapter(Activity context, List<Special> specials, A1_Application globalApp) 
	{
		this.context = context;
		this.specials = specials;
		this.globalApp = globalApp;
	}	
	
	//Get number of categories
	public int getGroupCount() 
	{
		return this.specials.size();
	}
	
	//Get number of child categories
	public int getChildrenCount(int groupPosition) 
	{
		Special special = this.specials.get(groupPosition);					
		// A limit above -1 caps the count only when there are more performances than the limit.
		// Limit 3 with 5 performances gives 3, limit 3 with 2 gives 2, and -1 gives every
		// performance. getChild indexes the full list, so the cap only hides the tail.
		return ((special.getLinkedPerfLimit() > -1 && special.getPerformances().size() > special.getLinkedPerfLimit()) ? special.getLinkedPerfLimit() : special.getPerformances().size());
	}	

	public Object getGroup(int groupPosition) 
	{
		return specials.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) 
	{
		return specials.get(groupPosition).getPerformances().get(childPosition);
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}
	
	public boolean hasStableIds() 
	{
		// Ids are positions from getGroupId and getChildId, so they are not stable.
		return false;
	}
	
	//Get Group Views
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		SpecialHeaderHolder holder;
		//Reuse or create view
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.cell_specialshead, null);
			//Inflate holder
			holder = new SpecialHeaderHolder();
			
			holder.txtTitle = (TextView)convertView.findViewById(R.id.specialTitle);
			holder.txtBody = (TextView)convertView.findViewById(R.id.specialBody);
			holder.imgGlyph = (ImageView)convertView.findViewById(R.id.specialImage);
			holder.txtMoreInfo = (TextView)convertView.findViewById(R.id.specialUrl);
			
			convertView.setTag(holder);		
		}
		else
		{
			holder = (SpecialHeaderHolder)convertView.getTag();
		}

		//Get special
		Special special = (Special)getGroup(groupPosition);
		
		//Set values into holder
		holder.txtTitle.setText(special.getName());
		holder.txtBody.setText(special.getDescription());

		//For more info link
		if(special.getMoreInfoText().equals("") || special.getMoreInfoUrl().equals(""))
		{
			holder.txtMoreInfo.setVisibility(View.GONE);
		}
		else
		{
			holder.txtMoreInfo.setVisibility(View.VISIBLE);
			holder.txtMoreInfo.setText(special.getMoreInfoText());
			holder.txtMoreInfo.setTag(special.getMoreInfoUrl());
		}
		
		//Image
		if(special.getImage().equals(""))
		{
			holder.imgGlyph.setImageResource(R.drawable.icon);
		}
		else
		{
			String imgUrl = globalApp.getSPECIALIMAGEURL() + special.getImage();
			ImageLoader.getInstance().displayImage(imgUrl, holder.imgGlyph);
		}
		
        
		//Expand
        ExpandableListView mylist = (ExpandableListView) parent;
        // Runs on every bind, so a drawn group is reopened even after the user collapses it.
        mylist.expandGroup(groupPosition);		
        
		return convertView;
	}

	//Get Child Views
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		SpecialItemHolder holder;
		
		//Reuse or create view
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.cell_specialitem, null);
			//Inflate holder
			holder = new SpecialItemHolder();
			
			holder.txtTitle = (TextView)convertView.findViewById(R.id.specialtimetitle);
			holder.txtDate = (TextView)convertView.findViewById(R.id.specialtimedate);
			holder.imgCert = (ImageView)convertView.findViewById(R.id.specialtimecert);
			holder.txtTime = (TextView)convertView.findViewById(R.id.specialtimedisplay);
			holder.layMain = (LinearLayout)convertView.findViewById(R.id.specialmainlayout);
			
			convertView.setTag(holder);		
		}
		else
		{
			holder = (SpecialItemHolder)convertView.getTag();
		}
		
		//Get Child
		SpecialTime time = (SpecialTime)getChild(groupPosition, childPosition);

		// Tags the row layout with its SpecialTime so the item goes with the view when it is
		// recycled.
		holder.layMain.setTag(time);
		holder.txtTitle.setText(time.getPerfEvent().getTitle());
		// The date string is parsed into a date and then formatted for display. The time string
		// goes through its own performance-time parser before formatting.
		holder.txtDate.setText(A1_Utils.DateToStr(A1_Utils.StrToTimeDate(time.getDate()), false, globalApp));
		holder.txtTime.setText(A1_Utils.DateToTimeStr(A1_Utils.PerformanceStrToTimeDate(time.getTime())));
		
        // Both branches set background and text colour, so a recycled row never keeps sold-out
        // colours from another performance.
        if(time.getAvailable())
        {
        	holder.txtTime.setBackgroundColor(ContextCompat.getColor(context,R.color.pricolor));
        	holder.txtTime.setTextColor(ContextCompat.getColor(context,R.color.seccolor));
        }
        else
        {
        	holder.txtTime.setBackgroundColor(ContextCompat.getColor(context,R.color.soldoutcolor));
        	holder.txtTime.setTextColor(ContextCompat.getColor(context,R.color.textonsold));
        }
        
        // Same name-built lookup as in the header: cert_ plus certCode plus the lower-cased
        // rating. getIdentifier gives 0 if no such drawable exists.
        int resCert = context.getResources().getIdentifier("cert_"+globalApp.certCode+"_"+time.getPerfEvent().getRating().toLowerCase(Locale.getDefault()), "drawable", context.getPackageName());
        holder.imgCert.setImageResource(resCert);
		
		return convertView;
	}
	

	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}
	
	/**
	 * Caches the child row's subviews. layMain is the view that carries the SpecialTime tag.
	 */
	private class SpecialItemHolder
	{
		TextView txtTitle;
		TextView txtDate;
		ImageView imgCert;
		TextView txtTime;
		LinearLayout layMain;
	}
	
	/**
	 * Caches the header row's subviews, including the link view whose tag holds the URL.
	 */
	private class SpecialHeaderHolder
	{
		TextView txtTitle;
		TextView txtBody;
		ImageView imgGlyph;
		TextView txtMoreInfo;
	}
}
