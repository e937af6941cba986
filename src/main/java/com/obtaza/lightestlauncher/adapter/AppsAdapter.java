/*
 * Binds a list of AppInfo entries to a RecyclerView. The grid or list item layout is chosen from
 * the layout manager when each holder is created. The layout manager is checked again at bind time
 * to size grid cells and shorten grid labels. inflateViewHolder stores the parent RecyclerView,
 * which bindView reads afterwards, so holders must be created before any bind. A tap looks up the
 * package's launch intent and starts it, and a long press hands the AppInfo to
 * MainActivity.openAppInfo. The adapter keeps the list it was given and reads it on every count
 * and bind.
 */
package com.obtaza.lightestlauncher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtaza.lightestlauncher.R;
import com.obtaza.lightestlauncher.model.AppInfo;
import com.obtaza.lightestlauncher.ui.MainActivity;

import java.util.ArrayList;

/**
 * Shows one AppInfo per row or grid cell; the item layout and cell width depend on the
 * RecyclerView's layout manager.
 */
public class AppsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list; getItemCount and every bind read it, and the click listeners index it by
     * the position they were bound with.
     */
    private ArrayList<AppInfo> apps;
    private Context context;
    /**
     * Assigned on every onCreateViewHolder call and null until the first holder is created.
     */
    private RecyclerView recyclerView;

    /**
     * context is used for inflation and for launching apps, and on long press it is cast to
     * MainActivity.
     */
    public AppsAdapter(ArrayList<AppInfo> appList, Context context) {
        this.apps = appList;
        this.context = context;
    }

    /**
     * Full display width in pixels from the system resources, not the width of the RecyclerView.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only ever creates AppViewHolder instances.
        bindView((AppViewHolder) holder, position);
    }

    /**
     * recyclerView is set in inflateViewHolder, which runs before any bind, so it is non-null
     * here.
     */
    public void bindView(AppViewHolder holder, final int position) {

        // In the grid each cell takes a quarter of the screen width and long labels are shortened
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Example: a 1080 px wide screen gives 270 px cells.
            params.width = getScreenWidth() / 4;
            holder.itemView.setLayoutParams(params);
            // Labels over 13 characters keep the first 13 plus "..", so a 20-character label shows
            // as 15 characters.
            if (apps.get(position).label.length() > 13)
                holder.appNameView.setText(apps.get(position).label.substring(0, 13) + "..");
            else
                holder.appNameView.setText(apps.get(position).label);
        } else
            holder.appNameView.setText(apps.get(position).label);
        holder.iconView.setImageDrawable(apps.get(position).icon);

        // The listeners capture the position at bind time; when a holder is rebound to another
        // position, the new listeners replace these ones.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failure to resolve or start the launch intent is caught and the click does
                // nothing.
                try {
                    // The launch intent is looked up at tap time, so it reflects the package as
                    // installed now rather than when the list was loaded.
                    Intent i = context.getPackageManager().getLaunchIntentForPackage(apps.get(position).packageName);
                    context.startActivity(i);
                } catch (Exception ignored) {

                }
            }
        });

        // context must be a MainActivity; returning true consumes the long press so no normal
        // click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((MainActivity) context).openAppInfo(apps.get(position));
                return true;
            }
        });
    }

    /**
     * The layout is picked per holder from the layout manager present at the moment the holder is
     * created.
     */
    public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // parent must be the RecyclerView itself; the reference is kept for the layout manager
        // check in bindView.
        recyclerView = (RecyclerView) parent;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // attachToRoot is false because RecyclerView adds the item view itself, while the
            // parent still supplies the layout params that bindView reads and resizes.
            View gridview = LayoutInflater.from(context).inflate(R.layout.single_layout_gridview, parent, false);
            return new AppViewHolder(gridview);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.single_layout_listview, parent, false);
            return new AppViewHolder(view);
        }
    }

    /**
     * Looks up the label and icon views once per inflated item; both item layouts must contain
     * views with the ids appName and icon, otherwise the field stays null and the bind fails.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView appNameView;
        public ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            appNameView = itemView.findViewById(R.id.appName);
            iconView = itemView.findViewById(R.id.icon);
        }
    }
}
