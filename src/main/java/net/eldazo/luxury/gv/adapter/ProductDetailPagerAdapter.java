/*
 * Builds pager pages from a map of keys to media URLs. Keys containing picture become ImageViews,
 * and the key video becomes a VideoView inside its own layout, so there is at most one video page.
 * All views are made once in the constructor in the map's key iteration order. instantiateItem
 * loads images through ImageLoader and opens ZoomImageViewActivity with the picture URL list on
 * tap. A video page gets its URI and listeners from createVideo and is hosted through its layout,
 * and the given progressbar is hidden once the video is prepared. The view and video fields keep
 * the video layout and VideoView for later use, including setVideoBg.
 */
package net.eldazo.luxury.gv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.ZoomImageViewActivity;

@SuppressLint("NewApi")
public class ProductDetailPagerAdapter extends PagerAdapter {
	private Map<String, String> urls;
	private ArrayList<View> views;
	private ProgressBar progressbar;
	private Context context;
	private VideoView video;
	/**
	 * The inflated video layout that holds the VideoView; the pager hosts this layout for the
	 * video page.
	 */
	private View view;
	/**
	 * URLs of the picture pages in the order they were added, handed to the zoom screen.
	 */
	private ArrayList<String> pics;


	public ProductDetailPagerAdapter(Map<String, String> urls,ProgressBar progressbar,Context context) {
		this.urls=urls;
		this.context=context;
		this.progressbar=progressbar;
		views=new ArrayList<View>();
		initViews();
	}

	private void initViews(){
		pics=new ArrayList<String>();
		for (String key : urls.keySet()) {
			// The picture test runs before the video test, so a key that contains picture always
			// becomes an image page.
			if (key.contains("picture")) {
				ImageView img= (ImageView) LayoutInflater.from(context).inflate(R.layout.item_shangpinxiangqing_img, null);
				img.setTag(urls.get(key));
				pics.add(urls.get(key));
				views.add(img);
			}else if (key.equals("video")) {
				view= LayoutInflater.from(context).inflate(R.layout.item_shangpinxiangqing_video, null);
				video= (VideoView) view.findViewById(R.id.video);
				video.setTag(urls.get(key));
				// The list stores the VideoView itself, not its layout; instantiateItem uses its
				// type to recognize the video page.
				views.add(video);
			}

		}		
	}


	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views stay in the views list for reuse, so destroying a page only detaches it from the
		// container.
		View v=views.get(position);
		container.removeView(v);

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view=views.get(position);
		if (view instanceof ImageView) {
			//图片显示选项
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageOnFail(R.drawable.ic_launcher)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// Unlike the order product images, only the disk cache is turned on here.
			ImageLoader.getInstance().displayImage((String)view.getTag(), (ImageView) view,options);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,ZoomImageViewActivity.class);
					// The zoom screen receives the tapped page position and the full picture URL
					// list.
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imgurls", pics);
					context.startActivity(intent);
				}
			});
			// The image may still be attached from an earlier call, and adding a view that already
			// has a parent throws IllegalStateException.
			if (view.getParent()==null) {
				container.addView(view);
			}

		}else if(view instanceof VideoView){
			createVideo((VideoView) view);
			// Removing first lets the same layout be added again without a has-parent error; the
			// layout, not the VideoView, is returned so isViewFromObject matches the hosted page.
			container.removeView(this.view);
			container.addView(this.view);
			view=this.view;
		}
		
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page matches its key object only when both are the same instance.
		return view==object;
	}
	@SuppressLint("NewApi")
	private void createVideo(final VideoView video1) {
		// Kept so setVideoBg can reach the last video set up.
		this.video=video1;
		Uri uri = Uri.parse((String)video1.getTag());
		video1.setVideoURI(uri);
		// Tapping the video layout starts playback and clears the background; the progressbar is
		// hidden here only if playback was already running.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (video1.isPlaying()) {
					progressbar.setVisibility(View.INVISIBLE);
				}
				video1.start();
				video1.setBackground(null);
			}
		});
		
		video1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The video_play background comes back when playback ends, as it is set after
				// preparing finishes.
				video1.setBackgroundResource(R.drawable.video_play);
			}
		});
		
		video1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				video1.setBackgroundResource(R.drawable.video_play);
				progressbar.setVisibility(View.INVISIBLE);
			}
		});
	}	

	/**
	 * Clears the background of the last video set up by createVideo; it does nothing before any
	 * video page has been instantiated.
	 */
	public void setVideoBg() {
		if (video!=null) {
			video.setBackground(null);
		}
	}
}
