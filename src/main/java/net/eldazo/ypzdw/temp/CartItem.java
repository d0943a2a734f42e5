/*
 * Models one supplier's cart entry with plain public fields and no logic: supplier totals and
 * flags, the goods bought from it, and its events. Each GoodsEntity has its own list of
 * PromosEntity, and each PromosEntity has a list of PromosRule. Each EventsEntity has a list of
 * RulesEntity, and each rule pairs a conditionprice with an amount. All nested classes are static,
 * so they can be created without a CartItem instance.
 */
package net.eldazo.ypzdw.temp;

import java.util.List;

/**
 * 购物车商家Bean实体
 *
 */
public class CartItem {

    public static class PromosEntity {
        public int activityinventory;
        public int limitnum;
        public int promotype;
        public float proprice;
        public int totalcount;

        public List<PromosRule> rules;

        public static class PromosRule {
            public int buynum;
            public int getnum;
            public int isbyproportion;
        }


    }

    public static class GoodsEntity {
        public int goodsid;
        public String pic;
        public String pname;
        public String specification;
        public String utils;
        public String factory;
        public float goodsprice;
        public int inventory;
        public int iscontrol;
        public int validitydate;
        public String allownum;
        public int status;
        public int minnum;
        public int incremental;
        public int buynum;
        public boolean isAsControl;
        public boolean isAsSpecialPrice;
        public boolean isSelect;
        /**
         * isSelect and isDelSlect also exist on the enclosing CartItem, and nothing in this file
         * keeps the goods-level flags in step with the supplier-level ones.
         */
        public boolean isDelSlect;
        public int gifNum;

        public List<PromosEntity> promos;
    }

    public static class EventsEntity {
        public String typename;
        public int promotype;
        public int isexcludectr;

        public List<RulesEntity> rules;

        public static class RulesEntity {
            public float conditionprice;
            public float amount;
        }

    }

    public String shopname;
    public String companyname;
    public int salerid;
    public int isopen;
    public int isdeal;
    public int islogistics;
    public float price;
    public float discountPrice;
    public float orderPostPrice;
    public int orderpostamount;
    public int freepostenable;
    public int freepostamount;
    public int minprice;
    public float controlPrice;

    public int has_coupon; //供应商是否可用优惠券

    public List<GoodsEntity> goods;

    public List<EventsEntity> events;

    public boolean isSelect;
    public boolean isDelSlect;

}
