/*
 * Supplies list rows for a list of Order objects, each showing the order date, order number, a
 * pay-state label and a nested NoScrollListView of that order's products. getView inflates
 * item_dingdan only when no recycled view is given, keeps the looked-up child views in a
 * ViewHolder stored as the view's tag, and then rebinds every field on each call. The pay-state
 * label is chosen from the order's isPay code: N shows the remaining time formatted by secToTime
 * in red, while Y and L show fixed strings in gray. Each bind builds a new
 * OrderListItemProductAdapter for the nested list.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Order;
import net.eldazo.luxury.view.NoScrollListView;

public class OrderListItemAdapter extends BaseAdapter {
	private ArrayList<Order> orders;
	private LayoutInflater inflater;
	private Context context;

	public OrderListItemAdapter(Context context, ArrayList<Order> orders) {
		this.orders = orders;
		inflater = LayoutInflater.from(context);
		this.context=context;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Order getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order order = orders.get(position);
		ViewHolder viewholder = null;
		// Inflation and findViewById run only for a new row; a recycled convertView already
		// carries its ViewHolder in the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dingdan, null);
			viewholder = new ViewHolder();
			viewholder.order_date = (TextView) convertView.findViewById(R.id.txt_dingdanriqi);
			viewholder.orderNum = (TextView) convertView.findViewById(R.id.txt_dingdanhao);
			viewholder.products = (NoScrollListView) convertView.findViewById(R.id.products);
			viewholder.ispay=(TextView) convertView.findViewById(R.id.pay_state);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// With an isPay value other than N, Y or L no branch runs, so the label keeps whatever
		// text and color the view last had.
		if ("N".equals(order.getIsPay())) {
			// getLosetime is converted as a count of seconds, so for example 3725 is shown as
			// 01:02:05.
			viewholder.ispay.setText(secToTime(order.getLosetime()));
			viewholder.ispay.setTextColor(context.getResources().getColor(R.color.red));
		}else if ("Y".equals(order.getIsPay())) {
			viewholder.ispay.setText(R.string.yiwancheng);
			viewholder.ispay.setTextColor(context.getResources().getColor(R.color.text_color_gray));
		}else if ("L".equals(order.getIsPay())) {
			viewholder.ispay.setText(R.string.yishixiao);
			viewholder.ispay.setTextColor(context.getResources().getColor(R.color.text_color_gray));
		}
		viewholder.order_date.setText(order.getOrder_date());
		viewholder.orderNum.setText(order.getOrderNum());
		// A new product adapter is made on every bind, so a recycled row never keeps the products
		// of the order it showed before.
		OrderListItemProductAdapter adapter = new OrderListItemProductAdapter(order.getProducts(), context);
		viewholder.products.setAdapter(adapter);
		return convertView;
	}

	private class ViewHolder {
		private TextView order_date;
		private NoScrollListView products;
		private TextView orderNum;
		private TextView ispay;
	}
	
	/**
	 * Countdown that writes remaining whole seconds into a TextView on each tick and switches it
	 * to the yishixiao string in gray when it finishes.
	 */
	private class MyCountDown extends CountDownTimer {
		private TextView time;
		private long millisInFuture;

		public MyCountDown(long millisInFuture, long countDownInterval,TextView time) {
			super(millisInFuture, countDownInterval);
			this.time = time;
			this.millisInFuture=millisInFuture;
		}

		@Override
		public void onFinish() {
			time.setText(R.string.yishixiao);
			time.setTextColor(context.getResources().getColor(R.color.text_color_gray));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// onTick ignores millisUntilFinished and counts down its own copy of the start time by
			// 1000 per tick, printing before decrementing: from 5000 the ticks show 5, then 4, and
			// so on.
			time.setText("" + millisInFuture / 1000);
			millisInFuture -= 1000;
		}
	}
	
	/**
	 * 转换剩余付款时间
	 * @param second
	 * @return String
	 */
	public static String secToTime(int second) {
		String retStr = null;
		int hour = 0;
		int minute = 0;
		// Zero or negative input gives 00:00.
		if (second <= 0)
			retStr = "00:00";
		else {
			minute = second / 60;
			// Under one hour the result is MM:SS; for example 125 gives minute 2 and second 5, so
			// 02:05.
			if (minute < 60) {
				second = second % 60;
				retStr = unitFormat(minute) + ":" + unitFormat(second);
			} else {
				hour = minute / 60;
				// More than 99 hours is capped at 99:59:59; exactly 99 hours still takes the
				// normal path.
				if (hour > 99)
					retStr = "99:59:59";
				else {
					minute = minute % 60;
					// Seconds left after whole hours and minutes are removed: 3725 gives hour 1,
					// minute 2, and 3725 - 3600 - 120 = 5.
					second = second - hour * 3600 - minute * 60;
					retStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
				}
			}
		}
		return retStr;
	}

	/**
	 * Pads only 0 through 9 to two digits; values of 10 or more and negatives are printed as they
	 * are, so 100 stays 100.
	 */
	public static String unitFormat(int i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}
}
