/*
 * Holds one cup reading as strings. The byte-array constructor reads time, amount and temp through
 * Cuptime2Util.praseingData. The no-arg constructor keeps the defaults "0", "-1" and "0".
 */
package com.solrania.platform.entity.drink;

import com.solrania.platform.bluetooth.cuptime2.Cuptime2Util;

public class Data {
	private String time = "0";
	private String temp = "-1";
	private String amount = "0";
	private String manualadd = "0";
	
	public Data(){
		
	}
	
	public Data(byte []data) {
			time = "" + Cuptime2Util.praseingData(0x04, 4,8, "int", data);
			// The result is cast to Integer before concatenation, so this call must return an
			// Integer or the constructor throws ClassCastException.
			amount = ""+ (Integer) Cuptime2Util.praseingData(0x02, 8, 10, "int", data);
			temp = "" + Cuptime2Util.praseingData(0x01, 10, 11,"int",  data);
			// Readings built from device bytes are marked "0" here; setManualadd can change that
			// afterwards.
			manualadd = "0";
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	public String getTime() {
		return time;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getTemp() {
		return temp;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAmount() {
		return amount;
	}

	public void setManualadd(String manualadd) {
		this.manualadd = manualadd;
	}
	public String getManualadd() {
		return manualadd;
	}
}
