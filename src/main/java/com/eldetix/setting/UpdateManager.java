/*
 * Checks a server-side XML descriptor for a newer app version, then downloads and installs the
 * APK. checkUpdate calls isUpdate, which starts a fetch thread and polls isLoop once a second
 * until the parsed descriptor is stored in mHashMap. The result then becomes either a notice
 * dialog or a toast. Accepting the dialog starts DownloadApkThread, which writes the file and
 * reports through mHandler. On success, installApk checks the package name and signatures against
 * the installed app before opening the installer. The descriptor keys read are version, descrip,
 * url and name.
 */
package com.eldetix.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldetix.R;
import com.eldetix.util.IosAlertView;
import com.eldetix.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 软件更新
 */

public class UpdateManager {
    /**
     * Used for toasts, dialogs, package lookups and starting the installer. It must be able to
     * host dialogs; SettingsActivity passes itself.
     */
    private Context mContext;
    // 标识推出状态位
    private boolean cancelUpdate = false;
    // 下载中
    private static final int DOWNLOAD_ING = 1;
    // 下载成功
    private static final int DOWNLOAD_SUCCESS = 2;
    // 下载失败
    private static final int DOWNLOAD_FAIL = 3;
    /**
     * Parsed descriptor written by the fetch thread and read by the checking, download and UI
     * code. It stays null if fetching or parsing fails.
     */
    private HashMap<String, String> mHashMap;
    private Dialog mDownloadDialog;
    /**
     * Percentage written by the download thread and read when a DOWNLOAD_ING message is handled.
     * Only the latest value is read, so several messages can show the same number.
     */
    private int progress;
    private ProgressBar mUpdateProgressBar;
    /**
     * Set by the download thread. installApk rebuilds the APK path from it and the descriptor's
     * name.
     */
    private String mSavePath;
    /**
     * Wait flag for isUpdate. It is set before the fetch thread starts and cleared on both the
     * success and failure paths, so the polling loop always ends.
     */
    private boolean isLoop;

    // 使用handler更新UI
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs this object,
        // so these UI updates run there. That thread is the UI thread when SettingsActivity
        // creates it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_ING:
                    mUpdateProgressBar.setProgress(progress);
                    break;
                case DOWNLOAD_SUCCESS:
                    // Sent only after the stream reports its end, so the whole file has been
                    // written.
                    installApk();// 下载完毕之后需要安装
                    break;
                case DOWNLOAD_FAIL:
                    Toast.makeText(mContext, "文件下载失败！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    // 检查最新版本
    public void checkUpdate(boolean isAuto) {
        // Runs the blocking isUpdate on the calling thread, which sleeps in one-second steps until
        // the fetch ends. Any exception is only printed, so nothing is shown.
        try {
            if (isUpdate()) {
                Log.i("显示对话框");
                showNoticeDialog();
            } else if (!isAuto) {
                Toast.makeText(mContext, "您的软件已是最新版本，不需要更新！",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 联网检查在后台线程里等，结果回到主线程显示
    public void checkUpdate(final boolean isAuto, final String uri) {
        // The outer thread absorbs the sleep-polling wait. The result is posted through mHandler,
        // so the dialog or toast is created on the handler's thread. If an exception is thrown, it
        // is only printed and nothing is shown.
        new Thread() {
            public void run() {
                try {
                    // Returns false when the descriptor could not be fetched or parsed, so a
                    // manual check then shows the "latest version" toast.
                    final boolean update = isUpdate(uri);
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (update) {
                                Log.i("显示对话框");
                                showNoticeDialog();
                            } else if (!isAuto) {
                                Toast.makeText(mContext, "您的软件已是最新版本，不需要更新！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    // 判断是否是最新版本
    private boolean isUpdate() throws Exception {
        int versionCode = getVersionCode(mContext);
        // Set before the thread starts, so the loop below waits even if the thread has not run
        // yet.
        isLoop = true;
        new Thread() {
            public void run() {
                try {
                    InputStream inputStream = HttpUtil.getInputStream("",null, 1);
                    Log.i("InputStream==" + inputStream);
                    ParseXmlService service = new ParseXmlService();
                    Log.i("service=" + service);
                    try {
                        mHashMap = service.parseXml(inputStream);
                        Log.i("mHashMap==" + mHashMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isLoop = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoop = false;
                }
            }
        }.start();
        // Checks once per second, so the method returns up to about a second after the fetch
        // thread finishes.
        while (isLoop) {
            Thread.sleep(1000);
        }
        if (null != mHashMap) {
            // Parsed as an integer here. A value such as "2.1" throws NumberFormatException, which
            // reaches the caller's catch.
            int serviceCode = Integer.valueOf(mHashMap.get("version"));
            Log.i("服务器版本码===" + serviceCode);
            if (serviceCode > versionCode) {
                Log.i("versionCode===" + versionCode);
                return true;
            }
        }
        return false;
    }
    // 判断是否是最新版本
    private boolean isUpdate(final String url) throws Exception {
        // Widened to double to match the server version, which is parsed as a double below. For
        // example, installed 12 with server "12.5" reports an update, while server "12" does not,
        // because the test is strictly greater.
        double versionCode = getVersionCode(mContext);
        Log.i("获取当前软件版本="+versionCode);
        isLoop = true;
        new Thread() {
            public void run() {
                try {
                    InputStream inputStream = HttpUtil.getInputStream(url, null, 1);
                    Log.i("InputStream==" + inputStream);
                    ParseXmlService service = new ParseXmlService();
                    Log.i("service=" + service);
                    try {
                        mHashMap = service.parseXml(inputStream);
                        Log.i("mHashMap==" + mHashMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isLoop = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isLoop = false;
                }
            }
        }.start();
        while (isLoop) {
            Thread.sleep(1000);
        }
        if (null != mHashMap) {
            // If the descriptor has no "version" key, Double.valueOf(null) throws
            // NullPointerException, which propagates to checkUpdate's catch.
            double serviceCode = Double.valueOf(mHashMap.get("version"));
            Log.i("服务器版本码："+serviceCode);
            if (serviceCode > versionCode) {
                Log.i("versionCode："+versionCode);
                return true;
            }
        }
        return false;
    }

    // 获取软件版本号
    private int getVersionCode(Context context) {
        // Stays 0 if the package is not found, so any positive server version then counts as
        // newer.
        int versionCode = 0;
        try {
            // 获取软件版本号
            versionCode = context.getPackageManager().getPackageInfo(
                    "com.eldetix", 0).versionCode;
            Log.i("当前版本码："+versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 显示软件更新对话框
    private void showNoticeDialog() {
        // The positive button opens the download dialog and starts downloading. The negative
        // button only closes the notice.
        IosAlertView.Builder ibuilder=
                new IosAlertView.Builder(mContext);
        ibuilder.setTitle("软件有新版本");
        ibuilder.setMessage(mHashMap.get("descrip"));
        // 更新
        ibuilder.setPositiveButton("后台更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 显示下载对话框
                        showDownloadDialog();
                    }
                });
        // 稍后更新
        ibuilder.setNegativeButton("稍后再说",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ibuilder.create().show();
    }

    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // mUpdateProgressBar must be assigned before downloadApk starts the thread, because every
        // DOWNLOAD_ING message touches it.
        View v = inflater.inflate(R.layout.progress, null);
        mUpdateProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only sets the flag. The download thread notices it after its
                        // current write and leaves the loop without sending DOWNLOAD_SUCCESS, so
                        // no install follows.
                        dialog.dismiss();
                        // 设置取消状态
                        cancelUpdate = true;
                    }
                });
        // The dialog is assigned and shown before the thread starts, because the thread's finally
        // block dismisses it.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    private void downloadApk() {
        // 启动新线程下载软件
        new DownloadApkThread().start();
    }

    // 下载文件线程
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            // If external storage is not mounted, nothing is downloaded and no message is sent.
            // The finally block still closes the dialog.
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdPath = "" + Environment.getExternalStorageDirectory();
                    mSavePath = sdPath + "/download";
                    // The APK location comes from the descriptor's "url" key. A missing key
                    // throws, which is reported as DOWNLOAD_FAIL.
                    URL url = new URL(mHashMap.get("url"));
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // 只取文件名，存在下载目录里
                    File apkFile = new File(mSavePath, new File(mHashMap.get("name")).getName());
                    // Only the last path component of the descriptor's name is kept, so
                    // "x/y/app.apk" is saved as download/app.apk. installApk derives the same
                    // file.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    // Running total of bytes read, used for the percentage. For example, 512 of
                    // 2048 bytes gives (512/2048f)*100 = 25.
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        int numRead = is.read(buf);
                        count += numRead;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mHandler.sendEmptyMessage(DOWNLOAD_ING);
                        // read returns -1 at end of stream. The final progress message is sent
                        // before DOWNLOAD_SUCCESS, and the handler then installs the file.
                        if (numRead <= 0) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                            break;
                        }
                        fos.write(buf, 0, numRead);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                }
            } catch (Exception e) {
                // Any failure, such as a network error or a missing descriptor key, is shown as
                // the download-failed toast.
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } finally {
                // 取消下载对话框显示
                mDownloadDialog.dismiss();
            }
        }
    }

    // 安装APK文件
    private void installApk() {
        // Rebuilds the same path DownloadApkThread wrote to. A missing file makes the method
        // return without any message.
        File apkfile = new File(mSavePath, new File(mHashMap.get("name")).getName());
        if (!apkfile.exists()) {
            return;
        }
        // A file whose package or signatures do not match the installed app is deleted and
        // reported as a failed download, and the installer is never opened.
        if (!isSignedLikeInstalled(apkfile)) {
            apkfile.delete();
            Toast.makeText(mContext, "文件下载失败！", Toast.LENGTH_LONG).show();
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type asks the system to open its package installer for this
        // file.
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    // 确认下载的APK与当前安装的应用包名和签名一致
    private boolean isSignedLikeInstalled(File apkfile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            // getPackageArchiveInfo parses the downloaded APK and returns null if it cannot be
            // read.
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Rejecting an empty archive signature array means a package with no signatures can
            // never match.
            if (archive == null || installed == null || archive.signatures == null
                    || installed.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            // Both the package name and the full signature arrays must match, element by element
            // and in order.
            return installed.packageName.equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached if this app's own package info cannot be found, which counts as a mismatch.
            return false;
        }
    }
}
