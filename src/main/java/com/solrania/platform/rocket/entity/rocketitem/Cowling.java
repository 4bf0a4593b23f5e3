/*
 * Describes the fairing part with its drawing sizes and, through the level constructor, an upgrade
 * table keyed 0 to 8 whose gains are summed into startPower up to the current level.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.content.Context;

import com.solrania.platform.R;

import java.util.HashMap;

/**
 * 整流罩
 */
public class Cowling extends RocketEquip {
    /**
     * Sets sizes only; level stays 0 and mateials stays unset.
     */
    public Cowling(Context t) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 176;
        // With dp of 3, bigH is 220 and smallH is 78.
        bigH = dp * 220/3;
        smallW = dp * 190/3;
        smallH = dp * 78/3;
    }

    /**
     * Level is taken as is; values outside 0 to 8 have no table entry.
     */
    public Cowling(Context t, int level){
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 176;
        bigH = dp * 220/3;
        smallW = dp * 190/3;
        smallH = dp * 78/3;
        this.level = level;
        this.startPower = 16;
        this.maxPower = 163;
        itemName = t.getResources().getString(R.string.cowling);
        mateials = new HashMap<Integer, UpgradeMaterial>();
        // 各等级(0~8)升级消耗的材料、橡胶、能量及增加的功力
        String cowling0 = "/assets/rocket/rocket_fairing_lv0.png";
        // Level 0 upgrade: 80 material, 80 rubber, 20 energy, adding 8 power.
        UpgradeMaterial u0 = new UpgradeMaterial(80, 80, 20, 8, cowling0);
        mateials.put(0, u0);
        String cowling1 = "/assets/rocket/rocket_fairing_lv1.png";
        UpgradeMaterial u1 = new UpgradeMaterial(120, 120, 30, 11, cowling1);
        mateials.put(1, u1);
        String cowling2 = "/assets/rocket/rocket_fairing_lv2.png";
        UpgradeMaterial u2 = new UpgradeMaterial(200, 200, 50, 14, cowling2);
        mateials.put(2, u2);
        String cowling3 = "/assets/rocket/rocket_fairing_lv3.png";
        UpgradeMaterial u3 = new UpgradeMaterial(320, 320, 80, 19, cowling3);
        mateials.put(3, u3);
        String cowling4 = "/assets/rocket/rocket_fairing_lv4.png";
        UpgradeMaterial u4 = new UpgradeMaterial(480, 480, 120, 20, cowling4);
        mateials.put(4, u4);
        String cowling5 = "/assets/rocket/rocket_fairing_lv5.png";
        UpgradeMaterial u5 = new UpgradeMaterial(640, 640, 160, 26, cowling5);
        mateials.put(5, u5);
        String cowling6 = "/assets/rocket/rocket_fairing_lv6.png";
        UpgradeMaterial u6 = new UpgradeMaterial(800, 800, 200, 22, cowling6);
        mateials.put(6, u6);
        String cowling7 = "/assets/rocket/rocket_fairing_lv7.png";
        UpgradeMaterial u7 = new UpgradeMaterial(960, 960, 240, 27, cowling7);
        mateials.put(7, u7);
        String cowling8 = "/assets/rocket/rocket_fairing_lv8.png";
        // Level 8 is the cap and carries only its image.
        UpgradeMaterial u8 = new UpgradeMaterial(0, 0, 0, 0, cowling8);
        mateials.put(8, u8);
        // Starting from 16, the eight gains total 147, matching maxPower 163; level 4 gives
        // 16+8+11+14+19 = 68.
        if (level > 0) {
            getCurrentPower();
        }
    }
}
