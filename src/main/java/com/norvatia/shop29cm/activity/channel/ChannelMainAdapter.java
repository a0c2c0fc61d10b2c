/*
 * Backs the channel post list with one ChannelPostView per ChannelPost and passes each row the
 * last scroll state given to setScrollState. setItems appends, so pages stack up until removeItems
 * clears the list. Neither method notifies the list, so callers call notifyDataSetChanged
 * themselves.
 */
package com.norvatia.shop29cm.activity.channel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvatia.shop29cm.data.ChannelPost;

import java.util.ArrayList;
import java.util.List;

public class ChannelMainAdapter extends BaseAdapter
{
	private final List<ChannelPost> items = new ArrayList<>();

	private int scrollState;
	private final Context context;

	public ChannelMainAdapter(Context context, List<ChannelPost> productList)
	{
		this.context = context;
		setItems(productList);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	public void setItems(List<ChannelPost> items)
	{
		// Appends rather than replaces, and ArrayList.addAll throws on a null list.
		this.items.addAll(items);
	}

	public void removeItems()
	{
		this.items.clear();
	}

	@Override
	public ChannelPost getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChannelPostView view = null;
		// Only a recycled ChannelPostView is reused; anything else is replaced by a new one.
		if (convertView == null || !(convertView instanceof ChannelPostView))
		{
			view = new ChannelPostView(context);
			convertView = view;
		}
		else
		{
			view = (ChannelPostView) convertView;
		}
		ChannelPost post = getItem(position);

		view.update(post, scrollState);
		return convertView;
	}

	public void setScrollState(int state)
	{
		scrollState = state;
	}

}
