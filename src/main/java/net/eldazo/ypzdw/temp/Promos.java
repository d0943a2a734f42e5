/*
 * Serializable promotion entry with price, description, type and maxnum; its endtime is kept as a
 * String.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;

/**
 * 促销活动
 *
 */
public class Promos implements Serializable {
    public float proprice;
    public String desc;
    public int promo;
    public String endtime;
    public int type;
    public int maxnum;//最大允许购买数量
}
