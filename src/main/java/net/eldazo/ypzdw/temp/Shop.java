/*
 * Serializable shop entry with supplier and postage fields, a goods list of Product and an event
 * list of Event. Its isCheck and isEdit flags default to false.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;
import java.util.List;

/**
 * 收藏的店铺列表
 *
 */
public class Shop implements Serializable{
    public int collectid;
    public int logist;//物流单号
    public int status;//审核状态

    public int postage;
    public float sendprice;
    public String company;
    public String wname;
    public List<Product> goods;
    public List<Event> event;

    public int uid;
    public String phone;
    public String name;
    public String shopname;
    public int islogistics;
    public float postprice;

    public String qq;


    public int level;

    public boolean isCheck;
    public boolean isEdit;
}
