/*
 * Static helpers for the Tita device: they turn a millisecond timestamp into the packed time
 * struct, map filter type codes to capacities and map capacities to letters.
 */
package com.solrania.platform.bluetooth.tita;

import java.util.Calendar;

public class TitaUtil {
	static public final TitaDataStruct.m_time_t collectTimeFromUI(long t){
		Calendar ct = Calendar.getInstance();
		// Steps back one minute before splitting into local-time fields, so 10:00:30 becomes
		// 09:59.
		ct.setTimeInMillis(t - 60*1000);
		
        int year = ct.get(Calendar.YEAR);
        int month = ct.get(Calendar.MONTH) +1;
        int day = ct.get(Calendar.DAY_OF_MONTH);
        int hour = ct.get(Calendar.HOUR_OF_DAY);
        int min = ct.get(Calendar.MINUTE);
        
        TitaDataStruct.m_time_t time = new TitaDataStruct.m_time_t();
        time.year = year;
        time.mon = month;
        time.day = day ;
        time.hour = hour;
        time.min = min;
        
        return time;
	}
    public static final int getTitaMax(int temp){
    	// Unknown type codes fall back to 300000, the same value as type 1.
    	int result=300000;
    	switch(temp){
    	case 1:
    		result=300000;
    		break;
    	case 2:
    		result=500000;
    		break;
    	}
    	return result;
    }
    
    public static String getTitaType(int number) {
		// Inverse of getTitaMax for its two capacities, and any other value gives "C".
		String temp = "C";
		switch (number) {
		case 300000:
			temp = "C";
			break;
		case 500000:
			temp = "U";
			break;
		}
		return temp;
	}
}
