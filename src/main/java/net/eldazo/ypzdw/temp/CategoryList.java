/*
 * Parent category with the same sort, name, code and selection fields as Category, plus a children
 * list of Category objects, all behind plain getters and setters.
 */
package net.eldazo.ypzdw.temp;

import java.util.ArrayList;

/**
 * 商品品类递归归档Bean实体(父类别)
 *
 */
public class CategoryList {

    private String sort; // 品类名称首字母
    private String catename; // 品类名称
    private int catecode;
    private ArrayList<Category> children; // 子类别
    private boolean isSelect; // 该品类是否被选中

    public boolean isSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * category's children. It is null until setChildren is called.
     */
    public ArrayList<Category> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Category> children) {
        this.children = children;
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
