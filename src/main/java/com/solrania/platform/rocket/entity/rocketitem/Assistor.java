/*
 * Defines the booster part, which stores two images per level, a left and a right one, read back
 * through RocketEquip's getImage and getImage2. Sizes scale the game_unit dimension, and the level
 * constructor builds the level 0 to 8 upgrade table and then, for levels above 0, adds the earlier
 * gains into startPower.
 */
package com.solrania.platform.rocket.entity.rocketitem;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrania.platform.R;

import java.util.HashMap;

/**
 * 助推器
 */
@SuppressLint("UseSparseArrays")
public class Assistor extends RocketEquip {
    /**
     * Sizes only; with no table, the level-based lookups need the other constructor.
     */
    public Assistor(Context t) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 46;
        // 590/3 divides as a float since dp is a float; with dp of 3, bigH is 590.
        bigH = dp * 590/3;
        smallW = dp * 50/3;
        smallH = dp * 212/3;
    }

    /**
     * Sizes are set before level and powers here; none of the size lines reads level, so the order
     * does not matter.
     */
    public Assistor(Context t, int level) {
        dp = t.getResources().getDimension(R.dimen.game_unit);
        bigW = dp * 46;
        bigH = dp * 590/3;
        smallW = dp * 50/3;
        smallH = dp * 212/3;
        this.level = level;
        this.startPower = 22;
        this.maxPower = 143;
        itemName = t.getResources().getString(R.string.assistorA);
        mateials = new HashMap<Integer, UpgradeMaterial>();
        // 各等级(0~8)升级消耗的材料、橡胶、能量及增加的功力，左右两侧各一张图
        String assistor0 = "/assets/rocket/rocket_solid_boosters_left_lv0.png";
        String assistor0R = "/assets/rocket/rocket_solid_boosters_right_lv0.png";
        // The six-argument UpgradeMaterial constructor fills imagePath2 with the right-side image
        // that getImage2 reads; the other parts use the five-argument form and leave it null.
        UpgradeMaterial u0 = new UpgradeMaterial(40, 40, 30, 6, assistor0, assistor0R);
        mateials.put(0, u0);
        String assistor1 = "/assets/rocket/rocket_solid_boosters_left_lv1.png";
        String assistor1R = "/assets/rocket/rocket_solid_boosters_right_lv1.png";
        UpgradeMaterial u1 = new UpgradeMaterial(60, 60, 45, 9, assistor1, assistor1R);
        mateials.put(1, u1);
        String assistor2 = "/assets/rocket/rocket_solid_boosters_left_lv2.png";
        String assistor2R = "/assets/rocket/rocket_solid_boosters_right_lv2.png";
        UpgradeMaterial u2 = new UpgradeMaterial(100, 100, 75, 11, assistor2,assistor2R);
        mateials.put(2, u2);
        String assistor3 = "/assets/rocket/rocket_solid_boosters_left_lv3.png";
        String assistor3R = "/assets/rocket/rocket_solid_boosters_right_lv3.png";
        UpgradeMaterial u3 = new UpgradeMaterial(160, 160, 120, 16, assistor3,assistor3R);
        mateials.put(3, u3);
        String assistor4 = "/assets/rocket/rocket_solid_boosters_left_lv4.png";
        String assistor4R = "/assets/rocket/rocket_solid_boosters_right_lv4.png";
        UpgradeMaterial u4 = new UpgradeMaterial(240, 240, 180, 17, assistor4,assistor4R);
        mateials.put(4, u4);
        String assistor5 = "/assets/rocket/rocket_solid_boosters_left_lv5.png";
        String assistor5R = "/assets/rocket/rocket_solid_boosters_right_lv5.png";
        UpgradeMaterial u5 = new UpgradeMaterial(320, 320, 240, 21, assistor5,assistor5R);
        mateials.put(5, u5);
        String assistor6 = "/assets/rocket/rocket_solid_boosters_left_lv6.png";
        String assistor6R = "/assets/rocket/rocket_solid_boosters_right_lv6.png";
        UpgradeMaterial u6 = new UpgradeMaterial(480, 480, 300, 19, assistor6,assistor6R);
        mateials.put(6, u6);
        String assistor7 = "/assets/rocket/rocket_solid_boosters_left_lv7.png";
        String assistor7R = "/assets/rocket/rocket_solid_boosters_right_lv7.png";
        UpgradeMaterial u7 = new UpgradeMaterial(960, 1440, 360, 22, assistor7,assistor7R);
        mateials.put(7, u7);
        String assistor8 = "/assets/rocket/rocket_solid_boosters_left_lv8.png";
        String assistor8R = "/assets/rocket/rocket_solid_boosters_right_lv8.png";
        // Level 8, the cap, adds nothing and only carries the two images.
        UpgradeMaterial u8 = new UpgradeMaterial(0, 0, 0, 0, assistor8,assistor8R);
        mateials.put(8, u8);
        // Starting at 22, the gains for levels 0 to 7 sum to 121, reaching maxPower 143; level 2
        // gives 22+6+9 = 37.
        if (level > 0) {
            getCurrentPower();
        }
    }
}
