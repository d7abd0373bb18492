/*
 * A dialog with a four-column grid of apps that can receive a shared file or files, taken from a
 * ShareUtil's resolved list. Two constructors build and load their own ShareUtil for one path or
 * many. The third reuses a caller's ShareUtil and skips its first `offset` entries. Tapping a cell
 * shares to the target at the absolute index, dismisses the dialog, and then tells the optional
 * listener the grid-relative position.
 */
package com.solvavan.firescreen.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavan.firescreen.R;
import com.solvavan.firescreen.util.ShareUtil;
import com.solvavan.firescreen.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends AlertDialog {
    private Activity mActivity;
    private ShareUtil shareUtil;
    /**
     * The number of leading entries in the ShareUtil's list that this grid skips. It stays 0 for
     * the file-path constructors.
     */
    private int offset;
    private OnItemClickListener onItemClickListener;
    private PackageManager packageManager;
    private List<ResolveInfo> mItems;

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }


    public ShareDialog(Activity activity, String filepath, String type) {
        super(activity);
        mActivity = activity;
        shareUtil = new ShareUtil();
        shareUtil.setShareFile(filepath, type);
        packageManager = mActivity.getPackageManager();
        // Targets are loaded into shareUtil before loadData reads its list.
        shareUtil.loadData(packageManager);
        loadData();
    }

    public ShareDialog(Activity activity, ArrayList<String> filepaths, String type) {
        super(activity);
        mActivity = activity;
        shareUtil = new ShareUtil();
        shareUtil.setShareFiles(filepaths, type);
        packageManager = mActivity.getPackageManager();
        shareUtil.loadData(packageManager);
        loadData();
    }


    /**
     * No load is done on the given ShareUtil here, so the caller must pass one that already holds
     * its targets.
     */
    public ShareDialog(Activity activity, ShareUtil shareUtil, int offset) {
        super(activity);
        mActivity = activity;
        this.shareUtil = shareUtil;
        this.offset = offset;
        packageManager = mActivity.getPackageManager();
        loadData();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    private void loadData() {
        mItems = shareUtil.getItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content is set before initView and init, so the grid exists and the window
        // attributes are applied to the created dialog.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_sharedialog, null, false);
        setContentView(contentView);
        initView(contentView);
        init();
    }

    protected void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
        recyclerView.setAdapter(new ShareAdapter());
    }


    protected void init() {
        Window window = getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width comes from a dimension resource, and the height wraps the grid.
        attr.width = UIUtil.getDimensionPixelSize(R.dimen.dialog_normal_width);

        window.setAttributes(attr);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    protected int getContentId() {
        return R.layout.layout_sharedialog;
    }

    protected int getStyleId() {
        return R.style.AppTheme_Dialog;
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
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.layout_sharedialog_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int pos) {
            // Grid positions are shifted by offset. With 10 targets and an offset of 3, cell 0
            // shows entry 3.
            ResolveInfo resolveInfo = mItems.get(pos + offset);
            holder.ic.setImageDrawable(resolveInfo.loadIcon(packageManager));
            final String tvStr = resolveInfo.loadLabel(packageManager).toString();
            holder.tv.setText(tvStr);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is read at click time. shareTo gets
                    // the absolute index, while the listener gets the grid-relative one.
                    int position = holder.getAdapterPosition();
                    shareUtil.shareTo(mActivity, position + offset, tvStr);
                    dismiss();
                    if (onItemClickListener != null)
                        onItemClickListener.onItemClicked(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count excludes the skipped entries: 10 targets with an offset of 3 give 7
            // cells.
            return mItems.size() - offset;
        }
    }


}
