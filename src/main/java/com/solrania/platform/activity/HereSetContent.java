/*
 * Lets the user reorder a list of named entries by dragging, and keeps the order as a stored
 * string under the key oderList. onCreate loads the saved JSON array; when nothing has been saved,
 * it builds a default list from here_custom_array, with each entry's postion equal to its array
 * index. The right-hand text toggles edit mode, which unlocks the drag list. Leaving edit mode
 * writes the list back as JSON.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.entity.HereOrder;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.draglistview.DragListAdapter;
import com.solrania.platform.view.draglistview.DragListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排序页面
 */

public class HereSetContent extends BaseActivity implements View.OnClickListener {
	private RelativeLayout here_set_content_layout_back;
	private TextView here_set_content_text_right;
	/**
	 * True while edit mode is on; it starts false, so the list opens locked.
	 */
	private boolean editorBool;
	private DragListView dragListView;
	
	private DragListAdapter adapter = null;
	private ArrayList<HereOrder> list;
	private String listString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_here_set_content);
	        listString=CtUtils.getString(
					this, "oderList", "");
	        // An empty stored string means no order has been saved yet, so the defaults are built;
	        // a three-name array, for example, gives postion 0, 1 and 2.
	        if(listString.equals("")){
	        	list = new ArrayList<HereOrder>();
	        	String [] name = this.getResources().getStringArray(R.array.here_custom_array);
	        	for(int i=0;i<name.length;i++){
	        		HereOrder h = new HereOrder();
	        		h.name = name[i];
	        		h.postion = i;
	        		list.add(h);
	        	}
	        }
        else{
				try {
					praseOrder(listString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        }
	        
	        
	        initView();
	}

	public void initView(){
		here_set_content_layout_back = (RelativeLayout) findViewById(R.id.here_set_content_layout_back);
		here_set_content_layout_back.setOnClickListener(this);
		here_set_content_text_right = (TextView) findViewById(R.id.here_set_content_text_right);
		here_set_content_text_right.setOnClickListener(this);
		//排序
		dragListView = (DragListView)findViewById(R.id.other_drag_list);
		//加载数据
		adapter = new DragListAdapter(this,list);
		dragListView.setAdapter(adapter);
		// Starts locked, so rows can't be dragged until edit mode is entered.
		dragListView.setLock(true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.here_set_content_layout_back:
			finish();
			break;
		case R.id.here_set_content_text_right:
			// Leaving edit mode locks the list, passes true to hideImage, refreshes the rows and
			// then saves. Entering edit mode does the reverse and saves nothing.
			if (editorBool) {
				this.here_set_content_text_right.setText(this.getString(R.string.here_editor));
				editorBool = false;
				dragListView.setLock(!editorBool);
				adapter.hideImage(editorBool ? false : true);
				adapter.notifyDataSetChanged();
				try {
					this.saveOrder();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				this.here_set_content_text_right.setText(this.getString(R.string.here_complete));
				editorBool = true;
				dragListView.setLock(!editorBool);
				adapter.hideImage(editorBool ? false : true);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
    /**
     * Writes each entry as an object with name and postion, in the list's iteration order; these
     * keys must match the ones praseOrder reads.
     */
    private void saveOrder() throws JSONException{
    	JSONArray jsonArray = new JSONArray();
    	for(HereOrder h:list){
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("name", h.name);
    		jsonObject.put("postion", h.postion);
    		jsonArray.put(jsonObject);
    	}
    	
    	// Stored under the same key onCreate reads, so the next visit loads this order instead of
    	// the defaults.
    	CtUtils.saveString( this, "oderList", jsonArray.toString());
    }
    private void praseOrder(String listString) throws JSONException{
    	JSONArray jsonArray = new JSONArray(listString);
    	// Replaces the list with a new one built from the parsed array, keeping the array's
    	// element order.
    	list=new ArrayList<HereOrder>();
    	for(int i=0;i<jsonArray.length();i++){
    		JSONObject jsonObject = jsonArray.getJSONObject(i);
    		HereOrder h = new HereOrder();
    		h.name = jsonObject.getString("name");
    		h.postion = jsonObject.getInt("postion");
    		list.add(h);
    	}
    	
    }


}
