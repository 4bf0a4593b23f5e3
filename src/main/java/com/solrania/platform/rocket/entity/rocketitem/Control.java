/*
 * Builds the control module part: four sizes scaled from the game_unit dimension and, in the level
 * constructor, the upgrade table for levels 0 to 8 with material, rubber, energy, power gain and
 * image per level. The table must exist before getCurrentPower runs, because that method reads the
 * gain of each earlier level.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrania.platform.R;

import java.util.HashMap;

/**
 * 控制舱
 */
@SuppressLint("UseSparseArrays")
public class Control extends RocketEquip {
    /**
     * Only the sizes are set, so this form has no table, name or power.
     */
    public Control(Context t) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 176;
        // 188/3 stays fractional because dp is a float; dp of 1.5 gives 94.
        bigH = dp * 188/3;
        smallW = dp * 190/3;
        smallH = dp * 70/3;
    }

    /**
     * Expects level from 0 to 8; it is not clamped here.
     */
    public Control(Context t, int level) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 176;
        bigH = dp * 188/3 ;
        smallW = dp * 190/3;
        smallH = dp * 70/3;
        this.level = level;
        this.startPower = 18;
        this.maxPower = 194;
        itemName = t.getResources().getString(R.string.control);
        mateials = new HashMap<Integer, UpgradeMaterial>();
        // 各等级(0~8)升级消耗的材料、橡胶、能量及增加的功力
        String control0 = "/assets/rocket/rocket_central_control_warehouse_lv0.png";
        // Each paid level here costs more material than rubber, the reverse of Accelerator's
        // table.
        UpgradeMaterial u0 = new UpgradeMaterial(120, 80, 20, 9, control0);
        mateials.put(0, u0);
        String control1 = "/assets/rocket/rocket_central_control_warehouse_lv1.png";
        UpgradeMaterial u1 = new UpgradeMaterial(180, 120, 30, 14, control1);
        mateials.put(1, u1);
        String control2 = "/assets/rocket/rocket_central_control_warehouse_lv2.png";
        UpgradeMaterial u2 = new UpgradeMaterial(300, 200, 50, 16, control2);
        mateials.put(2, u2);
        String control3 = "/assets/rocket/rocket_central_control_warehouse_lv3.png";
        UpgradeMaterial u3 = new UpgradeMaterial(480, 320, 80, 23, control3);
        mateials.put(3, u3);
        String control4 = "/assets/rocket/rocket_central_control_warehouse_lv4.png";
        UpgradeMaterial u4 = new UpgradeMaterial(720, 480, 120, 24, control4);
        mateials.put(4, u4);
        String control5 = "/assets/rocket/rocket_central_control_warehouse_lv5.png";
        UpgradeMaterial u5 = new UpgradeMaterial(960, 640, 160, 31, control5);
        mateials.put(5, u5);
        String control6 = "/assets/rocket/rocket_central_control_warehouse_lv6.png";
        UpgradeMaterial u6 = new UpgradeMaterial(1200, 800, 200, 27, control6);
        mateials.put(6, u6);
        String control7 = "/assets/rocket/rocket_central_control_warehouse_lv7.png";
        UpgradeMaterial u7 = new UpgradeMaterial(1440, 960, 240, 32, control7);
        mateials.put(7, u7);
        String control8 = "/assets/rocket/rocket_central_control_warehouse_lv8.png";
        // Top level: zero cost and zero gain.
        UpgradeMaterial u8 = new UpgradeMaterial(0, 0, 0, 0, control8);
        mateials.put(8, u8);
        // 18 plus 176 from levels 0 to 7 equals maxPower 194; level 1 gives 18+9 = 27.
        if (level > 0) {
            getCurrentPower();
        }
    }
}
