/*
 * Backs a list of subject pictures, loading each one from imgUrls through the Universal Image
 * Loader singleton. Titles show only when a titles array is given, and taps are wired only when an
 * ids array is given. The count comes from imgUrls, so ids and titles, when present, must be at
 * least as long. A tap starts SubjectDetailActivity with the subject id, the picture URL and, if
 * present, the title as extras; reused rows keep their views in a ViewHolder tag.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.SubjectDetailActivity;

/**
 * Subject list: one picture per subject, with its title below when titles are given. The three
 * arrays are index-aligned. A tap on a picture opens the subject; cached lists come without ids
 * (null) and their pictures do nothing when tapped.
 */
public class SubjectImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] imgUrls;
	private String[] ids;
	private String[] titles;
	private Context context;

	public SubjectImageAdapter(String[] imgUrls, String[] ids, String[] titles,
			Context context) {
		this.inflater = LayoutInflater.from(context);
		this.imgUrls = imgUrls;
		this.ids = ids;
		this.titles = titles;
		this.context = context;
	}

	@Override
	public int getCount() {
		return imgUrls.length;
	}

	@Override
	public String getItem(int position) {
		return imgUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subject_image, null);
			viewholder = new ViewHolder();
			viewholder.img = (ImageView) convertView.findViewById(R.id.subject_img);
			viewholder.title = (TextView) convertView.findViewById(R.id.subject_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The title is shown or hidden on every bind, so the row follows this adapter's titles
		// whatever visibility the layout gives it by default.
		if (titles != null) {
			viewholder.title.setVisibility(View.VISIBLE);
			viewholder.title.setText(titles[position]);
		} else {
			viewholder.title.setVisibility(View.GONE);
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imgUrls[position], viewholder.img,
				options);
		if (ids != null) {
			// position is final so the listener can capture it; each bind sets a new listener,
			// replacing the one from the row's earlier position.
			viewholder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, SubjectDetailActivity.class);
					intent.putExtra("subjectid", ids[position]);
					intent.putExtra("imgurl", imgUrls[position]);
					// When no titles were given, the title extra is left out rather than set to
					// null.
					if (titles != null)
						intent.putExtra("subjectTitle", titles[position]);
					context.startActivity(intent);
				}
			});
		} else {
			viewholder.img.setOnClickListener(null);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView title;
	}
}
