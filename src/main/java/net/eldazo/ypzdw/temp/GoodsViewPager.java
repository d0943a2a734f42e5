/*
 * Holds one product image: a pic string, an integer sort value and an isdefault value stored as an
 * int, with plain getters and setters and no validation.
 */
package net.eldazo.ypzdw.temp;

/**
 * 商品图片Bean实体
 *
 */

public class GoodsViewPager {

    private String pic;
    private int sort;
    private int isdefault;

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public int getIsdefault() {
        return isdefault;
    }

}
