/*
 * Supplies one text row per Color showing its color string, drawing the row at checkedcolor in
 * text_color_green and all other rows in text_color_black. getView inflates a new
 * item_shangpinxiangqing_yanse view on each call and ignores convertView. setCheckedcolor only
 * stores the index, so the highlight moves when the list next redraws its rows.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Color;

public class ProductDetailColorAdapter extends BaseAdapter {
	private ArrayList<Color> colors;
	private LayoutInflater inflater;
	private int checkedcolor;
	private Context context;
	
	public void setCheckedcolor(int checkedcolor) {
		this.checkedcolor = checkedcolor;
	}

	public ProductDetailColorAdapter(ArrayList<Color> list, Context context,int checkedcolor) {
		this.colors=list;
		this.inflater=LayoutInflater.from(context);
		this.checkedcolor=checkedcolor;
		this.context=context;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public String getItem(int position) {
		// getItem returns the color string, not the Color object.
		return colors.get(position).getColor();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.item_shangpinxiangqing_yanse, null);
		TextView txt=(TextView) view.findViewById(R.id.txt_yanse);
		txt.setText(colors.get(position).getColor());
		// An index outside the list, such as -1, leaves every row black.
		if (position==checkedcolor) {
			txt.setTextColor(context.getResources().getColor(R.color.text_color_green));
		}else{
			txt.setTextColor(context.getResources().getColor(R.color.text_color_black));
		}
		return view;
	}
	

}
