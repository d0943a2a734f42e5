package net.eldazo.ypzdw.adapter.category;

import android.content.Context;

import java.util.ArrayList;

import net.eldazo.ypzdw.temp.CategoryList;

/**
 * Parent categories of the category screen: the same list as the product list's category picker.
 */
public class CategoryLeftAdapter extends SelectCategoryLeftAdapter {

    public CategoryLeftAdapter(Context context, ArrayList<CategoryList> categoryLists) {
        super(context, categoryLists);
    }
}
