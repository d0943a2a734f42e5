/*
 * Holds a shop's profile: name, contact and address strings, ratings as doubles, a bestpersent
 * int, and icon, pic and intro strings.
 */
package net.eldazo.ypzdw.temp;

/**
 * 店铺简介封装Bean
 *
 */
public class ShopDesc {

    public String shopname;
    public String linkman;
    public String phone;
    public double logisticsdelivery;
    public double servicequality;
    public double goodsquality;
    public double comparelogistics;
    public double compareservice;
    public double comparegoods;
    public int bestpersent;

    public String address;
    public String companyname;
    public String icon;
    public String pic;
    public String intro;
}
