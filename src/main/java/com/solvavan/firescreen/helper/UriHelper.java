/*
 * Asks a server whether a newer build exists and, if the user agrees, downloads the package and
 * opens it for installation. upgrade posts the channel and local version code to UPGRADE. When the
 * reply has a higher version_code and a download_url, it shows a dialog whose button calls
 * downloadAPK. downloadAPK queues the file with DownloadManager in the public Downloads folder and
 * keeps the task id and path in fields. It also registers a receiver that checks the task's status
 * on every download-complete broadcast, and a successful status leads to installAPK.
 */
package com.solvavan.firescreen.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvavan.firescreen.App;
import com.solvavan.firescreen.util.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.TreeMap;

public class UriHelper {


    // The setting firescreen.update_url points it at another server; read once, when this class loads.
    public static final String BASE_URL = System.getProperty("firescreen.update_url", "https://updates.example/");

    // 返回数据版本
    public static final String API_VERSION = "version/v1.0/";

    // 获取升级信息
    public static final String UPGRADE = BASE_URL + API_VERSION + "android/" + App.getInstance().getPackageName();

    /**
     * downloadManager, mTaskId and downloadPath are set by downloadAPK and read later from the
     * receiver; a second download replaces them.
     */
    private DownloadManager downloadManager;
    private long mTaskId;

    private String downloadPath;

    public void upgrade(final Activity activity) {
        String url = UPGRADE;
        // A TreeMap keeps the parameters in key order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("channel", App.getInstance().getChannel());
        params.put("version_code", "" + App.getInstance().getVersionCode());
        System.err.println("upgrade_url:" + url);
        HttpClient.getInstance().post(url, params, new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(int code, String result) {
                System.err.println("upgrade_success:" + result);
                try {
                    final JSONObject json = JSON.parseObject(result);
                    int remoteVersionCode = json.getIntValue("version_code");
                    int localVersionCode = App.getInstance().getVersionCode();
                    // Only a strictly higher remote version prompts; an equal or lower one does
                    // nothing.
                    if (remoteVersionCode > localVersionCode) {
                        final String download_url = json.getString("download_url");
                        if (download_url == null) {
                            return;
                        }
                        int minVersionCode = json.getIntValue("min_version_code");
                        final String version_name = json.getString("version_name");
                        final String memo = json.getString("memo");
                        // A closing activity can no longer host a dialog, so the prompt is
                        // skipped.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The dialog can be dismissed only when min_version_code is at most the
                        // local version. With local 10 and minimum 12, the back key cannot close
                        // it.
                        new AlertDialog.Builder(activity)
                                .setTitle("新版本:" + version_name)
                                .setMessage(memo)
                                .setCancelable(minVersionCode <= localVersionCode)
                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        downloadAPK(activity, download_url, version_name);
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {
                    // Parsing and dialog errors are only printed; the user sees nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String result) {
                System.err.println("upgrade_fail:" + result);
            }
        });
    }

    /**
     * versionName from the server becomes the file name inside Downloads.
     */
    private void downloadAPK(final Context context, String apkUrl, String versionName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // 不允许漫游
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // mimeType is null when the URL has no extension the map knows.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(apkUrl);
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
        request.setMimeType(mimeType);

        // 设置一些基本显示信息
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        // 自定义文件路径
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File saveFile = new File(downloadDir, versionName);
        // Rejects names that resolve outside Downloads, such as ones containing .. segments.
        if (!isInsideDir(downloadDir, saveFile)) {
            return;
        }
        // An older file with the same name is deleted so the file at downloadPath is the new
        // download that installAPK opens.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        downloadPath = saveFile.getAbsolutePath();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, versionName);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        //获取下载ID
        mTaskId = downloadManager.enqueue(request);
        //注册广播接收下载完成事件
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                checkDownloadStatus(context);
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == mTaskId) {
                    context.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Compares canonical paths with a separator appended, so a sibling such as Download2 does not
     * pass as inside Download. A name that resolves to the directory itself also fails.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void checkDownloadStatus(Context context) {
        if (downloadManager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);//筛选下载任务，传入任务ID
        Cursor c = downloadManager.query(query);
        // An id the manager no longer knows gives an empty cursor, and nothing happens.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Only a successful download acts; the paused, pending, running and failed states
            // change nothing.
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //启动应用安装
                    installAPK(context, new File(downloadPath));
                    break;
                case DownloadManager.STATUS_FAILED:
                    break;
            }
        }
        c.close();
    }

    /**
     * Does nothing if the file is gone. Otherwise it asks the system to open the file as an
     * Android package, in a new task.
     */
    private void installAPK(Context context, File file) {
        if (!file.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
