/*
 * One page of an order list: total, pageindex and pagesize, plus rows of RowsEntity summaries.
 */
package net.eldazo.ypzdw.temp;

import java.util.List;

/**
 * 订单列表Bean实体
 *
 */
public class OrderList {

    /**
     * A non-static inner class, so each row needs an OrderList instance. orderdate is kept as a
     * String.
     */
    public class RowsEntity {
        public String ordercode;
        public String shopname;
        public int orderstatus;
        public double paidinprice;
        public String orderdate;
        public int freepoststatus;
        public String defaultpic;
        public int goodsnum;
        public int commentstatus;
        public int replystatus;
        public int salerid;
        public int isreceipt;
        public int islogistics;
        public String wholesalers;
        public String remark;
    }

    public int total;
    public int pageindex;
    public int pagesize;

    public List<RowsEntity> rows;


}
