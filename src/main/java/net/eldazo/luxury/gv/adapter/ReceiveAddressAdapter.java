/*
 * Lists receive addresses with name, phone, area plus address, email, an edit icon and a checkbox
 * that marks the default address. Tapping the edit icon opens UpdateAddressActivity with the
 * address in a Bundle, and tapping an unchecked checkbox runs updateDefaultAddress. That method
 * checks the chosen address locally at once and posts a chooseAddress request through the
 * activity's Volley queue. A non-success reply, an unparsable reply or a network error leads to
 * checkAgain, which restores the earlier default. The Context must be a ReceiveAddressActivity,
 * since its progressbar, myapp and requestQueue are used directly.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.ReceiveAddressActivity;
import net.eldazo.luxury.activity.UpdateAddressActivity;
import net.eldazo.luxury.entity.ReceiveAddress;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressAdapter extends BaseAdapter {
	private ArrayList<ReceiveAddress>addresses;
	private LayoutInflater inflater;
	private Context context;
	public ReceiveAddressAdapter(ArrayList<ReceiveAddress> addresses,Context context) {
		this.addresses=addresses;
		this.inflater= LayoutInflater.from(context);
		this.context=context;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public ReceiveAddress getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the address's own id.
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReceiveAddress address=addresses.get(position);	
		ViewHolder viewholder=null;
		// Child views are looked up only for new rows; recycled rows bring their ViewHolder in the
		// tag.
		if (convertView==null) {
			convertView= inflater.inflate(R.layout.item_shouhuodizhi, null);
			viewholder=new ViewHolder();
			viewholder.name= (TextView) convertView.findViewById(R.id.shoujianren_name);
			viewholder.phoneNum= (TextView) convertView.findViewById(R.id.shouhuo_phone);
			viewholder.fullAddress= (TextView) convertView.findViewById(R.id.user_shouhuodizhi);
			viewholder.bianji= (ImageView) convertView.findViewById(R.id.bianji);
			viewholder.xuanzhong=(CheckBox) convertView.findViewById(R.id.xuanzhong);
			viewholder.email=(TextView) convertView.findViewById(R.id.youxiang);
			convertView.setTag(viewholder);
		}else{	
			viewholder=(ViewHolder) convertView.getTag();					
		}
		viewholder.name.setText(address.getName());
		viewholder.phoneNum.setText(address.getPhoneNum());
		// Area and address are joined with no separator between them.
		viewholder.fullAddress.setText(address.getArea()+address.getAddress());
		viewholder.email.setText(address.getEmail());
		// Listeners are set again on every bind so they capture this row's address, not the one a
		// recycled view was first built for.
		viewholder.bianji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast throws ClassCastException if the adapter was built with any other
				// Context.
				ReceiveAddressActivity activity=(ReceiveAddressActivity) context;
				Intent intent = new Intent(activity, UpdateAddressActivity.class);
				Bundle bundle=new Bundle();
				// putSerializable requires ReceiveAddress to be Serializable, and the whole Bundle
				// is put under the extra key address, so the receiving screen reads the Bundle
				// first.
				bundle.putSerializable("address", address);
				intent.putExtra("address", bundle);
				activity.startActivity(intent);
			}
		});
		// The check mark always comes from the model field isCheck, so it moves only when the list
		// is redrawn after the model changes.
		viewholder.xuanzhong.setChecked(address.isCheck);
		viewholder.xuanzhong.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the address that is already the default sends no request.
				if (!address.isCheck) {
					updateDefaultAddress(address);
				}
			}
		});
		return convertView;
	}

	//设置默认地址
	private void updateDefaultAddress(final ReceiveAddress address) {
		final ReceiveAddressActivity activity=(ReceiveAddressActivity) context;
		// The list is changed so exactly one address is checked, and it is redrawn before the
		// server replies; a failed request checks the old default again.
		ReceiveAddress checked=null;
		// The last checked address found is kept as the one to restore; if none was checked, old
		// is null and a failure only unchecks the new choice.
		for (ReceiveAddress receiveAddress : addresses) {
			if (receiveAddress.isCheck) checked=receiveAddress;
			receiveAddress.isCheck=false;
		}
		final ReceiveAddress old=checked;
		address.isCheck=true;
		notifyDataSetChanged();
			
		
		activity.progressbar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "chooseAddress");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("id", String.valueOf(address.getId()));
		map.put("nettype", InternetUtil.getNetType(activity.getApplicationContext()));
		// The parameters are wrapped in one JSON object, which getParams posts as the single form
		// field data.
		final JSONObject jo = new JSONObject(map);
		StringRequest	postRequest = new StringRequest(
				Request.Method.POST, activity.myapp.httpurl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Log.d("receive address", response);
							JSONObject jo = new JSONObject(response);
							// Only returnCode 2 shows the success toast; any other code shows
							// returnMsg and restores the earlier default.
							if ("2".equals(jo.getString("returnCode"))) {
								Toast.makeText(activity, R.string.chenggong, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity,jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
								checkAgain(address, old);
							}
							activity.progressbar.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							activity.progressbar.setVisibility(View.INVISIBLE);
							Toast.makeText(activity, activity.getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
							checkAgain(address, old);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Either the error or its message may be null, in which case nothing is
						// logged.
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						activity.progressbar.setVisibility(View.INVISIBLE);
						Toast.makeText(activity, activity.getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
						checkAgain(address, old);
					}
				}) {
			// Volley sends these params as form fields in the POST body.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}
		};
		// Volley delivers both listeners on the main thread, so they may update views and call
		// notifyDataSetChanged.
		activity.requestQueue.add(postRequest);
	
	}
	
	
	/** After a failed change of the default, the old default is checked again. */
	private void checkAgain(ReceiveAddress address, ReceiveAddress old) {
		address.isCheck=false;
		if (old!=null) old.isCheck=true;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView name;
		private TextView phoneNum;
		private TextView fullAddress;
		private ImageView bianji;
		private CheckBox xuanzhong;
		private TextView email;
	}
}
