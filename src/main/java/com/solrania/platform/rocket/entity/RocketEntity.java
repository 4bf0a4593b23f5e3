/*
 * Holds one player's rocket game record: cups consumed and available, five part levels, raw
 * materials, experience, level and last distance. The two getRocketData overloads load it through
 * WaterDao and RocketDao and derive the available cups. Only the three-argument overload builds
 * the level table that getCurrentLevel and getCurrentExp read. parseJson and toJson use the same
 * keys, and praseJson unpacks a JSON array and then saves the record.
 */
package com.solrania.platform.rocket.entity;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrania.platform.dao.game.RocketDao;
import com.solrania.platform.dao.water.WaterDao;
import com.solrania.platform.rocket.entity.rocketitem.Accelerator;
import com.solrania.platform.rocket.entity.rocketitem.Assistor;
import com.solrania.platform.rocket.entity.rocketitem.Control;
import com.solrania.platform.rocket.entity.rocketitem.Cowling;
import com.solrania.platform.rocket.entity.rocketitem.Engine;
import com.solrania.platform.rocket.entity.rocketitem.RocketEquip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's sparse-array hint is suppressed for the Integer-keyed HashMap.
 */
@SuppressLint("UseSparseArrays")
public class RocketEntity {

	//已消耗水杯数
	public int resolved = 0;
	//可消耗的水杯数
	public int keyiResolve = 0;
	//水杯总数
	public int total = 0;
	
	//加速器等级
	public int accelerator = 0;
	//助推器等级
	public int assistor = 0;
	//驾控仓等级
	public int control = 0;
	//外壳等级
	public int cowling = 0;
	//发动机等级
	public int engine = 0;
	
	/**
	 * 游戏经验值
	 */
	public int gameExp;

	/**
	 * 游戏等级
	 */
	public int gameLevel;
	
	/**
	 * 游戏最高级别
	 */
	public int maxLevel = 16;
	
	/**
	 * 游戏等级和经验值对应表
	 */
	Map<Integer,Exp> expMap;
	
	
	/**
	 * 路程（上一次的成绩）
	 */
	public int distance = 0;
	
	/**
	 * 原料信息
	 * metal：金属
	 * rubber：橡胶
	 * energy：能源
	 */
	public int metal = 0;
	public int rubber = 0;
	public int energy = 0;
	
	public RocketEntity(){
	}
	//获取游戏数据和状态
	public void getRocketData(Context context,String uid){
		//获取水杯总量
		total = WaterDao.queryWaterTotal(context,uid);

		//获取火箭地球探险数据
		RocketDao.queryRocket(context, uid, this);
		
		// Available cups are total minus consumed, floored at 0: 30 total with 35 consumed gives
		// 0.
		keyiResolve = total-resolved;
		if (keyiResolve < 0){//防止可消耗水杯为负数 
			keyiResolve = 0; 
		}
		// gameExp is set to the cup total after the query, so the total wins over anything the
		// query set.
		this.gameExp = total;
	}
	
	/**
	 * 游戏数据信息获取
	 * @param context
	 * @param uid
	 * @param main
	 */
	public void getRocketData(Context context,String uid,int main){
		//获取水杯总量
		total = WaterDao.queryWaterTotal(context,uid);

		//获取火箭地球探险数据
		RocketDao.queryRocket(context, uid, this);
		this.gameExp = total;
		
		//更新可消耗水杯数量
		keyiResolve = total-resolved;
		if (keyiResolve < 0){//防止可消耗水杯为负数 
			keyiResolve = 0; 
		}
		
		//设置游戏经验值及等级
		expMap = new HashMap<Integer,Exp>();
		setUpLevelExp();
	}
	
	public void parseJson(JSONObject jsonObj) throws JSONException {
		//已消耗水杯数
		this.resolved = jsonObj.getInt("resolve");
		//游戏等级
		this.gameLevel = jsonObj.getInt("gameLevel");
		//游戏经验值
		this.gameExp = jsonObj.getInt("gameExp");
		//储备原料
		this.metal = jsonObj.getInt("metal");
		this.rubber = jsonObj.getInt("rubber");
		this.energy = jsonObj.getInt("energy");
		//加速器等级
		this.accelerator = jsonObj.getInt("accelerator");
		//助推器等级
		this.assistor = jsonObj.getInt("assistor");
		//驾控仓等级
		this.control = jsonObj.getInt("control");
		//外壳等级
		this.cowling = jsonObj.getInt("cowling");
		//发动机等级
		this.engine = jsonObj.getInt("engine");
		//路程（上一次的成绩）
		this.distance = jsonObj.getInt("socre");
		// A stored score of exactly 1 is read as 0.
		if (this.distance == 1) {
			this.distance = 0;
		}
	}
	
	/**
	 * Writes the same keys parseJson reads, including "socre", so the two round-trip.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		//已消耗水杯数
		jo.put("resolve", resolved);
		//游戏等级
		jo.put("gameLevel", gameLevel);
		//游戏经验值
		jo.put("gameExp", gameExp);
		//储备原料
		jo.put("metal", metal);
		jo.put("rubber", rubber);
		jo.put("energy", energy);
		//加速器等级
		jo.put("accelerator", accelerator);
		//助推器等级
		jo.put("assistor", assistor);
		//驾控仓等级
		jo.put("control", control);
		//外壳等级
		jo.put("cowling", cowling);
		//发动机等级
		jo.put("engine", engine);
		//路程（上一次的成绩）
		jo.put("socre", distance);
		
		return jo;
	}
	
	/**
	 * Only the first element is read; its "gdata" string holds nested JSON, which is parsed and
	 * then saved. An empty array or a missing key does nothing, and any exception is printed and
	 * swallowed, possibly after some fields were already set.
	 */
	public void praseJson(Context context,JSONArray array4Json,String uid) {
		try {
			//数组不能为空
			if (array4Json.length() != 0) {
				JSONObject jsonObj = array4Json.getJSONObject(0);
				if(jsonObj.has("gdata")){
					String str = jsonObj.getString("gdata");
					JSONObject json= new JSONObject(str);
					parseJson(json);
					RocketDao.saveRocket(context, uid, this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//对当前装备进行升级
	public void setLevel(RocketEquip rocketEquip) {
		// A type outside these five leaves every level unchanged.
		if(rocketEquip instanceof Accelerator){//加速器
			this.accelerator = rocketEquip.level;
		}else if(rocketEquip instanceof Assistor){//助推器
			this.assistor = rocketEquip.level;
		}else if(rocketEquip instanceof Control){//驾控仓
			this.control = rocketEquip.level;
		}else if(rocketEquip instanceof Cowling){//外壳
			this.cowling = rocketEquip.level;
		}else if(rocketEquip instanceof Engine){//发动机
			this.engine = rocketEquip.level;
		}
	}

	//获取当前火箭总火力
	public int getTotalPower(List<RocketEquip> equips) {
		int totalPower = 0;
		for(int i=0;i<equips.size();i++){
			totalPower += equips.get(i).startPower;
		}
		return totalPower;
	}
	
	public void setUpLevelExp(){
		Exp exp = null;
		// The key is the level; upLevelExp is the threshold to reach it and upLevalAdd the gap to
		// the next, so 8000+1000 gives 9000 and 9000+1400 gives 10400. Keys run 0 to 15 with no
		// gaps, which getCurrentLevel relies on.
		exp = new Exp(0,8000);
		expMap.put(0, exp);
		exp = new Exp(8000,1000);
		expMap.put(1, exp);
		exp = new Exp(9000,1400);
		expMap.put(2, exp);
		exp = new Exp(10400,1960);
		expMap.put(3, exp);
		exp = new Exp(12360,2744);
		expMap.put(4, exp);
		exp = new Exp(15104,3842);
		expMap.put(5, exp);
		exp = new Exp(18946,4610);
		expMap.put(6, exp);
		exp = new Exp(23556,5532);
		expMap.put(7, exp);
		exp = new Exp(29087,6638);
		expMap.put(8, exp);
		exp = new Exp(35726,7966);
		expMap.put(9, exp);
		exp = new Exp(43692,7966);
		expMap.put(10, exp);
		exp = new Exp(51658,7966);
		expMap.put(11, exp);
		exp = new Exp(59624,7966);
		expMap.put(12, exp);
		exp = new Exp(67589,7966);
		expMap.put(13, exp);
		exp = new Exp(75555,7966);
		expMap.put(14, exp);
		exp = new Exp(83521,7966);
		expMap.put(15, exp);
	}
	
	public int getCurrentLevel(){
		// maxExp is level 15's threshold, 83521; more experience than that gives level 15
		// directly.
		int maxExp = expMap.get(expMap.size()-1).upLevelExp;
		//判断当前经验值和游戏等级
		if(gameExp>maxExp){
			gameLevel = expMap.size()-1;
		}else{
			// Scans upward from the stored level to the first threshold not below gameExp: an
			// exact match picks that level, a larger threshold picks the one before. Trace from
			// level 0 with 9500: thresholds 0, 8000 and 9000 pass, 10400 exceeds it, so gameLevel
			// becomes 2 and 3 is returned.
			for(int i=gameLevel;i<expMap.size();i++){
				Exp exp = expMap.get(i);
				int temp = gameExp - exp.upLevelExp;
				if(temp>0){
					continue;
				}else if(temp==0){
					gameLevel = i;
					break;
				}else{
					gameLevel = i - 1;
					break;
				}
			}
		}
		// The returned level is one-based; gameLevel stays zero-based.
		return gameLevel+1;
	}
	
	public Exp getCurrentExp(){
		// Reads the row for gameLevel, so call getCurrentLevel first to refresh it.
		return expMap.get(gameLevel);
	}
}
