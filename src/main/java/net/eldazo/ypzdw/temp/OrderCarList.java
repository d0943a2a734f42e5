/*
 * Holds one supplier's order summary as private fields behind getters and setters. Each accessor
 * stores or returns the value as given, with no checks and no derived values. Money amounts are
 * doubles, and status values such as islogistics, isopen and isdeal are ints.
 */
package net.eldazo.ypzdw.temp;

import java.util.List;

/**
 * 转单自动转单时的订单实体
 *
 */
public class OrderCarList {

    private int salerid;//供应商id
    private String shopname;//供应商名称
    private String companyname;//经营范围
    private int islogistics;//是否开启物流
    private double minprice;//起送金额
    private int freepostenable;//是否免邮
    private double freepostamount;//免邮差额
    private double orderpostamount;//配送运费
    private int isopen;//是否营业
    private int isdeal;//是否处于交易状态
    private double payprice;
    private double agioprice;
    private double goodsprice;//商品金额

    /**
     * A raw List, so its element type is unchecked and callers must cast what they read from it.
     */
    private List events;//促销活动相关
    /**
     * Typed with the same Event class used by Product.events and Shop.event.
     */
    private List<Event> goods;//购物车商品相关

    public int getSalerid() {
        return salerid;
    }

    /**
     * Like every setter here, accepts any value, including negatives and nulls, so validation
     * belongs to the caller.
     */
    public void setSalerid(int salerid) {
        this.salerid = salerid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public int getIslogistics() {
        return islogistics;
    }

    public void setIslogistics(int islogistics) {
        this.islogistics = islogistics;
    }

    public double getMinprice() {
        return minprice;
    }

    public void setMinprice(double minprice) {
        this.minprice = minprice;
    }

    public int getFreepostenable() {
        return freepostenable;
    }

    public void setFreepostenable(int freepostenable) {
        this.freepostenable = freepostenable;
    }

    public double getFreepostamount() {
        return freepostamount;
    }

    public void setFreepostamount(double freepostamount) {
        this.freepostamount = freepostamount;
    }

    public double getOrderpostamount() {
        return orderpostamount;
    }

    public void setOrderpostamount(double orderpostamount) {
        this.orderpostamount = orderpostamount;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }

    public int getIsdeal() {
        return isdeal;
    }

    public void setIsdeal(int isdeal) {
        this.isdeal = isdeal;
    }

    /**
     * payprice and agioprice have no unit or rounding applied in this class; whatever a caller
     * sets is returned unchanged.
     */
    public double getPayprice() {
        return payprice;
    }

    public void setPayprice(double payprice) {
        this.payprice = payprice;
    }

    public double getAgioprice() {
        return agioprice;
    }

    public void setAgioprice(double agioprice) {
        this.agioprice = agioprice;
    }

    public double getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(double goodsprice) {
        this.goodsprice = goodsprice;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made through it reach this
     * object; getGoods behaves the same way.
     */
    public List getEvents() {
        return events;
    }

    public void setEvents(List events) {
        this.events = events;
    }

    public List<Event> getGoods() {
        return goods;
    }

    public void setGoods(List<Event> goods) {
        this.goods = goods;
    }
}
