/*
 * Fills a week grid from a copy of a PairItem array, one cell per entry. A cell whose pair has id
 * 0 hides the name and shows the pair's time and day. Any other cell shows the short name or, if
 * that is empty, the full subject name, plus the room and time. Every cell gets a rounded
 * background in the pair's color.
 */
package ru.garletia.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.garletia.android.R;
import ru.garletia.model.PairItem;

public class ScheduleWeekAdapter extends BaseAdapter 
{
    private Context context;
    private PairItem[] values;
	
    /**
     * The array is copied into a new one, so the caller replacing entries later does not change
     * the grid. The PairItem objects themselves are shared.
     */
    public ScheduleWeekAdapter(Context context, PairItem[] values, int dayColumns) 
    {
        this.context = context;
        this.values = new PairItem[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length );
    }
    
    @Override
    public int getCount()
    {	
        return values.length;
    }
    
    @Override
    public PairItem getItem(int i)
    {
        return values[i];
    }
    
    @Override
    public long getItemId(int i)
    {
        return i;
    }
    
    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View grid;    	
    	
        if(convertView == null)
        {
            LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_item_schedule_week, parent, false);
        } else
        {
            grid = convertView;
        }
        TextView txtSPairName = (TextView)grid.findViewById(R.id.txtSPairName);
        TextView txtSPairTime = (TextView)grid.findViewById(R.id.txtSPairTime);
        TextView txtSPairRoom = (TextView)grid.findViewById(R.id.txtSPairRoom);
        // The room view is made visible again because a recycled cell may have hidden it.
        txtSPairRoom.setVisibility(View.VISIBLE);
        
        GradientDrawable shape = new GradientDrawable();
        // The corner radius is 20 pixels.
        shape.setCornerRadius(20);
        PairItem pair = values[position];
        
        // An id of 0 selects the time-and-day cell layout and any other id a pair cell.
        if (pair.getId() != 0)
        {
        	txtSPairName.setVisibility(View.VISIBLE);
        	shape.setColor(pair.getColor());
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        		grid.setBackgroundDrawable(shape);
        	else
        		grid.setBackground(shape);
        	
        	String shortName = pair.getShortName();
        	// An empty room hides the room view instead of showing a blank line.
        	if (pair.getRoom().equals(""))
        		txtSPairRoom.setVisibility(View.GONE);
        	else
        		txtSPairRoom.setText(pair.getRoom());
        	
        	// With an empty short name "" the full subject name is shown.
        	if (shortName.equals(""))
				txtSPairName.setText(pair.getSubjectName());
			else
				txtSPairName.setText(shortName);
        	txtSPairTime.setText(pair.getTime());
        } else
        {
        	// In an id 0 cell the room view is reused to show the day, and the name view is
        	// hidden.
        	txtSPairName.setVisibility(View.GONE);
            shape.setColor(pair.getColor());
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        		grid.setBackgroundDrawable(shape);
        	else
        		grid.setBackground(shape);
        	txtSPairTime.setText(values[position].getTime());
        	txtSPairRoom.setText(values[position].getDay());
        	
        }
        return grid;
    }
}
