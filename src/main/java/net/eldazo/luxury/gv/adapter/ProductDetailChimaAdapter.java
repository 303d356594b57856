/*
 * Supplies one row per string in the chimas list and marks the row at checkedposition by making
 * its img_chima image visible. Strings that also appear in nosize are drawn in gray and never show
 * the mark, even when checked. Each getView inflates a new view and ignores convertView.
 * setCheckedposition only stores the index, so rows change only when the list redraws them.
 */
package net.eldazo.luxury.gv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.luxury.R;

public class ProductDetailChimaAdapter extends BaseAdapter {
	private ArrayList<String> chimas;
	private LayoutInflater inflater;
	private int checkedposition;
	private ArrayList<String> nosize;

	public ProductDetailChimaAdapter(ArrayList<String> list,ArrayList<String> nosize,Context context,int checkedposition) {
		this.chimas=list;
		this.inflater=LayoutInflater.from(context);
		this.checkedposition=checkedposition;
		this.nosize=nosize;
	}

	@Override
	public int getCount() {
		return chimas.size();
	}

	@Override
	public String getItem(int position) {
		return chimas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.item_shangpinxiangqing_chima, null);
		TextView chima=(TextView) view.findViewById(R.id.chima);
		chima.setText(chimas.get(position));
		ImageView img=(ImageView) view.findViewById(R.id.img_chima);
		// A checkedposition outside 0 to count minus 1, such as -1, leaves every mark hidden.
		if (position==checkedposition) {
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.INVISIBLE);
		}
		// Each nosize entry is compared with equals; a match sets gray text and hides the mark,
		// overriding the checked state set just above.
		for (String nosiz : nosize) {
			if (chimas.get(position).equals(nosiz)) {
				chima.setTextColor(chima.getResources().getColor(R.color.text_color_gray));
				img.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
	
	public void setCheckedposition(int checkedposition) {
		this.checkedposition = checkedposition;
	}

}
