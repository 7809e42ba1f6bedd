/*
 * ListView adapter that draws each task in one of three row layouts chosen by its taskType,
 * followed by one trailing footer row. Type 7 rows host a banner taken from the shared
 * DFPBannerManager pool. Types 10 to 13 use a compact layout, and every other type uses a card
 * with a header image, point badge and provider label. Each clickable part gets a small listener
 * object holding the adapter and the task, which forwards clicks to the MissionSelectListener
 * given at construction. Every getView call inflates a new row and ignores the recycled view.
 */
package com.torberio.bagibagi.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.ads.DFPBannerManager;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MissionAdapter extends BaseAdapter {
    /**
     * These fields are package-private so the listener classes and AdImageLoader can reach context
     * and listener.
     */
    Context context;
    ArrayList<Task> events;
    MissionSelectListener listener;
    /**
     * Static, so one inflater is shared by every instance and each new adapter overwrites it.
     */
    private static LayoutInflater inflater = null;
    /**
     * Number of non-task rows added after the tasks. With 5 tasks getCount returns 6, and position
     * 5 is the footer.
     */
    private int extraItemCount = 1;
    /**
     * A banner row's position is appended each time it is built, so a row rebuilt after scrolling
     * adds its position again.
     */
    List<Integer> loadedPositions = new ArrayList<Integer>();
    private DFPBannerManager bannerManager;

    /**
     * Delegates to getEvent, which returns null when the events list is null.
     */
    @Override
    public Object getItem(int i) {

        return getEvent(i);
    }




    public MissionAdapter(Context c, ArrayList<Task> events, MissionSelectListener missionSelectListener) {
        super();
        context = c;
        this.events = events;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = missionSelectListener;
    }

    /**
     * A null list yields zero rows, not even the footer, while an empty list yields 1, the footer
     * alone.
     */
    @Override
    public int getCount() {
        Log.i("","showListEvent adapter getCount():" + (events != null ? events.size() : 0));

        return events != null ? events.size() + extraItemCount : 0;
    }

    public Task getEvent(int position) {
        return events != null ? events.get(position) : null;
    }

    /**
     * Ids are just positions, so they change whenever the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View child;
        MissionViewHolder viewholder;
        // With 3 tasks getCount is 4, so position 3 takes the footer branch and positions 0 to 2
        // read events.
        if(position == getCount() - 1){
            // last row is the footer
            child = inflater.inflate(R.layout.mission_footer,null);
        }else {
            final Task event = events.get(position);
            // 7: DFP banner placement
            if(event.taskType == 7){
                child = inflater.inflate(R.layout.mission_list_placement_dfp,null);
                RelativeLayout placementLayout = (RelativeLayout)child.findViewById(R.id.dfp_placement);
                Log.d("", "isPotitionBannerHasLoaded start load:" + position);
                loadedPositions.add(position);
                // The head of the pool is read by get(0). ensureBanners is called first when the
                // pool is empty and again before remove(0). The pool is static, so banners persist
                // across adapters.
                if(DFPBannerManager.getBanners().isEmpty())
                    DFPBannerManager.ensureBanners(context,3);
                bannerManager = DFPBannerManager.getBanners().get(0);
                // The banner stretches to the row's width and wraps its own height.
                AbsListView.LayoutParams bannerLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                bannerManager.setLayoutParams(bannerLayout);
                DFPBannerManager.ensureBanners(context,3);
                DFPBannerManager.getBanners().remove(0);
                // The banner was removed from the pool just before, so no other row takes the same
                // view.
                placementLayout.addView(bannerManager);
            }else if(event.taskType == 10 ||
                    event.taskType == 11 ||
                    event.taskType == 12 ||
                    event.taskType == 13){
                // Compact rows have no preview image, point badge or provider label. The touch
                // area and the go button both select the task.
                child = inflater.inflate(R.layout.mission_list_basic,null);
                viewholder = new MissionViewHolder();
                viewholder.iconView = (ImageView)child.findViewById(R.id.icon_event);
                viewholder.titleView = (CustomTextView)child.findViewById(R.id.event_title);
                viewholder.descriptionView = (CustomTextView)child.findViewById(R.id.event_description);
                viewholder.touchLayout = child.findViewById(R.id.ads_layout_container);
                ImageView extraMissionButton = (ImageView)child.findViewById(R.id.button_go_to_exstra_mission);
                viewholder.touchLayout.setOnClickListener(new AdsLayoutClickListener(this, event));
                extraMissionButton.setOnClickListener(new ExtraMissionClickListener(this, event));
                viewholder.titleView.setText(event.name);
                // findViewById returns null when the inflated layout has no such id, hence the
                // check.
                if(viewholder.descriptionView != null)
                    viewholder.descriptionView.setText(event.description);
                // The icon load is started directly here rather than posted through runOnUiThread
                // as the card images are.
                Picasso.with(context).load(event.imageIcons).placeholder(R.drawable.logo).error(R.drawable.logo).fit().skipMemoryCache().into(viewholder.iconView);
            }else{
                Log.i("","position else:" + position + " " + event.name + " " + event.taskType + " | " + event.imageHighres );

                viewholder = new MissionViewHolder();
                child = inflater.inflate(R.layout.mission_cell_with_image_header,null);
                viewholder.descriptionView = (CustomTextView)child.findViewById(R.id.event_description );
                viewholder.previewIcon = (ImageView)child.findViewById(R.id.icon_preview_event);
                viewholder.pointValueView = (CustomTextView)child.findViewById(R.id.event_point_value);
                // The preview image, point badge and touch area each forward a click to the same
                // listener with this task.
                viewholder.previewIcon.setOnClickListener(new PreviewClickListener(this,event));

                viewholder.iconView = (ImageView)child.findViewById(R.id.icon_event);
                viewholder.titleView = (CustomTextView)child.findViewById(R.id.event_title);
                viewholder.displayedWordingView = (CustomTextView)child.findViewById(R.id.is_displayed_wording);
                viewholder.touchLayout = child.findViewById(R.id.layout_touch_mission);
                viewholder.providedByView = (CustomTextView)child.findViewById(R.id.provide_by);
                viewholder.titleView.setText(event.name);
                if(viewholder.descriptionView != null)
                    viewholder.descriptionView.setText(event.description);
                if(viewholder.pointValueView != null){
                    // A badge shows only for a positive reward. For example, pointReward 50 shows
                    // "+ 50 Poin" and makes the badge clickable, while 0 or less hides it and
                    // attaches no listener.
                    if(event.pointReward > 0){
                        viewholder.pointValueView.setText("+ " + event.pointReward + " Poin");
                        viewholder.pointValueView.setVisibility(View.VISIBLE);
                        viewholder.pointValueView.setOnClickListener(new PointClickListener(this,event));
                    }else{
                        viewholder.pointValueView.setVisibility(View.GONE);
                    }
                }
                viewholder.touchLayout.setOnClickListener(new TouchClickListener(this,event));

                // campaignId 2 shows ADXMI. Both 1 and any other value show bagibagi.
                switch (event.campaignId){
                    case 1:
                        viewholder.providedByView.setText("bagibagi");
                        break;
                    case 2:
                        viewholder.providedByView.setText("ADXMI");
                        break;
                    default:
                        viewholder.providedByView.setText("bagibagi");
                        break;

                }

                // hidden unless the mission is no longer displayed
                if(viewholder.displayedWordingView != null){
                    viewholder.displayedWordingView.setVisibility(View.GONE);
                }


                // The image path needs a non-empty high-res URL and both image views. The
                // runOnUiThread call requires context to be an Activity, or the cast throws
                // ClassCastException.
                if(event.imageHighres != null && !event.imageHighres.isEmpty() && viewholder.previewIcon != null && viewholder.iconView != null){
                    ((Activity)context).runOnUiThread(new AdImageLoader(this,event,viewholder));
                    // isDisplayed false renders a finished card. The wording shows the
                    // mission_finished string, the badge is hidden, the title turns grey and the
                    // touch area gets the disabled drawable.
                    if(!event.isDisplayed){
                        if(viewholder.displayedWordingView != null){
                            viewholder.displayedWordingView.setVisibility(View.VISIBLE);
                            viewholder.displayedWordingView.setText(context.getResources().getString(R.string.mission_finished));
                        }
                        if(viewholder.pointValueView != null)
                            viewholder.pointValueView.setVisibility(View.GONE);
                        viewholder.titleView.setTextColor(context.getResources().getColor(R.color.grey));
                        // setBackground exists only from API 16, so older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < 16) {
                            viewholder.touchLayout.setBackgroundDrawable(child.getResources().getDrawable(R.drawable.layout_bottom_rounded_disable));
                        } else{
                            viewholder.touchLayout.setBackground(child.getResources().getDrawable(R.drawable.layout_bottom_rounded_disable));
                        }
                    }
                }else{

                    // Without a header image, a finished card gets the same grey styling, but the
                    // wording keeps its layout text and a different disabled drawable is applied.
                    if(!event.isDisplayed){
                        if(viewholder.displayedWordingView != null)
                            viewholder.displayedWordingView.setVisibility(View.VISIBLE);
                        if(viewholder.pointValueView != null)
                            viewholder.pointValueView.setVisibility(View.GONE);
                        viewholder.titleView.setTextColor(context.getResources().getColor(R.color.grey));
                        if (Build.VERSION.SDK_INT < 16) {
                            viewholder.touchLayout.setBackgroundDrawable(child.getResources().getDrawable(R.drawable.rounded_corrner_disable_layout));
                        } else{
                            viewholder.touchLayout.setBackground(child.getResources().getDrawable(R.drawable.rounded_corrner_disable_layout));
                        }
                    }

                }
            }

        }

        return child;
    }
}
