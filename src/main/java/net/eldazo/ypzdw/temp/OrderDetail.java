/*
 * Holds one order's details: supplier and status fields, many double amounts, delivery contact
 * strings, long dates and four OrderProduct lists that split the products into groups, plus a
 * logists list.
 */
package net.eldazo.ypzdw.temp;

import java.util.List;

/**
 * 订单详情Bean实体
 *
 */
public class OrderDetail {

    /**
     * OrderProduct and OrderLogists are non-static inner classes, so creating either one needs an
     * OrderDetail instance.
     */
    public class OrderProduct {
        public String pic;
        public String proname;
        public String specification;
        public String factory;
        public String utils;
        public double price;
        public double payprice;
        public int num;
        public int goodsid;
        public int isgift;
    }

    public class OrderLogists {
        public String logist;
        public String packages;
    }

    public int salerid;
    public String shopname;
    public int commentstatus;
    public String companyname;
    public int orderstatus;
    public String ordercode;
    public String remark;
    public int isincludegift;
    public double redpacketprice;
    public double redreturnpostprice;
    public double outredpacketprice;
    public double outtraderedpacket;
    public double tradeinprice;
    public double tradereturnpostprice;
    public double goodsprice;
    public double outprice;
    public double orderrealpost;
    public double dealprice;
    public int isreceipt;
    public double fullamount;
    public double paidinprice;
    public int replystatus;
    public double redmoney;
    public double redredpecketmoney;
    public String deliveryaddress;
    public String deliveryman;
    public String deliverytel;
    public double specialprice;
    public double salessaleprice;
    public double agioprice;
    public String closereason;
    /**
     * orderdate and closedate are longs here, while OrderList's row orderdate is a String.
     */
    public long orderdate;
    public long closedate;
    public String displaystatus;

    public List<OrderProduct> notoutproducts;
    public List<OrderProduct> allproducts;
    public List<OrderProduct> redproducts;
    public List<OrderProduct> outproducts;

    /**
     * A raw List, so its elements are unchecked. OrderLogists has matching logist and packages
     * fields, but nothing in this class ties the list to that type.
     */
    public List logists;

}
