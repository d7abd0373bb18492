/*
 * Hosts a four-column grid of share targets from a ShareUtil, capped at maxCount real cells plus a
 * trailing "more" cell when there are too many. That cell opens a ShareDialog listing the
 * remaining targets. setShareFile loads the targets and decides whether the extra cell is needed.
 * Choosing any target, here or in the dialog, shares and then finishes the activity given to
 * bindActivity, so that must be bound before the user taps.
 */
package com.solvavan.firescreen.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavan.firescreen.R;
import com.solvavan.firescreen.util.ShareUtil;

import java.util.List;

public class ShareView extends FrameLayout {
    RecyclerView recyclerView;
    private ShareUtil shareUtil;

    /**
     * The default of 3 reaches the ShareUtil built in init.
     */
    private int maxCount = 3;
    private boolean mNeedShowMore;

    Activity mAct;
    PackageManager packageManager;
    private List<ResolveInfo> mItems;

    public ShareView(Context context) {
        super(context);
        init();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void bindActivity(Activity activity) {
        this.mAct = activity;
    }

    public void setMaxCount(int count) {
        // Both this view and the ShareUtil are updated, but the "more" decision is only recomputed
        // by the next setShareFile.
        this.maxCount = count;
        shareUtil.setMaxCount(count);
    }


    public void setShareFile(String filepath, String type) {
        shareUtil.setShareFile(filepath, type);
        shareUtil.loadData(packageManager);

        // A "more" cell is needed only when it would hide at least two targets. With maxCount 3,
        // five targets show three plus "more", while four targets show all four, since "more"
        // would just replace the last one.
        mNeedShowMore = mItems.size() > maxCount + 1;

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void init() {
        shareUtil = new ShareUtil(maxCount);

        Context context = getContext();
        packageManager = context.getPackageManager();
        recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        addView(recyclerView);
        // The item list is read from shareUtil once, here, and later binds and counts use this
        // reference.
        mItems = shareUtil.getItems();
        recyclerView.setAdapter(new ShareAdapter());
    }

    private void refresh(int position) {
        if (position < maxCount) {
            recyclerView.getAdapter().notifyItemMoved(position, 0);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ic;
        TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            ic = itemView.findViewById(R.id.ic);
            tv = itemView.findViewById(R.id.tv);

        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<ViewHolder> {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.layout_shareview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int pos) {
            // Real targets fill every cell when there is no "more" cell. Otherwise they fill
            // positions below maxCount, and the cell at maxCount becomes "more".
            if (pos < maxCount || !mNeedShowMore) {
                ResolveInfo resolveInfo = mItems.get(pos);
                holder.ic.setImageDrawable(resolveInfo.loadIcon(packageManager));
                final String tvStr = resolveInfo.loadLabel(packageManager).toString();
                holder.tv.setText(tvStr);

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no offset in this grid, so the adapter position indexes mItems
                        // directly.
                        int position = holder.getAdapterPosition();
                        shareUtil.shareTo(getContext(), position, tvStr);
                        mAct.finish();
                    }
                });
            } else {
                holder.ic.setImageResource(R.drawable.ic_share_more);
                holder.tv.setText(R.string.more);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMore();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The cell count is maxCount + 1 when "more" is shown: 3 + 1 = 4.
            return mNeedShowMore ? maxCount + 1 : mItems.size();
        }
    }

    public void showMore() {
        // Passing maxCount as the offset makes the dialog list only the targets the grid left out.
        // With 8 targets and maxCount 3, it shows entries 3 to 7.
        ShareDialog dialog = new ShareDialog(mAct, shareUtil, maxCount);
        dialog.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                mAct.finish();
            }
        });
        dialog.show();
    }
}
