/*
 * Shared base for rocket parts: it holds a level, a running power total, big and small sizes and a
 * level-keyed upgrade table that subclasses fill. It answers size, image and material queries for
 * the current level.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.graphics.Bitmap;

import com.solrania.platform.rocket.entity.Wizard;
import com.solrania.platform.rocket.until.BitmapUtil;
import com.solrania.platform.rocket.until.ImageUtil;

import java.util.Map;

public class RocketEquip extends Wizard {
    /**
     * 部件当前总功力值
     */
    public int startPower;
    /**
     * Subclass constructors set this to startPower plus every table gain from level 0 to 7.
     */
    public int maxPower;

    /**
     * 大图与小图的宽高
     */
    public float bigW;
    public float bigH;
    public float smallW;
    public float smallH;
    /**
     * 当前部件等级level
     */
    public int level=0;

    public String itemName;

    public ImageUtil imageUtil=new ImageUtil();

    /**
     * 资源单位
     */
    protected float dp;
    public Map<Integer,UpgradeMaterial> mateials;
    /**
     * Caps at 8, the highest table key; negative values pass through unchanged.
     */
    public void setLevel(int level){
        this.level=level>8?8:level;
    }
    public float getWitdh(boolean isBig){
        return isBig?bigW:smallW;
    }
    public float getHeight(boolean isBig){
        return isBig?bigH:smallH;
    }
    @Override
    public void logic() {


    }

    @Override
    public void draw() {


    }

    // 累加当前等级之前各级增加的功力
    public void getCurrentPower(){
        // Each call adds the gains again onto startPower, so it runs once on the base value; level
        // 3 adds the gains of levels 0, 1 and 2.
        for (int i = 0; i <level; i++) {
            this.startPower+=mateials.get(i).power;
        }
    }



     public Bitmap getImage(BitmapUtil  u,float w,float h){
         String path=mateials.get(this.level).imagePath;
         Bitmap bmp=imageUtil.getBitmap(path);
         return imageUtil.zoomBitmap(bmp, w, h);
     }

    public Bitmap getImage2(BitmapUtil  u,float w,float h){
        String path=mateials.get(this.level).imagePath2;
        Bitmap bmp=imageUtil.getBitmap(path);
        return imageUtil.zoomBitmap(bmp, w, h);
    }



    public UpgradeMaterial getMaterial(){
        return mateials.get(this.level);
    }



}
