/*
 * Uploads step records that are not yet synced, one at a time. The constructor loads those records
 * and builds a placeholder location array with one all-zero entry, sent with every record.
 * upLoadStep sends the record at index i. Each success advances to the next record until the list
 * ends, then i resets. A failure stops the chain with i left on that record.
 */
package com.solrania.platform.util;

import android.content.Context;

import com.solrania.platform.dao.sport.StepDao;
import com.solrania.platform.entity.Step;
import com.solrania.platform.entity.User;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.httprequest.SportHttp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepUpdateUtils implements HttpOpt.StepUploadListener{
	private List<Step> steps;
	private Context context;
	private User user;
	/**
	 * Index of the record being uploaded; it also tells a later upLoadStep where to resume.
	 */
	private int i=0;
	private JSONArray locationArray;
	private List<String> tempSteps;

	
	public StepUpdateUtils(Context context) throws JSONException {
		this.context=context;
		user=User.getUserInfo(context, "StepUpdateUtils");
		steps = StepDao.queryStepNoUpdate(context, user);
		locationArray = new JSONArray();
		JSONObject location = new JSONObject();
		location.put("tp", 0+"");
		location.put("st", "0");				
		location.put("et", "0");			
		location.put("sp", "0");			
		location.put("ep", "0");
		JSONArray secondLocation = new JSONArray();
		secondLocation.put("0");
		location.put("lcs", secondLocation); 
		locationArray.put(location);
	}
		
	// 上传当前未同步的步数记录
	public void upLoadStep() {
			// With no records, only the index is reset.
			if(steps.size()>0){
				Step step=steps.get(i);
				SportHttp.uploadStep(context, step, locationArray.toString(),this);
			}else{
				i=0;
			}
	}


	@Override
	public void onSuccess() {
		goOn();
	}

	/**
	 * Nothing advances here, so the next upLoadStep call sends the same record again.
	 */
	@Override
	public void onFail() {
	}
	
	
	/**
	 * 同步一条记录后的继续操作
	 */
	public void goOn(){
		// With 3 records, i goes 0, 1, 2 through uploads; at 3 it resets to 0 and the chain ends.
		i++;
		if(i<steps.size()){
			upLoadStep();
		}else{
			i=0;
		}
	}
	

}
