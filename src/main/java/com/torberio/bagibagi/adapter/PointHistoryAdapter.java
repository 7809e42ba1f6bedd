/*
 * List adapter that shows one point-history entry per row: its description, its reformatted
 * creation date and a signed, coloured point amount. A recycled view is reused when given, but its
 * child views are looked up again on every bind.
 */
package com.torberio.bagibagi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.model.PointHistory;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.CustomTextView;

import java.util.ArrayList;

public class PointHistoryAdapter extends BaseAdapter {




    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<PointHistory> items;

    @Override
    public Object getItem(int i) {

        return getItemAt(i);
    }

    public PointHistoryAdapter(Context parentContext, ArrayList<PointHistory> items) {
        super();
        this.context = parentContext;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // items must be non-null; its size is returned with no footer or extra rows.
        return items.size();
    }

    public PointHistory getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder is created fresh on each call and never stored in the view's tag, so it only
        // groups this bind's lookups.
        PointHistoryViewHolder viewHolder = new PointHistoryViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.history_point_cell, null);
        }

        PointHistory pointHistory = items.get(i);
        viewHolder.titleView = (CustomTextView) view.findViewById(R.id.title);
        viewHolder.createdView = (CustomTextView) view.findViewById(R.id.created);
        viewHolder.pointsView = (CustomTextView) view.findViewById(R.id.points);

        viewHolder.titleView.setText(pointHistory.getDescription());
        // The raw created string is parsed by ConstantStrings.stringToDate and then reformatted by
        // formatDate.
        viewHolder.createdView.setText(ConstantStrings.formatDate(ConstantStrings.stringToDate(pointHistory.getCreated())));

        // Entries default to a green credit with a plus sign, and status 8 turns one into a red
        // debit. For example, point 100 shows "+100", or "-100" when the status is 8.
        String point = "+" + String.valueOf(pointHistory.getPoint());
        // The colour is set on every bind because a recycled view may still carry a previous row's
        // red.
        viewHolder.pointsView.setTextColor(context.getResources().getColor(R.color.green));
        if (pointHistory.getStatus() == 8) {
            point = "-" + pointHistory.getPoint();
            viewHolder.pointsView.setTextColor(context.getResources().getColor(R.color.red));
        }
        viewHolder.pointsView.setText(point);
        return view;
    }
}
