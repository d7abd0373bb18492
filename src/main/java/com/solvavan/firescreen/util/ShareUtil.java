/*
 * Builds a list of activities that accept ACTION_SEND for one MIME type, puts the user's earlier
 * choices first, and launches a share of the stored paths or text to a chosen entry. Callers set
 * the paths and type, call loadData to fill the list that getItems returns, then call shareTo with
 * an index into that list. Each share moves the chosen target to the front and saves the order
 * through SPUtil under a key that includes the MIME type, so the next loadData reproduces that
 * order. Until an order has been saved, the two built-in arrays of packages and class-name
 * suffixes decide it.
 */
package com.solvavan.firescreen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    /**
     * Prefix of the preference key. The MIME type is appended to it, so text shares and image
     * shares keep separate orders.
     */
    private final String SHARE_APP = "share_apps_";
    private ArrayList<String> mPaths;
    private String mType;
    private List<ResolveInfo> mItems;
    /**
     * Caps how many targets saveLocal writes. The no-argument constructor sets it to 11.
     */
    private int mMaxCount;

    public final static String TYPE_TEXT = "text/plain";
    public final static String TYPE_IMAGE = "image/*";

    public ShareUtil() {

        mItems = new ArrayList<>();
        mMaxCount = 11;
    }

    public ShareUtil(int maxCount) {
        mItems = new ArrayList<>();
        mMaxCount = maxCount;
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    /**
     * Appends one path and sets the type, and earlier paths stay in the list.
     */
    public void setShareFile(String path, String type) {
        if (mPaths == null)
            mPaths = new ArrayList<>();
        mPaths.add(path);
        mType = type;
    }

    /**
     * Replaces every earlier path with the given list.
     */
    public void setShareFiles(ArrayList<String> paths, String type) {
        if (mPaths == null)
            mPaths = new ArrayList<>();
        mPaths.clear();
        mPaths.addAll(paths);
        mType = type;
    }

    /**
     * Appends a path without changing the type, so a type must already be set.
     */
    public void addShareFile(String path) {
        if (mPaths == null)
            mPaths = new ArrayList<>();
        mPaths.add(path);
    }

    public List<ResolveInfo> getItems() {
        return mItems;
    }

    // 获取分享应用
    public synchronized List<ResolveInfo> getShareApps(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(mType);
        return pm.queryIntentActivities(intent, 0);
    }

    public void loadData(PackageManager pm) {
        List<ResolveInfo> shares = getShareApps(pm);
        ArrayList<ShareItem> temps = getLocal();
        if (temps == null) {
            temps = new ArrayList<>();
            // pkgNames_in and activityNames_in are read in parallel: index i pairs a package with
            // a class-name suffix.
            for (int i = 0; i < pkgNames_in.length; i++) {
                ShareItem item = new ShareItem();
                item.pkgName = pkgNames_in[i];
                item.name = activityNames_in[i];
                temps.add(item);
            }
        }

        // Each query result goes to the first preference with the same package whose suffix ends
        // its class name. That result is removed, and i is stepped back so the element that shifts
        // into slot i is not skipped.
        for (int i = 0; i < shares.size(); i++) {
            ResolveInfo info = shares.get(i);
            for (ShareItem ts : temps) {
                if (ts.pkgName.equals(info.activityInfo.packageName) && info.activityInfo.name.endsWith(ts.name)) {
                    ts.info = shares.remove(i);
                    i--;
                    break;
                }
            }
        }
        // Matched targets are added in preference order, and preferences with no installed match
        // are dropped.
        for (ShareItem i : temps) {
            if (i.info != null) {
                mItems.add(i.info);
            }
        }

        // Unmatched targets follow in the order the query returned them.
        mItems.addAll(shares);
    }

    /**
     * With no paths, nothing is launched and the order stays as it is. index refers to the list
     * from getItems.
     */
    public void shareTo(Context context, int index, String text) {
        int size = mPaths == null ? 0 : mPaths.size();
        if (size == 0)
            return;
        final ResolveInfo res = mItems.get(index);
        Intent it = new Intent();
        it.setClassName(res.activityInfo.packageName, res.activityInfo.name);
        it.setType(mType);
        if (size == 1) {
            it.setAction(Intent.ACTION_SEND);
            // A single item of text type is sent as the text itself, so the stored path string
            // becomes the message body.
            if (TYPE_TEXT.equals(mType)) {
                it.putExtra(Intent.EXTRA_TEXT, mPaths.get(0));
            } else {
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPaths.get(0))));
            }
        } else {
            // Several items are sent as file Uris whatever the type is.
            ArrayList<Uri> list = new ArrayList<>();
            for (String p : mPaths) {
                list.add(Uri.fromFile(new File(p)));
            }
            it.setAction(Intent.ACTION_SEND_MULTIPLE);
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        }
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        // Moving the chosen target to position 0 keeps the latest choice first in the saved order.
        mItems.remove(index);
        mItems.add(0, res);
        saveLocal();
    }

    private ArrayList<ShareItem> getLocal() {
        // The saved value is a comma-separated list of "package&suffix" entries, and entries that
        // lack either part are skipped. A non-empty string whose entries are all malformed gives
        // an empty list rather than null, so the defaults are not used in that case.
        String saved = SPUtil.get(SHARE_APP + mType, "");
        if (saved.length() > 0) {
            String[] entries = saved.split(",");
            if (entries.length > 0) {
                ArrayList<ShareItem> list = new ArrayList<>();
                for (String entry : entries) {
                    String[] fields = entry.split("&");
                    if (fields.length > 1) {
                        ShareItem item = new ShareItem();
                        item.pkgName = fields[0];
                        item.name = fields[1];
                        list.add(item);
                    }
                }
                return list;
            }
        }
        // null tells loadData to fall back to the built-in defaults.
        return null;
    }

    private void saveLocal() {
        int num = 0;
        StringBuilder sb = new StringBuilder();
        String name;
        int index;
        for (ResolveInfo info : mItems) {
            name = info.activityInfo.name;
            // Keeps the last dot and what follows it. For example, "a.b.Main" becomes ".Main" and
            // is saved as "a.b&.Main", which matches the endsWith comparison in loadData.
            index = name.lastIndexOf(".");
            if (index > 0)
                name = name.substring(index);
            sb.append(info.activityInfo.packageName);
            sb.append("&");
            sb.append(name);
            sb.append(",");
            if (++num >= mMaxCount) {
                break;
            }
        }
        // Drops the trailing comma left by the loop.
        sb.deleteCharAt(sb.length() - 1);
        SPUtil.put(SHARE_APP + mType, sb.toString());
    }

    public String[] pkgNames_in = { "com.tencent.mm", "com.qzone", "com.qzone", "com.sina.weibo",
            "com.yixia.videoeditor", "com.smile.gifmaker", "com.tencent.mm", "com.tencent.mobileqq", "com.baidu.netdisk",
            "com.baidu.netdisk" };

    public String[] activityNames_in = { ".ShareToTimeLineUI", ".QzonePublishVideoActivity", ".QZonePublishMoodActivity",
            ".ComposerDispatchActivity", ".ImportVideoActivity", ".UriRouterActivity", ".ShareImgUI", ".JumpActivity",
            ".ReceiveShareFileActivity", ".ReceiverP2PShareFileActivity" };

    /**
     * One preference: a package, a class-name suffix and, once loadData finds it, the matching
     * query result.
     */
    private class ShareItem {
        String name;
        String pkgName;
        ResolveInfo info;
    }
}
