/*
 * Shows news items as rows of title, description and date, caching each row's views in a
 * ViewHolder kept in the row's tag. Rows are recycled, so each bind sets every field again,
 * including whether the description is visible.
 */
package ru.garletia.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.garletia.android.R;
import ru.garletia.model.NewsItem;

public class NewsListAdapter extends BaseAdapter 
{
	private List<NewsItem> mList;
    private final Context mContext;
    
    static class ViewHolder
    {
        public TextView txtTitle;
        public TextView txtDescription;
        public TextView txtDate;
    }
    
    /**
     * The list is held by reference, so changes the caller makes show up after the adapter is told
     * its data changed.
     */
    public NewsListAdapter(Context context, List<NewsItem> list)
    {
        this.mContext = context;
        this.mList = list;
    }
    
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        if (rowView == null)
        {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.list_item_news, null);
            
            ViewHolder holder = new ViewHolder();
            holder.txtTitle = (TextView)rowView.findViewById(R.id.txtNTitle);
            holder.txtDescription = (TextView) rowView.findViewById(R.id.txtNDescription);
            holder.txtDate = (TextView)rowView.findViewById(R.id.txtNDate);
            
            rowView.setTag(holder);
        }
        // The holder is read back from the tag on both paths, whether the row was just inflated or
        // recycled.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        NewsItem newsItem = mList.get(position);
        
        // A null entry leaves a recycled row showing stale text.
        if (newsItem != null)
        {
            holder.txtTitle.setText(newsItem.getTitle());
            holder.txtDescription.setText(newsItem.getDescription());
            // Visibility is set both ways because a recycled row may have had its description
            // hidden. getDescription must not return null here.
            holder.txtDescription.setVisibility(newsItem.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
            holder.txtDate.setText(newsItem.getDateFormatted());
        }
        return rowView;
    }

    @Override
    public int getCount() 
    {
        return mList.size();
    }

    @Override
    public NewsItem getItem(int i) 
    {
        return mList.get(i);
    }

    /**
     * The id is the position, not a stable key.
     */
    @Override
    public long getItemId(int i) 
    {
        return i;
    }
}
