package com.solrania.platform.entity.drink;

public class Seed {
	/**
	 * Holds one of the single-letter states listed in the note below.
	 */
	public String flag;
	public String image;
	public String value;
	/**
	 * @Fields flag : 喝水完成p 已喝空f 还有剩余 s 待机startup
	 */
}
