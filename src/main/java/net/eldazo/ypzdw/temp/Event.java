/*
 * Serializable promotion summary with a type name, a type code, limitnum and activityinventory.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;

/**
 * 商店促销情况Bean实体
 *
 */
public class Event implements Serializable{
    public String typename;
    public int type;
    public int limitnum;//限制数量
    public int activityinventory;//活动库存
}
