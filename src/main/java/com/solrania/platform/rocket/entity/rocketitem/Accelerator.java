/*
 * Defines the accelerator part: big and small drawing sizes scaled from the game_unit dimension
 * and, in the level constructor, a table of per-level upgrade costs, power gains and images that
 * RocketEquip reads by level. The table is filled before getCurrentPower runs, since that method
 * reads each earlier level's gain.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrania.platform.R;

import java.util.HashMap;

/**
 * 加速器
 */
@SuppressLint("UseSparseArrays")
public class Accelerator extends RocketEquip {
    /**
     * Sets only the sizes, so mateials stays unset and level stays 0; getImage, getMaterial and
     * getCurrentPower need the level constructor.
     */
    public Accelerator(Context t) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 84;
        bigH = dp * 146;
        // Because dp is a float, dp * 92/3 divides in floating point; with dp of 3 the small width
        // is 92.
        smallW = dp * 92/3;
        smallH = dp * 158/3;
    }

    /**
     * Level is stored as given rather than through setLevel, so it should already be 0 to 8, the
     * keys the table holds.
     */
    public Accelerator(Context t, int level) {
        this.level = level;
        this.startPower = 22;
        this.maxPower = 237;
        dp = t.getResources().getDimension(R.dimen.game_unit);
        itemName = t.getResources().getString(R.string.accelerator);
        bigW = dp * 84;
        bigH = dp * 146;
        smallW = dp * 92/3;
        smallH = dp * 158/3;
        mateials = new HashMap<Integer, UpgradeMaterial>();
        // 各等级(0~8)升级消耗的材料、橡胶、能量及增加的功力
        String accelerator0 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv0.png";
        UpgradeMaterial u0 = new UpgradeMaterial(80, 120, 40, 11, accelerator0);
        mateials.put(0, u0);
        String accelerator1 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv1.png";
        UpgradeMaterial u1 = new UpgradeMaterial(120, 180, 60, 17, accelerator1);
        mateials.put(1, u1);
        String accelerator2 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv2.png";
        UpgradeMaterial u2 = new UpgradeMaterial(200, 300, 100, 20, accelerator2);
        mateials.put(2, u2);
        String accelerator3 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv3.png";
        UpgradeMaterial u3 = new UpgradeMaterial(320, 480, 160, 28, accelerator3);
        mateials.put(3, u3);
        String accelerator4 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv4.png";
        UpgradeMaterial u4 = new UpgradeMaterial(480, 720, 240, 29, accelerator4);
        mateials.put(4, u4);
        String accelerator5 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv5.png";
        UpgradeMaterial u5 = new UpgradeMaterial(640, 960, 320, 38, accelerator5);
        mateials.put(5, u5);
        String accelerator6 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv6.png";
        UpgradeMaterial u6 = new UpgradeMaterial(800, 1200, 400, 33, accelerator6);
        mateials.put(6, u6);
        String accelerator7 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv7.png";
        UpgradeMaterial u7 = new UpgradeMaterial(960, 1440, 480, 39, accelerator7);
        mateials.put(7, u7);
        String accelerator8 = "/assets/rocket/rocket_two_acceleration_propulsion_module_lv8.png";
        // Level 8 is the cap used by setLevel, so its costs and gain are zero and it only supplies
        // the image.
        UpgradeMaterial u8 = new UpgradeMaterial(0, 0, 0, 0, accelerator8);
        mateials.put(8, u8);
        // 22 plus the gains of levels 0 to 7 (11+17+20+28+29+38+33+39 = 215) gives 237, the
        // maxPower above; level 3 yields 22+11+17+20 = 70.
        if (level > 0) {
            getCurrentPower();
        }
    }
}
