package net.eldazo.luxury.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.R;

/**
 * 选择所在地区
 * Region picker: a province, then one of its cities. The regions come from res/raw/area.txt, one
 * province a line followed by its cities, separated by spaces. Extra "id" 1 (new address) answers
 * result code 10 with "str_xinjian", id 2 (editing an address) answers 20 with "str_xiugai"; the
 * answer is the province and city written together, e.g. "广东省深圳市".
 */
public class DialogActivity extends Activity {
	private TextView title;
	private ListView list;
	private ArrayList<String> provinces = new ArrayList<String>();
	/**
	 * cities.get(i) holds the cities of provinces.get(i); readAreas fills both lists together.
	 */
	private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
	// the province whose cities are shown, or -1 while the provinces are shown
	private int province = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.xuanzediqu);
		title = (TextView) findViewById(R.id.sc_title);
		list = (ListView) findViewById(R.id.sc_areas);
		readAreas();
		showProvinces();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first tap picks a province and lists its cities; the second tap picks a city
				// and answers.
				if (province == -1) {
					province = position;
					title.setText(provinces.get(position));
					list.setAdapter(new ArrayAdapter<String>(DialogActivity.this,
							android.R.layout.simple_list_item_1, cities.get(position)));
				} else {
					answer(provinces.get(province) + cities.get(province).get(position));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (province != -1) {
			// Back from a city list returns to the provinces instead of closing the picker.
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}

	private void showProvinces() {
		province = -1;
		title.setText(R.string.sc_xuanzediqu);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces));
	}

	private void answer(String area) {
		Intent data = new Intent();
		// Any id other than 2, and a missing id, answers as a new address.
		if (getIntent().getIntExtra("id", 1) == 2) {
			data.putExtra("str_xiugai", area);
			setResult(20, data);
		} else {
			data.putExtra("str_xinjian", area);
			setResult(10, data);
		}
		finish();
	}

	private void readAreas() {
		try {
			// Decoded as UTF-8, so the file must be saved in UTF-8.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.area), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits on runs of spaces, so "A  B C" gives A, B and C; a line with only a
				// province has no cities and is skipped, which keeps both lists in step.
				String[] names = line.trim().split(" +");
				if (names.length > 1) {
					provinces.add(names[0]);
					cities.add(new ArrayList<String>(Arrays.asList(names).subList(1, names.length)));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
