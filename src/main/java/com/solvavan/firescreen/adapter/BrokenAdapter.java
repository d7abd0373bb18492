/*
 * Fills a RecyclerView with one icon per entry held by the ScreenFloatHelper singleton and turns a
 * tap on a row into a request to show that floating overlay. The item count and each icon are read
 * from the helper at bind time, so the list mirrors the helper's contents. When the helper reports
 * that the overlay was shown, the hosting activity returns RESULT_OK and closes.
 */
package com.solvavan.firescreen.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvavan.firescreen.R;
import com.solvavan.firescreen.helper.ScreenFloatHelper;
import com.solvavan.firescreen.ui.BaseActivity;

public class BrokenAdapter extends RecyclerView.Adapter<BrokenAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private ScreenFloatHelper floatHelper;
    private Activity activity;

    public BrokenAdapter(BaseActivity context) {
        inflater = LayoutInflater.from(context);
        floatHelper = ScreenFloatHelper.getInstance();
        this.activity = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.layout_broken_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ic.setImageResource(floatHelper.getItem(position).getResId());
    }

    @Override
    public int getItemCount() {
        return floatHelper.getCount();
    }

    /**
     * All rows share one listener. The tapped row's position is read from its layout params at
     * click time rather than captured at bind, so it matches the adapter's current position.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            final int pos = lp.getViewAdapterPosition();
            checkFloatPermissions(pos);
        }
    };

    /**
     * The boolean from showBroken decides the outcome. On false, the activity stays open and no
     * result is set.
     */
    private void checkFloatPermissions(final int pos) {
        if (floatHelper.showBroken(activity, pos)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ic;

        ViewHolder(View itemView) {
            super(itemView);
            ic = itemView.findViewById(R.id.ic);
            itemView.setOnClickListener(onClickListener);
        }
    }
}
