/*
 * List adapter for a share chooser in which each item is a ResolveInfo, shown as its app's label
 * and icon from the package manager. Rows are recycled, with the holder kept in each view's tag.
 */
package com.torberio.bagibagi.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.bagibagi.R;

public class ShareIntentAdapter extends BaseAdapter{


    private Context context;

    /**
     * Typed as Object, but getView casts each element to ResolveInfo, so elements must be that
     * type.
     */
    Object[] items;

    /**
     * Static, so each constructor replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public ShareIntentAdapter(Context c, Object[] items){

        context = c;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {

        // A null array gives an empty list instead of throwing.
        return items != null?items.length:0;
    }

    @Override
    public Object getItem(int i) {
        return items!= null? items[i]:null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view , ViewGroup viewgroup) {
        ShareItemViewHolder viewholder = null;
        // A new row stores its holder as the tag, and a recycled row reads it back, so the lookups
        // run once per view.
        if(view == null){
            view = inflater.inflate(R.layout.share_other_custom_list_item, null);
            viewholder = new ShareItemViewHolder();
            viewholder.titleView = (TextView)view.findViewById(R.id.share_intent_title);
            viewholder.iconView = (ImageView)view.findViewById(R.id.share_intent_icon);
            view.setTag(viewholder);
        }else{
            viewholder = (ShareItemViewHolder)view.getTag();
        }

        ResolveInfo target = (ResolveInfo)items[i];

        // The label and icon come from the application that owns the target activity, not from the
        // activity itself.
        viewholder.titleView.setText(target.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        viewholder.iconView.setImageDrawable(target.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
        return view;
    }

}
