/*
 * Sorts report items (DataModel) into buckets for display and looks up the text shown for each
 * kind of item. groupByState first splits items by state into normalList (0), problemList (1) and
 * unKnowList (2). Each of the three group...ByType methods then splits one such list by groupType
 * into four category lists, and stores every non-empty list in its map (normalTemp, problemTemp or
 * unKnowTemp) keyed by the BigComment ordinal. The three description methods map a category
 * ordinal and a Comment ordinal to a string resource. init, which the constructor calls, must run
 * before any grouping; after reset every collection stays null until init runs again.
 */
package com.solrania.platform.util;

import android.content.Context;

import com.solrania.platform.R;
import com.solrania.platform.entity.report.BigComment;
import com.solrania.platform.entity.report.Comment;
import com.solrania.platform.entity.report.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***** 
 *  レポートの結果を状態別・種類別に分けて保存する工具類
 *
 */
public class ReportUtil {
		//状態別グルーピング
		public List<DataModel> normalList;
		/**
		 * State buckets filled by groupByState; an item whose state is anything other than 0, 1 or
		 * 2 is not stored in any of them.
		 */
		public List<DataModel> unKnowList;
		public List<DataModel> problemList;
		
		//種類別グルーピング
		public HashMap<Integer , List<DataModel>> normalTemp;
		/**
		 * Category maps keyed by BigComment ordinal; a key exists only if its list held at least
		 * one item when the grouping method last ran.
		 */
		public HashMap<Integer , List<DataModel>> problemTemp;
		public HashMap<Integer , List<DataModel>> unKnowTemp;
		//各種類別小分類
		List<DataModel> normalBodyGroup;
		/**
		 * Category lists whose references are put into the maps, so each map value is the same
		 * list object as the field, not a copy.
		 */
		List<DataModel> normalLifeGroup;
		List<DataModel> normalEatGroup;
		List<DataModel> normalLivingGroup;
		List<DataModel> normalHealthGroup;
		
		List<DataModel> problemBodyGroup;
		List<DataModel> problemLifeGroup;
		List<DataModel> problemEatGroup;
		List<DataModel> problemLivingGroup;
		List<DataModel> problemHealthGroup;
		
		List<DataModel> unKnowBodyGroup;
		List<DataModel> unKnowLifeGroup;
		List<DataModel> unKnowEatGroup;
		List<DataModel> unKnowLivingGroup;
		List<DataModel> unKnowHealthGroup;
		
		
		/**
		 * Collections are ready as soon as the object is built, so grouping can start without a
		 * separate init call.
		 */
		public ReportUtil(){
			init();
		}
		
		//initialise
		public void init(){
			normalList = new ArrayList<DataModel>();
			unKnowList = new ArrayList<DataModel>();
			problemList = new ArrayList<DataModel>();
			
			normalBodyGroup = new ArrayList<DataModel>();
			normalLifeGroup = new ArrayList<DataModel>();
			normalEatGroup = new ArrayList<DataModel>();
			normalLivingGroup = new ArrayList<DataModel>();
			normalHealthGroup= new ArrayList<DataModel>();
			// Maps are recreated along with the lists, so no key left from an earlier run points
			// at a list that is no longer filled.
			normalTemp  = new HashMap<Integer, List<DataModel>>();
			
			problemBodyGroup = new ArrayList<DataModel>();
			problemLifeGroup = new ArrayList<DataModel>();
			problemEatGroup = new ArrayList<DataModel>();
			problemLivingGroup = new ArrayList<DataModel>();
			problemHealthGroup= new ArrayList<DataModel>();
			problemTemp  = new HashMap<Integer, List<DataModel>>();
			
			unKnowBodyGroup = new ArrayList<DataModel>();
			unKnowLifeGroup = new ArrayList<DataModel>();
			unKnowEatGroup = new ArrayList<DataModel>();
			unKnowLivingGroup = new ArrayList<DataModel>();
			unKnowHealthGroup= new ArrayList<DataModel>();
			unKnowTemp  = new HashMap<Integer, List<DataModel>>();
		}
		/** 
		 *  全てのコレクションへの参照を消去する
		 */
		public void reset(){
			// After this, groupByState and the grouping methods throw NullPointerException until
			// init runs again, and readers of the public fields see null rather than empty
			// collections.
			normalList = null;
			unKnowList = null;
			problemList = null;
			
			normalBodyGroup = null;
			normalLifeGroup = null;
			normalEatGroup = null;
			normalLivingGroup = null;
			normalHealthGroup= null;
			normalTemp  = null;
			
			problemBodyGroup = null;
			problemLifeGroup = null;
			problemEatGroup = null;
			problemLivingGroup = null;
			problemHealthGroup= null;
			problemTemp  = null;
			
			unKnowBodyGroup = null;
			unKnowLifeGroup = null;
			unKnowEatGroup = null;
			unKnowLivingGroup = null;
			unKnowHealthGroup= null;
			unKnowTemp  = null;
		}
		/**
		 * Each item goes to at most one list, and items are appended, so passing the same item
		 * twice stores it twice. A null item throws NullPointerException.
		 */
		public void groupByState(DataModel messagePackget){
			if(messagePackget.state ==0){
				normalList.add(messagePackget);
			}else if(messagePackget.state == 1){
				problemList.add(messagePackget);
			}else if (messagePackget.state == 2) {
				unKnowList.add(messagePackget);
			}
		}
		
		/**
		 * 種類別「好」の中で情報をグループ化します。
		 * 
		 * @param list 状態別に分けたデータの集合
		 */
		public void groupNormalByType(List<DataModel> list){
			DataModel messagePackget;
			// Each item goes to the first category whose ordinal matches its groupType; an item
			// that matches none of the four is skipped.
			for(int i = 0;i<list.size();i++){
				messagePackget = list.get(i);
				if(messagePackget.groupType == BigComment.bodyConstitution.ordinal()){
					normalBodyGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.lifeConstitution.ordinal()){
					normalLifeGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.eatingHabitsConstitution.ordinal()){
					normalEatGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.livingEnvironmentConstitution.ordinal()){
					normalLivingGroup.add(messagePackget);
				}
			}
			// Empty categories get no map entry, so iterating the map finds only categories with
			// items. If the list holds two body items and one eating item, normalTemp ends with
			// two keys, mapping to lists of size 2 and 1.
			if(normalBodyGroup.size() !=0){
				normalTemp.put(BigComment.bodyConstitution.ordinal(), normalBodyGroup);
			}
			// Lists are not cleared between calls, so a second call without init adds to the same
			// lists, and the map, which already holds them, shows the added items.
			if(normalLifeGroup.size() !=0){
				normalTemp.put(BigComment.lifeConstitution.ordinal(), normalLifeGroup);
			}
			if(normalEatGroup.size() !=0){
				normalTemp.put(BigComment.eatingHabitsConstitution.ordinal(), normalEatGroup);
			}
			if(normalLivingGroup.size() !=0){
				normalTemp.put(BigComment.livingEnvironmentConstitution.ordinal(), normalLivingGroup);
			}
		}
		/**
		 * 種類別異常グループの中で情報をグループ化します。
		 * 
		 * @param list 状態別に分けたデータの集合
		 */
		public void groupProblemByType(List<DataModel> list){
			DataModel messagePackget;
			// Same routing as groupNormalByType, but into the problem lists, with unmatched group
			// types dropped.
			for(int i = 0;i<list.size();i++){
				messagePackget = list.get(i);
				if(messagePackget.groupType == BigComment.bodyConstitution.ordinal()){
					problemBodyGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.lifeConstitution.ordinal()){
					problemLifeGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.eatingHabitsConstitution.ordinal()){
					problemEatGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.livingEnvironmentConstitution.ordinal()){
					problemLivingGroup.add(messagePackget);
				}
			}
			// Only non-empty categories are put in problemTemp; repeat calls without init keep
			// adding to the same lists.
			if(problemBodyGroup.size() !=0){
				problemTemp.put(BigComment.bodyConstitution.ordinal(), problemBodyGroup);
			}
			if(problemLifeGroup.size() !=0){
				problemTemp.put(BigComment.lifeConstitution.ordinal(), problemLifeGroup);
			}
			if(problemEatGroup.size() !=0){
				problemTemp.put(BigComment.eatingHabitsConstitution.ordinal(), problemEatGroup);
			}
			if(problemLivingGroup.size() !=0){
				problemTemp.put(BigComment.livingEnvironmentConstitution.ordinal(), problemLivingGroup);
			}
		}
		/**
		 * 種類別「未知」のグループで情報をグループ化します。
		 * 
		 * @param list 状態別に分けたデータの集合
		 */
		public void groupUnKnowByType(List<DataModel> list){
			DataModel messagePackget;
			// Same routing again, into the unknown lists and then unKnowTemp.
			for(int i = 0;i<list.size();i++){
				messagePackget = list.get(i);
				if(messagePackget.groupType == BigComment.bodyConstitution.ordinal()){
					unKnowBodyGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.lifeConstitution.ordinal()){
					unKnowLifeGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.eatingHabitsConstitution.ordinal()){
					unKnowEatGroup.add(messagePackget);
				}else if(messagePackget.groupType == BigComment.livingEnvironmentConstitution.ordinal()){
					unKnowLivingGroup.add(messagePackget);
				}
			}
			// As in the other two methods, an empty category leaves no key in unKnowTemp.
			if(unKnowBodyGroup.size() !=0){
				unKnowTemp.put(BigComment.bodyConstitution.ordinal(), unKnowBodyGroup);
			}
			if(unKnowLifeGroup.size() !=0){
				unKnowTemp.put(BigComment.lifeConstitution.ordinal(), unKnowLifeGroup);
			}
			if(unKnowEatGroup.size() !=0){
				unKnowTemp.put(BigComment.eatingHabitsConstitution.ordinal(), unKnowEatGroup);
			}
			if(unKnowLivingGroup.size() !=0){
				unKnowTemp.put(BigComment.livingEnvironmentConstitution.ordinal(), unKnowLivingGroup);
			}
		}
		/** 
		 * 「未知」のデータの種類に対応するテキストを取得する
		 * 
		 * @param groupType 
		 * @param type
		 * @param context
		 * @return 対応するテキスト
		 */
		public String getUnknowDescribtion(int groupType , int type,Context context){
			// The empty string is returned for any pair not matched below, and context is used
			// only when a match is found.
			String describtion = "";
			// Checked by category first, then by item type within it; a type listed under another
			// category returns "" here, e.g. pm2Detection paired with lifeConstitution.
			if(groupType == BigComment.bodyConstitution.ordinal()){
				if(type == Comment.weightDetection.ordinal()){
					// Only this weight entry differs from getAbNoramlDescribtion, which uses
					// report_weight; every other pair resolves to the same resource in both
					// methods.
					describtion = context.getString(R.string.card_text_weight);
				}else if(type == Comment.fatMassDetection.ordinal()) {
					describtion = context.getString(R.string.report_fat);
				}else if(type == Comment.viscusFatMassDetection.ordinal()){
					describtion = context.getString(R.string.report_nztz);
				}else if(type == Comment.bodyWaterDetection.ordinal()){
					describtion = context.getString(R.string.report_tsfl);
				}else if(type == Comment.muscleDetection.ordinal()){
					describtion = context.getString(R.string.report_jrhl);
				}else if(type == Comment.boneDetection.ordinal()){
					describtion = context.getString(R.string.report_gghl);
				}
			}else if(groupType == BigComment.lifeConstitution.ordinal()){
				if(type == Comment.sleepTimeDetection.ordinal()){
					describtion = context.getString(R.string.report_smsc);
				}else if(type == Comment.sleepQualityDetection.ordinal()){
					describtion = context.getString(R.string.report_smzl);
				}else if(type == Comment.sleepHabitsDetection.ordinal()){
					describtion = context.getString(R.string.report_smxg);
				}else if(type == Comment.momentumDetection.ordinal()){
					describtion = context.getString(R.string.report_ydl);
				}else if(type == Comment.sportCustomDetection.ordinal()){
					describtion = context.getString(R.string.report_ydxg);
				}
			}else if(groupType == BigComment.eatingHabitsConstitution.ordinal()){
				if(type == Comment.waterQuantityDetection.ordinal()){
					describtion = context.getString(R.string.report_ysl);
				}else if(type == Comment.eatingHabitsDetection.ordinal()){
					describtion = context.getString(R.string.report_ysxg);
				}else if(type == Comment.fatIntakeDetection.ordinal()){
					describtion = context.getString(R.string.report_zfsr);
				}
			}else if(groupType == BigComment.livingEnvironmentConstitution.ordinal()){
				// The living-environment category has a single item type, pm2Detection.
				if(type == Comment.pm2Detection.ordinal()){
					describtion = context.getString(R.string.report_pm);
				}
			}
			return describtion;
		}
		
		/** 
		 * 「好」のデータの種類に対応するテキストを取得する
		 * @param groupType 
		 * @param type
		 * @param context
		 * @return 対応するテキスト
		 */
		public String getNormalDescribtion(int groupType , int type,Context context){
			// Returns "" for unmatched pairs, using the same category-then-type checks as the
			// other two lookups.
			String describtion = "";
			// Each match here resolves to a resource from the *_test set, kept apart from the
			// report_* resources that the unknown and abnormal lookups use.
			if(groupType == BigComment.bodyConstitution.ordinal()){
				if(type == Comment.weightDetection.ordinal()){
					describtion = context.getString(R.string.weight_test);
				}else if(type == Comment.fatMassDetection.ordinal()) {
					describtion = context.getString(R.string.fat_test);
				}else if(type == Comment.viscusFatMassDetection.ordinal()){
					describtion = context.getString(R.string.viscus_test);
				}else if(type == Comment.bodyWaterDetection.ordinal()){
					describtion = context.getString(R.string.body_water_test);
				}else if(type == Comment.muscleDetection.ordinal()){
					describtion = context.getString(R.string.muscle_test);
				}else if(type == Comment.boneDetection.ordinal()){
					describtion = context.getString(R.string.bone_test);
				}
			}else if(groupType == BigComment.lifeConstitution.ordinal()){
				if(type == Comment.sleepTimeDetection.ordinal()){
					describtion = context.getString(R.string.sleep_time_test);
				}else if(type == Comment.sleepQualityDetection.ordinal()){
					describtion = context.getString(R.string.sleep_qul_test);
				}else if(type == Comment.sleepHabitsDetection.ordinal()){
					describtion = context.getString(R.string.sleep_habits_test);
				}else if(type == Comment.momentumDetection.ordinal()){
					describtion = context.getString(R.string.moment_detection_test);
				}else if(type == Comment.sportCustomDetection.ordinal()){
					describtion = context.getString(R.string.sport_test);
				}
			}else if(groupType == BigComment.eatingHabitsConstitution.ordinal()){
				if(type == Comment.waterQuantityDetection.ordinal()){
					describtion = context.getString(R.string.water_quantity_test);
				}else if(type == Comment.eatingHabitsDetection.ordinal()){
					describtion = context.getString(R.string.eating_habits_test);
				}else if(type == Comment.fatIntakeDetection.ordinal()){
					describtion = context.getString(R.string.fat_intake_test);
				}
			}else if(groupType == BigComment.livingEnvironmentConstitution.ordinal()){
				if(type == Comment.pm2Detection.ordinal()){
					describtion = context.getString(R.string.pm2_test);
				}
			}
			return describtion;
		}
		/** 
		 * 異常のデータの種類に対応するテキストを取得する
		 * @param groupType 
		 * @param type
		 * @param context
		 * @return 対応するテキスト
		 */
		public String getAbNoramlDescribtion(int groupType , int type,Context context){
			// Lookup for the items grouped into problemList; an unmatched pair returns "".
			String describtion = "";
			if(groupType == BigComment.bodyConstitution.ordinal()){
				if(type == Comment.weightDetection.ordinal()){
					// Weight uses report_weight here, while the unknown lookup uses
					// card_text_weight for the same pair.
					describtion = context.getString(R.string.report_weight);
				}else if(type == Comment.fatMassDetection.ordinal()) {
					describtion = context.getString(R.string.report_fat);
				}else if(type == Comment.viscusFatMassDetection.ordinal()){
					describtion = context.getString(R.string.report_nztz);
				}else if(type == Comment.bodyWaterDetection.ordinal()){
					describtion = context.getString(R.string.report_tsfl);
				}else if(type == Comment.muscleDetection.ordinal()){
					describtion = context.getString(R.string.report_jrhl);
				}else if(type == Comment.boneDetection.ordinal()){
					describtion = context.getString(R.string.report_gghl);
				}
			}else if(groupType == BigComment.lifeConstitution.ordinal()){
				if(type == Comment.sleepTimeDetection.ordinal()){
					describtion = context.getString(R.string.report_smsc);
				}else if(type == Comment.sleepQualityDetection.ordinal()){
					describtion = context.getString(R.string.report_smzl);
				}else if(type == Comment.sleepHabitsDetection.ordinal()){
					describtion = context.getString(R.string.report_smxg);
				}else if(type == Comment.momentumDetection.ordinal()){
					describtion = context.getString(R.string.report_ydl);
				}else if(type == Comment.sportCustomDetection.ordinal()){
					describtion = context.getString(R.string.report_ydxg);
				}
			}else if(groupType == BigComment.eatingHabitsConstitution.ordinal()){
				if(type == Comment.waterQuantityDetection.ordinal()){
					describtion = context.getString(R.string.report_ysl);
				}else if(type == Comment.eatingHabitsDetection.ordinal()){
					describtion = context.getString(R.string.report_ysxg);
				}else if(type == Comment.fatIntakeDetection.ordinal()){
					describtion = context.getString(R.string.report_zfsr);
				}
			}else if(groupType == BigComment.livingEnvironmentConstitution.ordinal()){
				if(type == Comment.pm2Detection.ordinal()){
					describtion = context.getString(R.string.report_pm);
				}
			}
			return describtion;
		}
		
}
