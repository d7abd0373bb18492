/*
 * Shows the BrokenAdapter items as a two-column RecyclerView grid; callers open it through toThere
 * so that a result comes back to them.
 */
package com.solvavan.firescreen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solvavan.firescreen.R;
import com.solvavan.firescreen.adapter.BrokenAdapter;

public class SelectBrokenActivity extends BaseActivity {
    private RecyclerView mRecyclerView;

    /**
     * Starts this screen for a result with request code 100; MainActivity finishes itself when
     * that result is RESULT_OK.
     */
    public static void toThere(Activity context) {
        context.startActivityForResult(new Intent(context, SelectBrokenActivity.class),100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_broken);
        // initView must come before setup, because setup uses the RecyclerView that initView looks
        // up.
        initView();
        setup();
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    private void setup() {
        GridLayoutManager layoutManager = new GridLayoutManager(this , 2);
        mRecyclerView.setLayoutManager(layoutManager);
        BrokenAdapter adapter = new BrokenAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

}
