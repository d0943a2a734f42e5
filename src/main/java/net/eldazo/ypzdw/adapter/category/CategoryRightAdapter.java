package net.eldazo.ypzdw.adapter.category;

import android.content.Context;

import java.util.ArrayList;

import net.eldazo.ypzdw.temp.Category;

/**
 * Child categories of the category screen: the same list as the product list's category picker,
 * where nothing is picked.
 */
public class CategoryRightAdapter extends SelectCategoryRightAdapter {

    public CategoryRightAdapter(Context context, ArrayList<Category> categories) {
        super(context, categories);
    }
}
