/*
 * Holds one child category: a sort string, a name, an integer code and a selection flag, behind
 * plain getters and setters. CategoryList keeps these objects in its children list.
 */
package net.eldazo.ypzdw.temp;

/**
 * 商品品类递归归档Bean实体(子类别)
 *
 */
public class Category {

    private String sort; // 品类名称首字母
    private String catename; // 品类名称
    private int catecode;
    private boolean isSelect;//是否被选中

    /**
     * Returns false until setIsSelect is called.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setCatename(String catename) {
        this.catename = catename;
    }

    public void setCatecode(int catecode) {
        this.catecode = catecode;
    }

    public String getSort() {
        return sort;
    }

    public String getCatename() {
        return catename;
    }

    public int getCatecode() {
        return catecode;
    }

}
