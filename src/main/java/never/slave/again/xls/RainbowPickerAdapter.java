/*
 * Grid adapter for the colour picker: the constructor precomputes a palette of colour cells and
 * matching "r,g,b" strings, and getView paints one square ImageView per palette entry. The dialog
 * that uses it looks up the same position in the static rgbList to turn a tapped cell back into
 * RGB values.
 */
package never.slave.again.xls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class RainbowPickerAdapter extends BaseAdapter
{

	/**
	 * Packed colour ints, one per grid cell, in the same order as rgbList.
	 */
	private List<Integer> colorList = new ArrayList<Integer>();
	private Context context;
	int colorGridColumnWidth;
	/**
	 * Static and appended in every constructor call; each call adds the same sequence, so indexes
	 * 0 to 119 match colorList for any instance.
	 */
	static List<String> rgbList = new ArrayList<String>();

	public RainbowPickerAdapter(Context context)
	{
		super();
		this.context = context;
		Resources resources = context.getResources();
		colorGridColumnWidth = resources.getInteger(R.integer.colorGridColumnWidth);
		// Step of 16: a rising ramp takes 0,16,…,240 and a falling ramp takes 255,239,…,15, so
		// each of the six hue ramps adds 16 colours, 96 in total.
		int delta = 256 / 16;
		int red = 255;
		int green = 0;
		int blue = 0;
		/* RED+GREEN */
		for(green = 0; green <= 255; green += delta)
		{
			colorList.add(Color.rgb(red, green, blue));
			rgbList.add(red + "," + green + "," + blue);
		}
		/* GREEN+RED */
		red = 255;
		green = 255;
		blue = 0;
		for(red = 255; red >= 0; red -= delta)
		{
			colorList.add(Color.rgb(red, green, blue));
			rgbList.add(red + "," + green + "," + blue);
		}
		/* GREEN+BLUE */
		red = 0;
		green = 255;
		blue = 0;
		for(blue = 0; blue <= 255; blue += delta)
		{
			colorList.add(Color.rgb(red, green, blue));
			rgbList.add(red + "," + green + "," + blue);
		}
		/* BLUE+GREEN */
		red = 0;
		green = 255;
		blue = 255;
		for(green = 255; green >= 0; green -= delta)
		{
			colorList.add(Color.rgb(red, green, blue));
			rgbList.add(red + "," + green + "," + blue);
		}
		/* BLUE+RED */
		red = 0;
		green = 0;
		blue = 255;
		for(red = 0; red <= 255; red += delta)
		{
			colorList.add(Color.rgb(red, green, blue));
			rgbList.add(red + "," + green + "," + blue);
		}
		/* RED+BLUE */
		red = 255;
		green = 0;
		blue = 255;
		for(blue = 255; blue >= 0; blue -= delta)
		{
			colorList.add(Color.rgb(red, green, blue));
			rgbList.add(red + "," + green + "," + blue);
		}
		/* BLACK&WHITE */
		delta = 11;
		// Greys from 255 down in steps of 11 end at 2 (255-23×11), adding 24 entries for 120 cells
		// in all.
		for(int colore = 255; colore >= 0; colore -= delta)
		{
			colorList.add(Color.rgb(colore, colore, colore));
			rgbList.add(colore + "," + colore + "," + colore);
		}
	}

	@Override
	public int getCount()
	{
		return colorList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// The item is just its index; callers resolve the colour through rgbList.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// one colored ImageView per item, reusing convertView when given
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if(convertView == null)
		{
			imageView = new ImageView(context);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(colorGridColumnWidth, colorGridColumnWidth);
			imageView.setLayoutParams(layoutParams);
		}
		else
		{
			imageView = (ImageView) convertView;
		}
		imageView.setBackgroundColor(colorList.get(position));
		// The view id is set to the position, so each cell's id equals its index in the palette.
		imageView.setId(position);
		return imageView;
	}
}
