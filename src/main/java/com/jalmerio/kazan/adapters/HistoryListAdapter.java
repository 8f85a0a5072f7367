/*
 * Fills a list with purchase-history entries. Each row shows an entry's URL, quantity and
 * date-time, and its support icon opens SupportActivity with that entry attached as the "history"
 * extra. Count, items and ids are read straight from the list passed to the constructor, so they
 * follow whatever that list holds when the list view asks.
 */
package com.jalmerio.kazan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerio.kazan.R;
import com.jalmerio.kazan.activities.SupportActivity;
import com.jalmerio.kazan.models.HistoryModel;

import java.util.ArrayList;

public class HistoryListAdapter extends ArrayAdapter<HistoryModel> {

    private final LayoutInflater inflater;
    /**
     * The same list is handed to the ArrayAdapter super constructor, but the overrides below read
     * this reference directly.
     */
    private final ArrayList<HistoryModel> historyModels;
    private final Context context;
    private Activity activity;

    public HistoryListAdapter(final Context context, final ArrayList<HistoryModel> objects, Activity activity) {
        super(context, 0, objects);
        this.context = context;
        this.historyModels = objects;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.historyModels.size();
    }

    @Override
    public HistoryModel getItem(int i) {
        return this.historyModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the model's hashCode, so two entries with equal hashes report the same id; a
        // null entry in the list makes this throw a NullPointerException.
        return this.historyModels.get(i).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no recycled view
        // carries text or listeners over from another position.
        final View row = inflater.inflate(R.layout.history_list, parent, false);
        row.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        TextView url = row.findViewById(R.id.tx_url);
        TextView credit = row.findViewById(R.id.tx_credit);
        TextView date = row.findViewById(R.id.tx_date);
        final TextView supTx = row.findViewById(R.id.tx_sup);
        ImageView supImg = row.findViewById(R.id.img_sup);
        final HistoryModel htm;
        // A null entry leaves the three text views with their layout defaults but still gets the
        // click listener, which then passes null as the extra.
        if ((htm = historyModels.get(position)) != null) {
            url.setText(htm.getUrl());
            // The empty-string prefix forces the CharSequence overload of setText, whatever type
            // the getter returns.
            credit.setText("" + htm.getQuantity());
            date.setText("" + htm.getDatetime());
        }
        supImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // htm is final so the anonymous listener can capture this row's entry. The
                // listener starts the activity through the adapter's context, which must be able
                // to start activities.
                Intent intent = new Intent(context, SupportActivity.class);
                intent.putExtra("history", htm);
                context.startActivity(intent);
            }
        });
        return row;
    }

}
