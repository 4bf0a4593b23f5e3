/*
 * Shows a sectioned list of country entries from a JSON asset and returns the tapped one to the
 * caller. getCountry picks the Chinese or English asset by CtUtils.isZh. It turns each key and its
 * array of strings into Entry objects titled by that key, sorts them, and refreshes the adapter
 * that shares the same list. onScroll keeps the TitledListView header in step with the first
 * visible row. onItemClick splits the entry text at '+' into the "phone" and "country" result
 * extras.
 */
package com.solrania.platform.activity.version3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.titleview.Entry;
import com.solrania.platform.view.titleview.TitledListAdapter;
import com.solrania.platform.view.titleview.TitledListView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	List<Entry> list;
	TitledListAdapter adapter;
	TitledListView listview;
	TextView back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_country);

		list = new ArrayList<Entry>();
		listview = (TitledListView) this.findViewById(R.id.titledListView);
		back=(TextView) findViewById(R.id.back);
		adapter = new TitledListAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		getCountry();
	}

	private void getCountry() {
		String fileName;
		if (CtUtils.isZh(this)) {
			fileName = "guojia_ch.txt";
		} else {
			fileName = "guojia_en.txt";
		}
		String content = ReadTxtFile(fileName);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			// Each key becomes the section title for every non-empty string in its array; empty
			// strings are skipped.
			Iterator<String> it = jsonObject.keys();

			while (it.hasNext()) {
				String key = it.next();
				JSONArray jsonArray = jsonObject.getJSONArray(key);
				for (int i = 0; i < jsonArray.length(); i++) {
					String guojia = jsonArray.getString(i);
					if (!guojia.equals("")) {
						Entry entry = new Entry();
						entry.setTitle(key);
						entry.setContent(guojia);
						list.add(entry);
					}
				}
			}

			// 接下来是排序的工作了，这里需要一个自定义的Comparator
			Comparator comp = new SortComparator();

			// 按标题首字母排序
			Collections.sort(list, comp);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This is reached after a parse failure too, for example when ReadTxtFile returned an
		// empty string, and then the list stays empty.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Orders entries by the first character of the title only, as a char difference, so 'B'
	 * against 'A' gives 1. Collections.sort is stable, so entries whose titles share a first
	 * character keep the order in which they were read.
	 */
	public class SortComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			Entry a = (Entry) lhs;
			Entry b = (Entry) rhs;

			char abyte = a.getTitle().charAt(0);
			char bbyte = b.getTitle().charAt(0);

			// 首字母相同的
			if (abyte == bbyte) {
				return 0;

			} else
				// 首字母不相同的
				return abyte - bbyte;
		}

	}

	// 读取assets下的txt文件，返回utf-8 String
	public String ReadTxtFile(String strFilePath) {
		// Lines are concatenated with their line breaks dropped. On any exception, the text read
		// before it is returned, which may be empty.
		String path = strFilePath;
		String content = ""; // 文件内容字符串
		// 打开文件
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(getResources().getAssets()
					.open(path), "utf-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				content += line;
			byte[] by = content.getBytes();
			content = new String(by, "UTF-8");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (list.size() != 0) {
			// When the next row has a different title, the current section ends here. In that case
			// moveTitle pushes the header before it is set to the current row's title; otherwise
			// only the title text is updated.
			if (!list.get(firstVisibleItem).getTitle()
					.equals(list.get(firstVisibleItem + 1).getTitle())) {
				((TitledListView) view).moveTitle();
				((TitledListView) view).updateTitle(list.get(firstVisibleItem)
						.getTitle());
			} else {
				((TitledListView) view).updateTitle(list.get(firstVisibleItem)
						.getTitle());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Entry entry = list.get(position);
		String content = entry.getContent();
		// The phone is everything after the first '+', trimmed; the country is everything before
		// it, untrimmed. So "Name +12" gives phone "12" and country "Name " with its trailing
		// space.
		String phone = content.substring(content.indexOf("+") + 1,
				content.length()).trim();
		String country = content.substring(0, content.indexOf("+"));
		Intent intent = new Intent();
		intent.putExtra("phone", phone);
		intent.putExtra("country", country);
		setResult(RESULT_OK, intent);
		finish();
	}
}
