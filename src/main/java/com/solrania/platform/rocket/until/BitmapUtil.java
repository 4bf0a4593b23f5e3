package com.solrania.platform.rocket.until;

/**
 * Handed through the rocket views to RocketManager and RocketEquip.getImage; the images
 * themselves are loaded by each equip's ImageUtil
 */
public class BitmapUtil {

}
