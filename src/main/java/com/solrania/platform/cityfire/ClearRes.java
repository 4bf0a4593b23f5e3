/*
 * Drops the game view's bitmap and array references and asks for garbage collection; ClearAllRes
 * must be called first, because it stores the view that the other two methods use.
 */
package com.solrania.platform.cityfire;

public class ClearRes {

	CitySurfaceView csv;

	public void ClearAllRes(CitySurfaceView csv){
		this.csv = csv;
		ClearBitmapRes();
		ClearArrayRes();
	}

	/**
	 * 清理图片资源
	 */
	public void ClearBitmapRes(){
		
		csv.progress = null;
		csv.progressWhite = null;
		csv.progressGreen = null;
		csv.progressFlags = null;
		
		csv.cityBmpGrass = null;
		csv.cityBmpLamp = null;
		
		csv.shelfGuiZe = null;
		csv.shelfGuiZeUnfocused = null;
		csv.shelfGuiZefocused = null;
		csv.shelfExit = null;
		csv.shelfExitUnfocused = null;
		csv.shelfExitfocused = null;
		csv.shelfBase = null;
		csv.shelfNumber = null;
		csv.shelfJia = null;
		csv.shelfBubble = null;
		csv.shelfBubbleButton = null;
		csv.shelfBubbleReload = null;
		System.out.println("回收图片资源成功");
		System.gc();
		
	}
	/**
	 * 清理数组资源
	 */
	public void ClearArrayRes(){
		// Afterwards csv.house, csv.car and csv.bullet are null, so reading their elements again
		// throws a NullPointerException.
		csv.house = null;
		csv.car = null;
		csv.bullet = null;
		System.gc();
		System.out.println("回收数组资源成功");
	}
}
