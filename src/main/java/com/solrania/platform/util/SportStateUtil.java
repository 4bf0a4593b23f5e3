/*
 * Turns a day's raw step records into a timeline of move and stop segments. convertLocationsToDay
 * buffers consecutive moving records in one list and stopped records in another; a record of the
 * opposite state makes handleMovePath or handleStopPath fold the waiting buffer into a segment,
 * and after the loop the leftovers are flushed, with handleLastStop closing the final stop. The
 * static step field links segments, so each move segment's step count is measured from where the
 * previous accepted one ended. Move segments then get time, distance and calories, and a past day
 * is saved and its raw data deleted.
 */
package com.solrania.platform.util;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.solrania.platform.dao.sport.CoordinatesDao;
import com.solrania.platform.dao.sport.TempStepDao;
import com.solrania.platform.dao.sport.TimeLineDao;
import com.solrania.platform.entity.Coordinates;
import com.solrania.platform.entity.TimeLine;
import com.solrania.platform.entity.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * 数据库数据详解
 * time :移动时间//
 */
public class SportStateUtil {
	/**
	 * Padding in seconds: added after the last moving record to close a move segment, and on both
	 * sides of that segment when loading its track coordinates.
	 */
	public static long timeOffset = 180;
	public static int kleastCompareNumber = 3;
	//最小静止time
	public static long kleastStopTimeInterval = 10 * 60 * 1000;

	/**
	 * Step reading at the end of the last accepted move segment; reset to 0 at the start of each
	 * conversion and read and written by the helper methods.
	 */
	private static int step = 0;

	public static final List<TimeLine> convertLocationsToDay(Context context,
			String date, User user) {




		List<TempStepDao> tempSteps = TempStepDao.query(context, user, date);


		// 轨迹
		int stepsize = tempSteps.size();
		List<TimeLine> lists = new ArrayList<TimeLine>();

		step = 0;

		// No records: returns the empty list without touching any stored data.
		if (stepsize == 0) {
			return lists;
		}
		//移动
		List<TimeLine> movelists = new ArrayList<TimeLine>();
		//静止
		List<TimeLine> stoplists = new ArrayList<TimeLine>();

		for (int i = 0; i < stepsize; i++) {

			TempStepDao cursorSport =  tempSteps.get(i);
			// Record times are in seconds, hence the conversion to milliseconds before formatting
			// the day.
			cursorSport.date = CtUtils.getToday(cursorSport.time*1000);



			if (cursorSport.stepState == 1) { //移动
				// A moving record first closes any pending stop run, then joins the move buffer.
				handleStopPath(context, user, stoplists, lists, cursorSport);
				TimeLine line = new TimeLine();
				long sportTime = cursorSport.time;
				long end = System.currentTimeMillis()/1000;
				line.setStartTime(sportTime);
				line.setEndTime(end);
				line.setStep(cursorSport.step);
				line.setMoveOrStop(1);
				line.setSportTime(CtUtils.getToday(sportTime*1000));
				movelists.add(line);


			} else if (cursorSport.stepState == 0) {//静止

				// A stopped record first closes the pending move run, then joins the stop buffer.
				handleMovePath(context,user, movelists,  lists, stoplists);
				TimeLine line = new TimeLine();
				long stopTime = cursorSport.time;
				long end = System.currentTimeMillis()/1000;
				line.setStartTime(stopTime);
				line.setStep(cursorSport.step);
				line.setEndTime(end);
				line.setMoveOrStop(0);
				line.setSportTime(CtUtils.getToday(stopTime*1000));
				stoplists.add(line);
			}

		}
		if (movelists.size() > 0) {
			handleMovePath(context, user, movelists, lists, stoplists);
		}

		if (stoplists.size() > 0) {
			handleLastStop(context, user, stoplists, lists);
		}

		for (int i = 0; i < lists.size(); i++) {
			TimeLine timeLine = lists.get(i);
			if (timeLine.getMoveOrStop() ==1) {
				timeLine.setTotalTime(timeLine.getStartTime(), timeLine.getEndTime());
				timeLine.setDistance(context, timeLine.getStep());
				// Calories are weight × kilometres × 1.036, truncated; e.g. a weight of 60 and
				// 2500 m give 60 × 2.5 × 1.036 = 155.4, stored as 155.
				timeLine.setCalories((int)(user.uweight*(timeLine.getDistance()/1000f)*1.036));
			}
		}

		// Only a finished day is persisted: its timeline replaces any saved one, then its raw step
		// records and coordinates are deleted, so today's data stays raw and is rebuilt on every
		// call.
		if (!date.equals(CtUtils.getDateToday()) && lists.size() > 0) {
			TimeLineDao.delete(context, date, user.uid);
			TimeLineDao.insertList(context, lists, user);
			TempStepDao.delete(context, date, user );
			CoordinatesDao.deleteCoordinatesByDate(context, date, user);
		}
		return lists;
	}

	private static void handleMovePath(Context context, User user,List<TimeLine> movelists, List<TimeLine> lists,
			List<TimeLine> stoplists) {
		if (movelists.size() > 0) {
			//step last
			int currentStep = movelists.get(movelists.size()-1).getStep();
			//阶段step
			int beforStep = Math.abs(currentStep - step);
			TimeLine line = new TimeLine();
			line.setStartTime(movelists.get(0).getStartTime());
			// The end is the last record's time plus timeOffset; e.g. records at 1000 and 1100
			// give a segment from 1000 to 1280, and coordinates are then loaded for 820 to 1460.
			line.setEndTime(movelists.get(movelists.size() - 1).getStartTime()+timeOffset);
			line.setMoveOrStop(1);
			line.startStep = step;
			line.endStep = currentStep;
			line.setStep(beforStep);
			line.setSportTime(CtUtils.getToday(line.getStartTime()*1000));


			if (Math.abs(line.getStartTime()- line.getEndTime())>120) {//2分钟以上的线段
				long start = line.getStartTime()- timeOffset;
				long end = line.getEndTime() + timeOffset;
				List<Coordinates> coordinates = CoordinatesDao.query(context, user, start, end);
				line.setCoodList(coordinates);
				lists.add(line);
				movelists.clear();
				// Only an accepted segment advances the step baseline.
				step = currentStep;
			}else {//移动 小于2分钟 则判断成静止点
				// A short run joins the pending stop run, and the step baseline is left unchanged.
				stoplists.add(line);
				movelists.clear();
			}

		}
	}

	private static void handleStopPath(Context context, User user,List<TimeLine> stoplists, List<TimeLine> lists,
			TempStepDao cursorSport) {
		if (stoplists.size() > 0) {
			TimeLine lastpoint = null;
			if (lists.size() > 0) {

				lastpoint = lists.get(lists.size() - 1);
			}
			TimeLine line = null;
			// If the previous segment is already a stop, it is removed and extended rather than
			// adding a second stop next to it.
			if (lastpoint != null
					&& lastpoint.getMoveOrStop() == 0) {
				line = lastpoint;
				lists.remove(lists.size() - 1);
			} else {
				line = new TimeLine();
				line.setStartTime(stoplists.get(0).getStartTime());
			}
			line.setStep(cursorSport.step);
			// The stop lasts until the time of the moving record that ended it.
			line.setEndTime(cursorSport.time);
			line.setSportTime(CtUtils.getToday(cursorSport.time*1000));
			line.setMoveOrStop(0);
			if (lastpoint != null) {
				// The stop is placed at the last point of the previous segment's track; if that
				// track is empty or there is no previous segment, the first coordinate recorded
				// during the stop is used.
				List<LatLng> cood =LocationUtils.changeJsonToLatLng(lastpoint.getCoodList());
				if (cood.size()!=0) {
					line.setCoodList(new LatLng(cood.get(cood.size()-1).latitude,cood.get(cood.size()-1).longitude));
				}else {
					findStopCoordinates(context, user, line);
				}

			} else {
				findStopCoordinates(context, user, line);
			}
			lists.add(line);
			stoplists.clear();

		}
	}

	private static void handleLastStop(Context context, User user,List<TimeLine> stoplists, List<TimeLine> lists) {
		if (stoplists.size() > 0) {
			TimeLine lastpoint = null;
			if (lists.size() > 0) {
				lastpoint = lists.get(lists.size() - 1);
			}
			TimeLine line = null;
			if (lastpoint != null
					&& lastpoint.getMoveOrStop() == 0) {
				line = lastpoint;
				lists.remove(lists.size() - 1);
			} else {
				line = new TimeLine();
				line.setStartTime(stoplists.get(0).getStartTime());
			}
			line.setStep(0);
			long lastTime = stoplists.get(stoplists.size() - 1).getStartTime();
			String day = CtUtils.getToday(lastTime*1000);
			long end = System.currentTimeMillis()/1000;
			// A stop on today runs until now; on an earlier day it is capped at 23:59:59 of that
			// day, e.g. a last stop at 14:20 ends at 23:59:59.
			if (!day.equals(CtUtils.getDateToday())) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(lastTime*1000);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
				end = cal.getTimeInMillis()/1000;
			}
			line.setEndTime(end);
			line.setSportTime(day);
			line.setMoveOrStop(0);
			if (lastpoint != null) {
				List<LatLng> cood = LocationUtils.changeJsonToLatLng(lastpoint.getCoodList());
				if (cood.size()!=0) {
					line.setCoodList(new LatLng(cood.get(cood.size()-1).latitude,cood.get(cood.size()-1).longitude));
				}else {
					findStopCoordinates(context, user, line);
				}

			} else {
				findStopCoordinates(context, user, line);
			}
			lists.add(line);
			stoplists.clear();

		}
	}


	public static void findStopCoordinates(Context context, User user, TimeLine line) {


		// Uses the first coordinate recorded within the segment's own interval; with none, the
		// segment's coordinates are left as they were.
		List<Coordinates> cursorcood = CoordinatesDao.query(context, user, line.getStartTime(), line.getEndTime());

		if (cursorcood.size()!=0) {
			double lat = cursorcood.get(0).lat;
			double lng = cursorcood.get(0).lng;
			line.setCoodList(new LatLng(lat, lng));
		}


	}

}
