/*
 * Fills the credit-package list. Each row shows the package amount followed by a purchase label.
 * From the second row on, each row also shows a badge picked by position from a six-entry drawable
 * table that the constructor loads once. Count, items and ids are read directly from the list
 * passed in.
 */
package com.jalmerio.kazan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerio.kazan.R;
import com.jalmerio.kazan.models.ItemModel;

import java.util.ArrayList;

public class ItemListAdapter extends ArrayAdapter<ItemModel> {
    private Activity activity;
    private final LayoutInflater inflater;
    private final ArrayList<ItemModel> itemModels;
    private final Context context;
    /**
     * The table is indexed by row position in getView, so a list longer than six items would throw
     * ArrayIndexOutOfBoundsException at the seventh row. Entry 0 is loaded but never shown,
     * because the first row hides its image.
     */
    Drawable[] drawables = new Drawable[6];


    public ItemListAdapter(final Context context, final ArrayList<ItemModel> objects, Activity activity) {
        super(context, 0, objects);
        this.context = context;
        this.itemModels = objects;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        // The drawables are resolved once here rather than once per row in getView.
        drawables[0] = context.getResources().getDrawable(R.drawable.on);
        drawables[1] = context.getResources().getDrawable(R.drawable.on);
        drawables[2] = context.getResources().getDrawable(R.drawable.yirmi);
        drawables[3] = context.getResources().getDrawable(R.drawable.otuz);
        drawables[4] = context.getResources().getDrawable(R.drawable.kirk);
        drawables[5] = context.getResources().getDrawable(R.drawable.elli);

    }

    @Override
    public int getCount() {
        return this.itemModels.size();
    }

    @Override
    public ItemModel getItem(int i) {
        return this.itemModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from hashCode, so a null entry throws a NullPointerException here.
        return this.itemModels.get(i).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated each time and convertView is not reused.
        final View row = inflater.inflate(R.layout.item_list, parent, false);
        row.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        TextView credit = row.findViewById(R.id.tx_credit);
        ImageView saleImg = row.findViewById(R.id.saleImg);
        final ItemModel itm;

        itm = itemModels.get(position);
        // Position 0 hides the badge with INVISIBLE, so it keeps its layout space. Position 3, for
        // example, shows drawables[3].
        if(position == 0){
            saleImg.setVisibility(View.INVISIBLE);
    }else{
        saleImg.setVisibility(View.VISIBLE);
        saleImg.setImageDrawable(drawables[position]);
    }
    // For an amount of 250 the row reads "250 Kredi Satın Al". A null entry leaves the layout's
    // default text.
    if (itm != null) {
    credit.setText(itm.getAmount() + " Kredi Satın Al");
}

        return row;

        }


}
