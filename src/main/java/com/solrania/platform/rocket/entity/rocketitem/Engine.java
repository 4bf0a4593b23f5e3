/*
 * Defines the main engine part: sizes scaled from the game_unit dimension and, in the level
 * constructor, an upgrade table for levels 0 to 8. Once the table is built, the gains of earlier
 * levels are summed into startPower.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrania.platform.R;

import java.util.HashMap;

/**
 * 主引擎
 */
@SuppressLint("UseSparseArrays")
public class Engine extends RocketEquip {
    /**
     * Sizes only, with no table, so the level lookups need the other constructor.
     */
    public Engine(Context t) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 84;
        // Float division keeps 152/3 exact in dp units; dp of 3 gives a height of 152.
        bigH = dp * 152/3;
        smallW = dp * 92/3;
        smallH = dp * 54/3;
    }

    /**
     * Level should be 0 to 8, as the table and getCurrentPower index by it without clamping.
     */
    public Engine(Context t, int level) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 84;
        bigH = dp * 152/3;
        smallW = dp * 92/3;
        smallH = dp * 54/3;
        this.level = level;
        this.startPower = 22;
        this.maxPower = 216;
        itemName = t.getResources().getString(R.string.engine);
        mateials = new HashMap<Integer, UpgradeMaterial>();
        // 各等级(0~8)升级消耗的材料、橡胶、能量及增加的功力
        String engine0 = "/assets/rocket/rocket_an_engine_lv0.png";
        // Level 0 costs 40 material, 40 rubber and 60 energy and adds 10 power.
        UpgradeMaterial u0 = new UpgradeMaterial(40, 40, 60, 10, engine0);
        mateials.put(0, u0);
        String engine1 = "/assets/rocket/rocket_an_engine_lv1.png";
        UpgradeMaterial u1 = new UpgradeMaterial(60, 60, 90, 15, engine1);
        mateials.put(1, u1);
        String engine2 = "/assets/rocket/rocket_an_engine_lv2.png";
        UpgradeMaterial u2 = new UpgradeMaterial(100, 100, 150, 18, engine2);
        mateials.put(2, u2);
        String engine3 = "/assets/rocket/rocket_an_engine_lv3.png";
        UpgradeMaterial u3 = new UpgradeMaterial(160, 160, 240, 25, engine3);
        mateials.put(3, u3);
        String engine4 = "/assets/rocket/rocket_an_engine_lv4.png";
        UpgradeMaterial u4 = new UpgradeMaterial(240, 240, 360, 26, engine4);
        mateials.put(4, u4);
        String engine5 = "/assets/rocket/rocket_an_engine_lv5.png";
        UpgradeMaterial u5 = new UpgradeMaterial(320, 320, 480, 34, engine5);
        mateials.put(5, u5);
        String engine6 = "/assets/rocket/rocket_an_engine_lv6.png";
        UpgradeMaterial u6 = new UpgradeMaterial(480, 480, 600, 30, engine6);
        mateials.put(6, u6);
        String engine7 = "/assets/rocket/rocket_an_engine_lv7.png";
        UpgradeMaterial u7 = new UpgradeMaterial(960, 1440, 720, 36, engine7);
        mateials.put(7, u7);
        String engine8 = "/assets/rocket/rocket_an_engine_lv8.png";
        // Top level: zero cost and zero gain.
        UpgradeMaterial u8 = new UpgradeMaterial(0, 0, 0, 0, engine8);
        mateials.put(8, u8);
        // 22 plus 194 from levels 0 to 7 equals maxPower 216; level 5 gives 22+10+15+18+25+26 =
        // 116.
        if (level > 0) {
            getCurrentPower();
        }
    }
}
