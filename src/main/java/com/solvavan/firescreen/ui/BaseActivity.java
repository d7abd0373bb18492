/*
 * Empty AppCompatActivity subclass that the activities shown here extend as their common base.
 */
package com.solvavan.firescreen.ui;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

}
