/*
 * Lists return orders as rows, each opening ReturnDetailActivity with the order id when tapped and
 * carrying a checkbox whose state is stored on the ReturnOrder itself. Every checkbox change
 * rescans the whole list and rewires the button passed in from the host screen. With any order
 * checked, the button calls cancelReturn on the hosting ReturnActivity; otherwise it opens
 * EditReturnActivity. The context therefore has to be a ReturnActivity for the cancel path to
 * work.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.EditReturnActivity;
import net.eldazo.luxury.activity.ReturnActivity;
import net.eldazo.luxury.activity.ReturnDetailActivity;
import net.eldazo.luxury.entity.ReturnOrder;

public class ReturnItemAdapter extends BaseAdapter {
	private LayoutInflater Inflater;
	private ArrayList<ReturnOrder> orders;
	private Context context;
	/**
	 * Button owned by the host screen; toChangeBtn rewrites both its label and its click listener
	 * each time a checkbox changes.
	 */
	private TextView btn;
    public ReturnItemAdapter(ArrayList<ReturnOrder> orders,Context context,TextView btn) {
        this.Inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.context = context;
        this.btn = btn;
    }
   
    @Override
    public int getCount() {
        return orders.size();
    }
    
    @Override
    public ReturnOrder getItem(int position) {
        return orders.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Row ids come from the order's own id, not from the list position.
        return getItem(position).getId();
    }
   
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final ReturnOrder order = orders .get(position);
    	ViewHolder viewholder ;
    	// A new row caches its child views in a ViewHolder stored as the tag; a recycled row
    	// reuses that holder and is simply rebound below.
    	if(convertView == null){
	        convertView = Inflater.inflate(R.layout.item_tuihuodan,null);
	        viewholder = new ViewHolder();
	        viewholder.orderNum = (TextView)convertView.findViewById(R.id.dingdanhao);
	        viewholder.name = (TextView)convertView.findViewById(R.id.name);
	        viewholder.phoneNum = (TextView)convertView.findViewById(R.id.phonenum);
	        viewholder.applyDate = (TextView)convertView.findViewById(R.id.time);
	        viewholder.state = (TextView)convertView.findViewById(R.id.zhuangtai);
	        viewholder.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
	        convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
        viewholder.orderNum.setText(order.getOrderNum());
        viewholder.name.setText(order.getName());
        viewholder.phoneNum.setText(order.getPhoneNum());
        viewholder.applyDate.setText(order.getApply_date());
        viewholder.state.setText(order.getState());
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sent = new Intent(context,ReturnDetailActivity.class);
				sent.putExtra("id", order.getId());
				context.startActivity(sent);
			}
		});
        
        // The listener captures this call's order and is attached before setChecked below. On a
        // recycled row whose box state differs, setChecked fires this new listener, which writes
        // the order's own value back and refreshes the button. The previous order is left
        // untouched.
        viewholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					order.setIsChecked(true);
				}else{
					order.setIsChecked(false);
				}
				toChangeBtn();
			}
		});
        if(order.getIsChecked()){
    		viewholder.checkBox.setChecked(true);
    	}else{
    		viewholder.checkBox.setChecked(false);
    	}
        return convertView;
    }
    
    /**
     * Button mode is derived from the whole list, not the toggled row. One checked order, e.g. two
     * of five, is enough for cancel mode; type stays 0 only when none are checked, including when
     * the list is empty.
     */
    private void toChangeBtn(){
		int type =0;
		for(ReturnOrder returnOrder :orders){
			if(returnOrder.getIsChecked()){
				type =1;
				break;
			}
		}
		if(type ==1){
			btn.setText("取消退货");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ReturnActivity)context).cancelReturn();
				}
			});
		}else if(type==0){
			btn.setText("提交退货");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent sent = new Intent(context,EditReturnActivity.class);
					context.startActivity(sent);
				}
			});
		}
	}
    
    private class ViewHolder{
    	private TextView orderNum;
    	private TextView name;
    	private TextView phoneNum;
    	private TextView applyDate;
    	private TextView state;
    	private CheckBox checkBox;
    }
}
