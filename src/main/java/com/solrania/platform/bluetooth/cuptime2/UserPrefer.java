/*
 * Holds a user's drinking and reminder settings as plain int fields. They are filled either one by
 * one through the setters or all at once by parsing a device frame. The parsing constructor reads
 * each field from a fixed byte range through Cuptime2Util.praseingData. Because the class
 * implements Serializable, the whole object can be written out and read back.
 */
package com.solrania.platform.bluetooth.cuptime2;

import java.io.Serializable;

public class UserPrefer implements Serializable {
	/**
	 * Fixed serial version, so Java serialization still accepts streams written before a
	 * compatible change such as an added field.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final int ALL_OFF = 0;
	public static final int ONLY_VIBRATION = 1;
	public static final int ONLY_SOUND = 2;
	public static final int ALL_ON = 3;
	
	private int waterTimeOut;
	private int drinkPara;
	private int drinkGoal;
	private int exercise;
	private int drinkPlan;
	
	private int rmdMode;
	private int envTemp;
	private int envHummidity;
	private int heartRate;
	private int bodyType;
	
	/**
	 * Leaves every field at 0 for callers that fill it through the setters.
	 */
	public UserPrefer() {
		super();
	}
	
	// 总共18字节
	public UserPrefer(byte[] data) {
		super();
		// Offsets run back to back: bytes 0–3 are never read, the four 2-byte fields take 4–11 and
		// the six 1-byte fields take 12–17. In every call the first argument equals end minus
		// start, so moving a field means changing all three numbers together.
		waterTimeOut = (Integer) Cuptime2Util.praseingData(2, 4, 6, "int", data);
		drinkPara = (Integer) Cuptime2Util.praseingData(2, 6, 8, "int", data);
		drinkGoal = (Integer) Cuptime2Util.praseingData(2, 8, 10, "int", data);
		exercise = (Integer) Cuptime2Util.praseingData(2, 10, 12, "int", data);
		// drinkPlan opens the single-byte run at offset 12. The cast to Integer throws if the
		// "int" mode hands back any other type.
		drinkPlan = (Integer) Cuptime2Util.praseingData(1, 12, 13, "int", data);
		
		rmdMode = (Integer) Cuptime2Util.praseingData(1, 13, 14, "int", data);
		envTemp = (Integer) Cuptime2Util.praseingData(1, 14, 15, "int", data);
		envHummidity = (Integer) Cuptime2Util.praseingData(1, 15, 16, "int", data);
		heartRate = (Integer) Cuptime2Util.praseingData(1, 16, 17, "int", data);
		bodyType = (Integer) Cuptime2Util.praseingData(1, 17, 18, "int", data);
		
	}
	
	public int getWaterTimeOut() {
		return waterTimeOut;
	}
	public void setWaterTimeOut(int waterTimeOut) {
		this.waterTimeOut = waterTimeOut;
	}
	public int getDrinkGoal() {
		return drinkGoal;
	}
	public void setDrinkGoal(int drinkGoal) {
		this.drinkGoal = drinkGoal;
	}
	public int getDrinkPara() {
		return drinkPara;
	}
	public void setDrinkPara(int drinkPara) {
		this.drinkPara = drinkPara;
	}
	public int getExercise() {
		return exercise;
	}
	public void setExercise(int exercise) {
		this.exercise = exercise;
	}
	public int getDrinkPlan() {
		return drinkPlan;
	}
	public void setDrinkPlan(int drinkPlan) {
		this.drinkPlan = drinkPlan;
	}
	public int getRmdMode() {
		return rmdMode;
	}
	public void setRmdMode(int rmdMode) {
		this.rmdMode = rmdMode;
	}
	public int getEnvTemp() {
		return envTemp;
	}
	public void setEnvTemp(int envTemp) {
		this.envTemp = envTemp;
	}
	public int getEnvHummidity() {
		return envHummidity;
	}
	public void setEnvHummidity(int envHummidity) {
		this.envHummidity = envHummidity;
	}
	public int getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}
	public int getBodyType() {
		return bodyType;
	}
	public void setBodyType(int bodyType) {
		this.bodyType = bodyType;
	}
	
	
	
}
