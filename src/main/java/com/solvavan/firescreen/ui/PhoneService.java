/*
 * ConnectionService subclass that overrides nothing, so every call falls back to the framework's
 * default behaviour.
 */
package com.solvavan.firescreen.ui;

import android.telecom.ConnectionService;


public class PhoneService extends ConnectionService {
}
