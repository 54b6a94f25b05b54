/*
 * Feeds an ExpandableListView with one group per SeatType and, under each group, that seat type's
 * ticket types. Group rows show the seat description and open their own group each time they are
 * drawn. Child rows show a ticket's name, its price formatted as currency, and the quantity chosen
 * so far. Child rows report as not selectable, while the plus and minus images carry the row's
 * TicketType in their tags. Both row kinds reuse recycled views through a holder stored in the
 * view tag.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.SeatType;
import com.eltabex.commoncode.objects.TicketType;

import java.util.List;

public class TicketListAdapter extends BaseExpandableListAdapter
{
	private Activity context;
	private List<SeatType> seatTypes;
	private A1_Application globalApp;
	
	public TicketListAdapter(Activity context, List<SeatType> seatTypes, A1_Application globalApp) 
	{
		this.context = context;
		this.globalApp = globalApp;
		this.seatTypes = seatTypes;
	}	
	
	public int getGroupCount() 
	{
		return this.seatTypes.size();
	}
	
	public int getChildrenCount(int groupPosition) 
	{
		// Every ticket type of the seat type is listed, with no filter or cap.
		return this.seatTypes.get(groupPosition).getTicketTypes().size();
	}	

	public Object getGroup(int groupPosition) 
	{
		return seatTypes.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) 
	{
		return seatTypes.get(groupPosition).getTicketTypes().get(childPosition);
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
		// Ids come from positions, so they are not stable.
		return false;
	}
	
	//Get Group Views
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		SeatTypeHolder holder;
		//Reuse or create view
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.cell_seattypeheader, null);
			//Inflate holder
			holder = new SeatTypeHolder();
			
			holder.name = (TextView)convertView.findViewById(R.id.seattypetitle);
			
			// The holder rides in the tag so a recycled header skips the lookup.
			convertView.setTag(holder);		
		}
		else
		{
			holder = (SeatTypeHolder)convertView.getTag();
		}

		SeatType type = (SeatType)getGroup(groupPosition);
		
		holder.name.setText(type.getDescription());
        
		//Expand
        ExpandableListView mylist = (ExpandableListView) parent;
        // Runs on every bind, so each drawn group is reopened even after a collapse.
        mylist.expandGroup(groupPosition);		
        
		return convertView;
	}

	//Get Child Views
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		TicketTypeHolder holder;
		
		//Reuse or create view
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.cell_ticketitem, null);
			//Inflate holder
			holder = new TicketTypeHolder();
			
			holder.ticketName = (TextView)convertView.findViewById(R.id.ticketItemName);
			holder.ticketPrice = (TextView)convertView.findViewById(R.id.ticketItemPrice);
			holder.ticketQTY = (TextView)convertView.findViewById(R.id.ticketItemQty);
			holder.plusButton = (ImageView)convertView.findViewById(R.id.ticketItemPlusButton);
			holder.minusButton = (ImageView)convertView.findViewById(R.id.ticketItemMinusButton);
			
			convertView.setTag(holder);		
		}
		else
		{
			holder = (TicketTypeHolder)convertView.getTag();
		}
		
		TicketType ticketType = (TicketType)getChild(groupPosition, childPosition);
		
		// Both buttons are retagged on each bind, so a recycled row's buttons point at the ticket
		// type now shown rather than an earlier one.
		holder.plusButton.setTag(ticketType);
		holder.minusButton.setTag(ticketType);
		
		// The raw price goes through A1_Utils with globalApp to produce the currency text.
		holder.ticketPrice.setText(A1_Utils.priceToCurrency(ticketType.getPrice(), globalApp));
		holder.ticketName.setText(ticketType.getName());
		// Shows the chosen count as read at bind time, so a later change appears only once this
		// row is bound again.
		holder.ticketQTY.setText(Integer.toString(ticketType.getChosenTickets()));

		return convertView;
	}
	

	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Rows do not act as selectable items. The data for a row sits on its plus and minus
		// images.
		return false;
	}
	
	/**
	 * Caches the child row's subviews so recycled rows avoid repeated lookups.
	 */
	private class TicketTypeHolder
	{
		TextView ticketName;
		TextView ticketPrice;
		TextView ticketQTY;
		ImageView plusButton;
		ImageView minusButton;
	}
	
	private class SeatTypeHolder
	{
		TextView name;
	}
}
