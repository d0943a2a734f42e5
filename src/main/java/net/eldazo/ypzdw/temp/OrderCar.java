/*
 * Serializable order-confirmation data: a totalprice and a list of OrderGoods. Each OrderGoods
 * holds one supplier's amounts, its coupon list and its GoodsEntity list, and each GoodsEntity
 * holds GoodsPromos entries.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;
import java.util.List;

/**
 * 确定订单Bean实体
 *
 */
public class OrderCar implements Serializable {
    public double totalprice;//订单总金额

    /**
     * OrderGoods, GoodsEntity and GoodsPromos are non-static inner classes, so each needs an
     * enclosing instance and keeps a hidden reference to it. Serializing a nested object therefore
     * also serializes the objects that enclose it.
     */
    public class OrderGoods implements Serializable {
        public int salerid;
        public int isopen;
        public int isdeal;
        public int islogistics;
        public String companyname;
        public String shopname;
        public double goodsprice;//商品金额
        public double payprice;//不使用优惠券时，本次支付金额
        public double orderpostamount;//不使用优惠券时，本次订单运费
        public double agioprice;//不使用优惠券时，本次优惠金额
        public int freepostenable;//设置免邮属性
        public double freepostamount;//免邮金额
        public double minprice;

        /**
         * Its elements are Coupon, which implements Serializable as this object graph needs.
         */
        public List<Coupon> order_coupon_list;

        public List<GoodsEntity> goods;

        public class GoodsEntity implements Serializable {

            public int goodsid;
            public String pic;
            public String pname;
            public String specification;
            public String utils;
            public String factory;
            public double goodsprice;
            public double smallprice;
            public int inventory;
            public int iscontrol;
            public int validitydate;
            public String allownum;
            public int goodsnum;//订单数量
            public int giftcount;//赠品数量
            public double payprice;//商品折算后价格
            public List<GoodsPromos> promos;

            public class GoodsPromos implements Serializable {
                public int promotype;
                public String typename;
            }
        }
    }


    public List<OrderGoods> list;

}
