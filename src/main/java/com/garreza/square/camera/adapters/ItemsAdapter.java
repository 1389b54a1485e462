/*
 * Supplies thumbnail views for a horizontal list of colors, patterns or textures, chosen by the
 * mode given at construction. The item count is read from a string resource that holds a number,
 * and each view shows a drawable found by a name built from a prefix and the position.
 */
package com.garreza.square.camera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garreza.square.camera.R;

public class ItemsAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Mode 0 selects colors, 1 patterns and 2 textures; any other value gives zero items and views
	 * with no image set.
	 */
	int mode = 0;

	public ItemsAdapter(Context c, int m)
	{		
		context = c;
		mode = m;
	}
	
	@Override
	public int getCount() {
		// Integer.valueOf throws NumberFormatException if the string resource does not hold a
		// plain integer.
		return 
				(mode == 0) ? 
					Integer.valueOf(context.getString(R.string.number_of_colors))
				:
				(mode == 1) ? 
					Integer.valueOf(context.getString(R.string.number_of_patterns))
				: 
				(mode == 2) ? 
					Integer.valueOf(context.getString(R.string.number_of_textures))
				: 0
		;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retVal = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.horizontal_listview_item, null);
		ImageView imageI = (ImageView) retVal.findViewById(R.id.imageI);
		
		int imgRes = 0;
		
		if(mode == 0)
		{
			// getIdentifier looks the drawable up by name at run time, so position 3 in mode 0
			// resolves to "color3"; the drawables must be numbered from 0 up to the count minus
			// one.
			imgRes = context.getResources().getIdentifier("color" + String.valueOf(position), "drawable",
													context.getPackageName());
			imageI.setImageResource(imgRes);
		}
		else
		if(mode == 1)
		{
			imgRes = context.getResources().getIdentifier("pattern" + String.valueOf(position), "drawable",
					context.getPackageName());
			imageI.setImageResource(imgRes);
		}
		else
			if(mode == 2)
			{
				// Textures use the "small_tex_" prefix, so position 2 resolves to "small_tex_2".
				imgRes = context.getResources().getIdentifier("small_tex_" + String.valueOf(position), "drawable",
						context.getPackageName());
				imageI.setImageResource(imgRes);
			}
		
		return retVal;
	}
}
