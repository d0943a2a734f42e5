/*
 * Serializable bean for one entry of a product's offer list, holding uid, goodsid, name, wname,
 * price, minnum, logist and level, with a plain getter and setter for each. No setter checks its
 * value, and unset fields read as 0, 0.0f or null. Every field has a primitive or String type, so
 * the whole object serializes as is, for example into a Bundle.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;

/**
 * 商品报价商家Bean实体 (one seller's offer of a product)
 */
public class ProductSalersList implements Serializable {

    private int uid;
    private int goodsid;
    private String name;
    private String wname;
    private float price;
    private int minnum;
    private int logist;
    private int level;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(int goodsid) {
        this.goodsid = goodsid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWname() {
        return wname;
    }

    public void setWname(String wname) {
        this.wname = wname;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getMinnum() {
        return minnum;
    }

    public void setMinnum(int minnum) {
        this.minnum = minnum;
    }

    public int getLogist() {
        return logist;
    }

    public void setLogist(int logist) {
        this.logist = logist;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
