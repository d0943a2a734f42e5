/*
 * Serializable product detail with price, stock, limit, supplier and shop fields, plus lists of
 * events, promos, promogoods, images and salers, all as public fields with no logic.
 */
package net.eldazo.ypzdw.temp;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情Bean实体
 *
 */
public class Product implements Serializable {

    public int promo;

    public int gid;
    /**
     * saleprice, maxprice, minprice and goodsprice are floats, while orderpostamount and
     * freepostamount are doubles, so arithmetic that mixes them is promoted to double.
     */
    public float saleprice;
    public int piecenumber;
    /**
     * starttime and endtime are longs here, while Promos.endtime is a String.
     */
    public long endtime;
    public long starttime;
    public int limitnum;
    public int minnum;
    public int incremental;
    public int status;
    public int iscontrlsale; //属否控销

    public long area;

    public int uid;
    public String pic;

    public int activityinventory;

    public String name;
    public String comname;
    public String pname;
    public String productname;
    public String desc;
    public String intro;
    public int salerid;
    public float maxprice;
    public float minprice;
    public List<ProductSalersList> salerlist;

    public List<Event> events;
    /**
     * promos and promogoods use the same Promos type but are separate lists.
     */
    public List<Promos> promos;//促销活动

    /**
     * A raw List, so its element type is unchecked.
     */
    public List goods;

    public int salercount;
    public float lowprice;
    public float hightprice;
    public float retailprice;
    public String areaname;
    public String address;
    public int specbindid;
    public String specification;
    public String utils;
    public String factory;
    public String effect;
    public String allownum;
    public String phone;
    public int inventory;
    public int goodsid;
    public float goodsprice;
    public int freepostenable;
    public int isopen;
    public int isdeal;
    public int userid;
    public String companyname;
    public String shopname;
    public String uname;
    public double orderpostamount;
    public String ordercode;

    public List<Promos> promogoods;
    public List<GoodsViewPager> imglist;



    public double freepostamount;//免邮金额
    public int isdefault;
    public int islogistics;


    public boolean isCheck;
    public boolean isEdit;
    public int id;
    public float price;

}
