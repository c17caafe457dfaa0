/*
 * Wraps a list adapter and puts one header row before each partition of its items. With counts
 * {2,3}, position 0 is header 0, positions 1 and 2 are items 0 and 1, position 3 is header 1, and
 * positions 4 to 6 are items 2 to 4. Headers use view type 0 and are disabled.
 */
package com.bradanor.mobilemet.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

public class PartitionedAdapter extends BaseAdapter
{

	public PartitionedAdapter(Context ctx, int textViewResourceId, Adapter adapter, String[] headers)
	{
		final int n = headers.length;
		count = n;
		partitions = new Partition[n];
		headerAdapter = new ArrayAdapter<String>(ctx, textViewResourceId);
		
		this.adapter = adapter;
		
		for(String h : headers)
		{
			headerAdapter.add(h);
		}
		
		// Until updatePartitions runs, each partition is only its header row.
		for(int i = 0; i < n; ++i)
		{
			partitions[i] = new Partition();
			partitions[i].itemCount = 0;
			partitions[i].startIndex = i;
			partitions[i].endIndex = i+1;
		}
	}
	
	/**
	 * Needs no more entries than there are headers, and the counts should add up to the wrapped
	 * adapter's count for getCount to match. Each partition ends at start + n + 1.
	 */
	public void updatePartitions(int[] itemCounts)
	{
		int start = 0;
		
		for(int i = 0; i < itemCounts.length; ++i)
		{
			int n = itemCounts[i];
			partitions[i].startIndex = start;
			partitions[i].itemCount = n;
			start += (n + 1);
			partitions[i].endIndex = start;
		}
	}
	
	/**
	 * Returns an item index, -2 - i for header i, or -1 past the end. realX drops by one per
	 * header passed, so position 4 with counts {2,3} gives 2.
	 */
	public int getVirtualItemIndex(int virtualX)
	{
		int realX = virtualX;

		// Header rows map to -2 - partitionIndex; -1 means out of range
		for(int i = 0; i < count; ++i)
		{
			if(virtualX == partitions[i].startIndex)
			{
				return -i - 2;
			}
			
			--realX;	
			
			if(virtualX < partitions[i].endIndex)
			{
				return realX;
			}	
		}
		
		return -1;
	}
	
	public boolean areAllItemsSelectable()
	{
		return false;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position) != 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		int i = getVirtualItemIndex(position);
		if(i == -1) return null;
		if(i < 0) return partitions[-i - 2];
		return adapter.getItem(i);
	}

	@Override
	public int getCount()
	{
		return adapter.getCount() + count;
	}

	@Override
	public int getViewTypeCount()
	{
		return adapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		int i = getVirtualItemIndex(position);
		if(i == -1) return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		if(i < 0) return 0;
		// Wrapped view types are shifted up by one so that type 0 stays reserved for headers.
		return adapter.getItemViewType(i) + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int i = getVirtualItemIndex(position);
		if(i == -1) return null;
		if(i < 0) return headerAdapter.getView(-i - 2, convertView, parent);
		return adapter.getView(i, convertView, parent);
	}

	@Override
	public long getItemId(int position)
	{
		int i = getVirtualItemIndex(position);
		if(i >= 0) return adapter.getItemId(i);
		return i;
	}

	@Override
	public boolean hasStableIds()
	{
		return adapter.hasStableIds();
	}
	
	private final ArrayAdapter<String> headerAdapter;
	private final Adapter adapter;
	private final Partition[] partitions;
	private final int count;
	
	private final class Partition
	{
		public int startIndex;
		public int itemCount;
		public int endIndex;
	}

}
