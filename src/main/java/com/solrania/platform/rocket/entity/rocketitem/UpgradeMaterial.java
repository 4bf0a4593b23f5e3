/*
 * Holds one upgrade step: the material, rubber and energy it costs, the power it adds and one or
 * two image paths.
 */
package com.solrania.platform.rocket.entity.rocketitem;

public class UpgradeMaterial{

    public int material;  //材料
    public int rubber;   //橡胶
    public int energy;   //能量
    public int power;    //功力

    public String imagePath;   //图片
    public String imagePath2;   //第二张图片
    /**
     * This form leaves imagePath2 null; only the six-argument form sets it.
     */
    public UpgradeMaterial(int material,int rubber,int energy,int power,String image){
        this.material=material;
        this.rubber=rubber;
        this.energy=energy;
        this.power=power;
        this.imagePath=image;
    }
    public UpgradeMaterial(int material,int rubber,int energy,int power,String image,String image2){
        this.material=material;
        this.rubber=rubber;
        this.energy=energy;
        this.power=power;
        this.imagePath=image;
        this.imagePath2=image2;
    }
}
