/*
 * Static helpers that convert between byte arrays and hex text, BCD digits, bit flags, strings and
 * 2- or 4-byte integers, storing the low byte at the lower index in most cases. The two-byte
 * readers take fields at fixed offsets 0, 2, 4, 6 and 8 of one buffer, and the string readers find
 * their text either by a length in byte 0 or in a 12-byte slot at offset 11. No state is shared,
 * and every method is static.
 */
package com.solrania.platform.bluetooth;

import java.io.UnsupportedEncodingException;

public class CuptimeByteUtil {
	
	/**
	 * Reads characters in pairs, so Count = StrLen/2 drops an odd last character: "1A2" with
	 * StrLen 3 gives the single byte 0x1A.
	 */
	public static byte[] String2Hex(char[] SrcChar,int StrLen) {
		byte[] DesBy = null;
		byte[] By = null;
		int	Count = StrLen/2;

		DesBy = new byte[(Count)];

		for (int m=0; m<Count; m++) {
			By = new byte[]{ (byte)(SrcChar[m*2]),
					(byte)(SrcChar[m*2+1]) };
			DesBy[m] = Asc2Hex(By);
		}
		return DesBy;
	}


	// two ASCII hex digits to one byte; returns 1 on an invalid digit
	private static byte Asc2Hex(byte [] pChar) {
		byte Value = 0;
		byte Temp;
		for (int k=0; k<2; k++) {
			// Shifting before OR-ing puts the first digit in the high nibble: '1' gives 0x01, then
			// 0x10 | 0x0A gives 0x1A.
			Value = (byte)(Value << 4);
			Temp = pChar[k];
			if ((Temp >= 0x30) && (Temp <= 0x39)) {
				Temp -= 0x30;
			} else if ((Temp >= 0x61) && (Temp <= 0x66)) {
				Temp -= 0x61;
				Temp += 10;
			} else if ((Temp >= 0x41) && (Temp <= 0x46)) {
				Temp -= 0x41;
				Temp += 10;
			} else {
				return 1;
			}
			Value |= Temp;
		}
		return Value;
	}

	/**
	 * Returns bits 0 to 6 as 0/1 flags, lowest bit first, and ignores bit 7: 0x05 gives
	 * [1,0,1,0,0,0,0].
	 */
	public static int[] getCheck(byte by)
	{
		int [] days=new int[7];
		int value=by;
		for(int i=0;i<7;i++)
		{
			if((value&0x1)==1)
				days[i]= 1;
			else
				days[i]= 0;
			value=value>>1;
		}
		return days;
	}
	
	
	// byte to int , little endian
	public static int byte2Int2BitBig(byte[] b) {
		int intValue = 0;
		for (int i = 0; i < 2; i++) {
			// Masking with 0xFF stops sign extension, so {0xFF,0x00} gives 255, not -1;
			// {0x34,0x12} gives 0x1234.
			intValue += (b[i] & 0xFF) << (8 * i);
		}
		return intValue;
	}
	
	// byte to int , big endian
	public static int byte2Int2BitSmall(byte[] b) {
		int intValue = 0;
		for (int i = 0; i < 2; i++) {
			// The first byte is shifted by 8, so {0x12,0x34} gives 0x1234.
			intValue += (b[ i] & 0xFF) << (8 * (1-i));
		}
		return intValue;
	}
	
	// byte to int , little endian, from offset 2
	public static int byte2Int2BitTime(byte[] b) {
		int intValue = 0;
		for (int i = 0; i < 2; i++) {
			intValue += (b[i+2] & 0xFF) << (8 * i);
		}
		return intValue;
	}
	// byte to int , little endian, from offset 4
		public static int byte2Int2BitDate(byte[] b) {
			int intValue = 0;
			for (int i = 0; i < 2; i++) {
				intValue += (b[i+4] & 0xFF) << (8 * i);
			}
			return intValue;
		}
		// byte to int , little endian, from offset 6
		public static int byte2Int2BitWaterLeft(byte[] b) {
			int intValue = 0;
			for (int i = 0; i < 2; i++) {
				intValue += (b[i+6] & 0xFF) << (8 * i);
			}
			return intValue;
		}
		// byte to int , little endian, from offset 8
		public static int byte2Int2BitWaterDrink(byte[] b) {
			// Needs at least 10 bytes, or indexing b[9] throws ArrayIndexOutOfBoundsException.
			int intValue = 0;
			for (int i = 0; i < 2; i++) {
				intValue += (b[i+8] & 0xFF) << (8 * i);
			}
			return intValue;
		}
		
		
// unsigned byte to int
	public static int byte2Int1Bit(byte b) {
		int intValue = 0;
		intValue += (b & 0xFF);
		return intValue;
	}
	
	// int to byte
	public static byte[] int2Byte2Bit(int intValue) {
		byte[] b = new byte[2];
		b[1] = (byte) ((intValue >> 8) & 0xFF);
		b[0] = (byte) (intValue & 0xFF);
		return b;
	}
	
	// int to byte
	public static byte int2Byte1Bit(int intValue) {
		byte b;
		b = (byte) (intValue & 0xFF);
		return b;
	}
	
	// int to byte
	public static byte[] int2Byte4bit(int intValue) {
		byte[] b = new byte[4];
		b[3] = (byte) ((intValue >> 24) & 0xFF);
		b[2] = (byte) ((intValue >> 16) & 0xFF);
		b[1] = (byte) ((intValue >> 8) & 0xFF);
		b[0] = (byte) (intValue & 0xFF);
		return b;
	}
	
	// byte to int , little endian
	public static int byte2Int4bit(byte[] b) {
		int intValue = 0;

		for (int i = 0; i < 4; i++) {
			// The top byte shifted by 24 can set the sign bit: {0,0,0,0x80} gives
			// Integer.MIN_VALUE.
			intValue += (b[i] & 0xFF) << (8 * i);
		}

		return intValue;

	}
	
	// decimal value to BCD
	public static char int2char(int value){  
	      // 59 gives tens 5, high 0x50, ones 9, result 0x59.
	      char ch = (char)value;  
	      char tens = (char)(ch/10);
	      char high = (char)(tens<<4);
	      char ones = (char) (ch%10);
	      char result = (char) (high+ones);
	      return result;  
	   }  
	
	public static String Time2String(byte [] b){
		String time = "";
		// b[1] is the field count, and the fields start at b[2]: the first is added to 2000, and
		// the next five are zero-padded to two digits with '-', ' ' or ':' between them. Fields
		// past the sixth are ignored.
		for(int i=0;i<(int)b[1];i++){
			if(i == 0){
				time += (ConvBcd2Dec(b[i+2])+2000) +"-";
				
			}else if(i == 1){
				String timeStr = String.format("%02d",ConvBcd2Dec(b[i+2]));
				time += timeStr+"-";
			}else if(i == 2){
				String timeStr = String.format("%02d",ConvBcd2Dec(b[i+2]));
				time += timeStr+" ";
			}else if(i > 2 && i < 5){
				String timeStr = String.format("%02d",ConvBcd2Dec(b[i+2]));
				time += timeStr+":";
			}else if(i == 5){
				String timeStr = String.format("%02d",ConvBcd2Dec(b[i+2]));
				time += timeStr;
			}
		}
		return time;
	}
	public static int ConvBcd2Dec(byte pBcdCode) {

		int temp = pBcdCode >> 4;
		int temp2 = pBcdCode & 0x0F;
		// 0x59 gives 59; a nibble above 9, as in 0x5A, gives 0.
		if (temp < 10 && temp2 < 10) {
			return (temp * 10 + temp2);
		}
		return 0;

	}
	
	public static String byte2String(byte[] b){
		String res = "";
		// b[0] counts two header bytes plus the text, so b[0]=5 reads b[2] to b[4].
		for(int i=0;i<b[0]-2;i++){
			res += (char)b[i+2];
		}
		return res;
	}
	
	public static String byte2StringUtf8(byte[] b){
		try {
			byte[] newBy = new byte[b[0]-2];
			for(int i=0;i<b[0]-2;i++){
				newBy[i] = b[(i+2)];
			}
			
			return new String(newBy, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	
	public static String byte2StringUtf_8(byte[] b){
		try {
			byte[] newBy = new byte[12];
			int newLength = 0;
			for(int i=0;i<12;i++){
				newBy[i] = b[i+11];
				if(b[i+11]!=0)
				{
					newLength++;
				}
			}
			// Keeps as many leading bytes as there are nonzero bytes, which trims trailing zero
			// padding: "AB" followed by ten zeros gives "AB".
			byte[] finalBy = new byte[newLength];
			for(int i=0;i<newLength;i++)
			{
				finalBy[i]=newBy[i];
			}
			
			return new String(finalBy, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return "";
	}
}
