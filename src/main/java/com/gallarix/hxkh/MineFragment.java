/*
 * Shows the signed-in user's stored name, role, avatar and app version on a profile tab, and turns
 * taps on its rows into logout, password change, privacy page, update check, avatar change and
 * system settings screens. Values come from SPUtils once, when the layout is first inflated; the
 * stored isNet flag then gates each row that needs the server, and each request sends the stored
 * Blade-Auth token. Changing the avatar runs the picker result through onActivityResult,
 * UploadPhoto, then updataUser with the first returned link. Checking for updates runs Getcheckup,
 * commonDialog, download with a progress dialog, then getInstallIntent to start the installer.
 */
package com.gallarix.hxkh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.gallarix.hxkh.Activity.ChangePasswordActivity;
import com.gallarix.hxkh.Activity.LoginActivity;
import com.gallarix.hxkh.Activity.WebViewActivity;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.Utils.ImageUtils;
import com.gallarix.hxkh.Utils.ResultCode;
import com.gallarix.hxkh.Utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment implements View.OnClickListener{

    /**
     * Refreshed from getActivity on every onCreateView call and used by the network callbacks for
     * toasts, dialogs and SPUtils reads.
     */
    private FragmentActivity mContext;
    /**
     * view is cached so the layout is inflated and wired only once per fragment instance; later
     * onCreateView calls hand back the same view.
     */
    private View view, bt_exit, rl_forgotpd, rl_privacy, rl_checkup;
    /**
     * One Intent shared by the click handler and the logout callback; each use sets its target
     * class with setClass just before starting it.
     */
    private Intent intent = new Intent();
    private TextView tv_rolename, tv_upgrade;
    private ImageView iv_headimg;
    /**
     * Holds the one file to upload: each caller clears it and adds a single file before
     * UploadPhoto, which sends the whole list.
     */
    private List<File> listfile = new ArrayList<>();
    /**
     * Created in proDialog when a download starts; the progress, failure and done callbacks use
     * it, so they depend on onStart having run first.
     */
    private ProgressDialog dialog;
    /**
     * Replaced with the parsed "data" array after each successful upload; updataUser reads only
     * element 0.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<uploadphotoBean>();

    /**
     * Loaded in intiData; mHost is the prefix of every request URL built in this class.
     */
    private String role_name, username, mHost;
    private TextView tv_username;
    /**
     * Read only when the layout is first inflated, so a later change to the stored flag is not
     * seen while this cached view lives.
     */
    private boolean isNet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mine, container, false);
            // intiView must run before intiData, which writes into the TextViews and ImageView
            // that intiView looks up.
            intiView();
            intiData();
        }
        return view;
    }

    /**
     * Copied from ResultCode.base64String in onActivityResult just before configImage decodes it.
     */
    private String imageBase64String;
    private void intiData() {
        isNet = SPUtils.getBoolean(mContext, "isNet", false);
        // Each read supplies a fallback used when the key was never stored, such as the built-in
        // default host, or "admin" for name and role.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.1:8098");
        username = SPUtils.getString(mContext, "username", "admin");
        if (isNet){
            tv_username.setText(username);
        }else{
            tv_username.setText(username+"（离线）");
        }
        role_name = SPUtils.getString(mContext, "role_name", "admin");
        tv_rolename.setText(role_name);
        String imgurl = SPUtils.getString(mContext, "avatar", "");
        // If the stored URL cannot be loaded, Glide shows the launcher icon set as the error
        // image.
        Glide.with(mContext).load(imgurl).asBitmap().error(R.mipmap.ic_launcher).into(iv_headimg);
    }

    private void intiView() {
        tv_username = view.findViewById(R.id.tv_username);
        tv_rolename = view.findViewById(R.id.tv_rolename);
        bt_exit = view.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(this);
        rl_forgotpd = view.findViewById(R.id.rl_forgotpd);
        rl_forgotpd.setOnClickListener(this);
        rl_privacy = view.findViewById(R.id.rl_privacy);
        rl_privacy.setOnClickListener(this);
        rl_checkup = view.findViewById(R.id.rl_checkup);
        rl_checkup.setOnClickListener(this);
        tv_upgrade = view.findViewById(R.id.tv_upgrade);//版本
        // getAppVersionName returns null when the package lookup fails, which leaves this label
        // without a version.
        tv_upgrade.setText(getAppVersionName(mContext));
        iv_headimg = view.findViewById(R.id.iv_headimg);
        // This fragment is the single click listener for every clickable view here; onClick tells
        // them apart by id.
        iv_headimg.setOnClickListener(this);

        // The three settings rows are kept as locals since only their clicks are needed after
        // setup.
        View openNotificationSettings = view.findViewById(R.id.openNotificationSettings);
        openNotificationSettings.setOnClickListener(this);
        View openAppSettings = view.findViewById(R.id.openAppSettings);
        openAppSettings.setOnClickListener(this);
        View openSettings = view.findViewById(R.id.openSettings);
        openSettings.setOnClickListener(this);
    }

    public static void openNotificationSettingsForApp(Context context) {
        // Links to this app's notification settings.
        Intent intent = new Intent();
        // Puts the package under both the "app_package"/"app_uid" extras and the platform's
        // EXTRA_APP_PACKAGE key, so settings screens that read either form open on this app.
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Opens the system prompt to exempt this app from battery optimization, or shows a toast if it
     * is already exempt; below API 23 the call does nothing.
     */
    public void ignoreBatteryOptimization(Activity activity) {

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        //  判断当前app是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // Started through the fragment rather than the passed activity, which is used only
                // for the power service and package name.
                startActivity(intent);
            } else {
                Toast.makeText(mContext, "已加入电池优化的白名单", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rows that talk to the server or upload (logout, password, privacy, update, avatar) act only
     * when isNet is true and otherwise show a toast; the three settings rows work offline as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit://退出登录
                if (isNet){
                    GetLogout();
                }else{
                    Toast.makeText(mContext,"离线状态无法操作退出功能",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_forgotpd://修改密码
                if (isNet){
                    intent.setClass(mContext, ChangePasswordActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(mContext,"离线状态无法操作退出功能",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_privacy:
                if (isNet){
                    //隐私协议
                    WebViewActivity.start(mContext, "隐私政策", "http://203.0.113.2:8096/#/privacyAgreement/index");
                }else{
                    Toast.makeText(mContext,"离线状态无法操作退出功能",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_checkup:
                if (isNet){
                    Getcheckup();
                }else{
                    Toast.makeText(mContext,"离线状态无法操作退出功能",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_headimg:
                if (isNet){
                    // request code 21 is checked in onActivityResult
                    PictureSelector
                            .create(MineFragment.this, 21)
                            .selectPicture(false, 500, 500, 1, 1);
                }else{
                    Toast.makeText(mContext,"离线状态无法操作退出功能",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.openNotificationSettings:
                openNotificationSettingsForApp(getContext());
                break;
            case R.id.openAppSettings:
                ignoreBatteryOptimization(getActivity());
                break;
            case R.id.openSettings:
                PermissionPageManagement.goIntentSetting(getActivity());
                break;
        }
    }

    //退出登录
    private void GetLogout() {
        // Sends a GET to the logout endpoint with the stored token; on "success" true it opens
        // LoginActivity, clears the stored token and finishes the host activity, otherwise it
        // toasts the server's "code" value.
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/blade-auth/oauth/logout";
    
        // The token is read fresh from SPUtils for each request, so once it is cleared the header
        // is sent empty.
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));

        Log.e("GetLogout", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetLogout", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    JSONObject.parseObject(json.getString("data"));
                    intent.setClass(mContext, LoginActivity.class);
                    // The login screen is started before the host activity finishes, so it takes
                    // the place of the current screen.
                    startActivity(intent);
                    // Clearing the token makes later requests from this app send an empty
                    // Blade-Auth header.
                    SPUtils.setString(mContext, "Blade-Auth", "");
                    getActivity().finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("Getcheckup", "errorCode:" + msg);
                // On HTTP failure the library's message is shown as it is.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    //检查更新
    private void Getcheckup() {
        // Fetches the server's latest app record and compares its "version" with the installed
        // versionName; a match toasts that the app is current, any difference opens commonDialog
        // with that record.
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/app/detail";

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));

        Log.e("Getcheckup", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("Getcheckup", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));

                    String version = datajson.getString("version");

                    // Plain string equality, not an ordering: with server "1.0" and installed
                    // "1.0.1" the strings differ, so the upgrade dialog still appears; a null
                    // installed versionName also never matches.
                    if (version.equals(getAppVersionName(mContext))) {
                        Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    } else {
                        commonDialog(datajson);
                    }
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("Getcheckup", "errorCode:" + msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Asks whether to upgrade, showing the installed version in the title and the server's in the
     * message; "取消" only closes the dialog, "确定" downloads from the record's "link".
     */
    private void commonDialog(JSONObject datajson) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle("是否升级当前版本" + getAppVersionName(mContext));
        builder.setMessage("检测最新版本" + datajson.getString("version"));
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }

        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // datajson is captured from the enclosing call, so the link is read when the
                // button is pressed.
                download(datajson.getString("link"));
            }
        });
        builder.create().show();

    }

    private void download(String link) {
        // Saved under a fixed name in the app's external files directory, so every download goes
        // to the same path.
        File saveFile = new File(mContext.getExternalFilesDir(null), "weidun.apk");

        HttpRequest.download(link, saveFile, new FileDownloadCallback() {
            @Override
            public void onStart() {
                super.onStart();
                proDialog();
            }

            @Override
            public void onProgress(int progress, long networkSpeed) {
                super.onProgress(progress, networkSpeed);


                // progress is a percentage, matching setMax(100) in proDialog; a value of 42 fills
                // 42 of the 100 steps.
                dialog.setProgress(progress);

            }

            @Override
            public void onFailure() {
                super.onFailure();
                Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                // Both onFailure and onDone dismiss the dialog, since proDialog makes it
                // non-cancelable.
                dialog.dismiss();
            }

            @Override
            public void onDone() {
                super.onDone();
                Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

                // The installer is started only once the file has fully downloaded.
                getInstallIntent(saveFile);
            }
        });

    }

    private Intent getInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {

            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match the FileProvider declared in the app manifest, or
                // getUriForFile throws IllegalArgumentException.
                fileUri = FileProvider.getUriForFile(mContext,
                        "com.gallarix.hxkh.fileprovider", file);
                intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标文件临时赋予读权限
            } else {
                fileUri = Uri.fromFile(file);
                intent.setAction(Intent.ACTION_VIEW);
                // setFlags replaces any flags already on the Intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Data and type are set in one call because setData and setType each clear the other.
            intent.setDataAndType(fileUri,
                    "application/vnd.android.package-archive");
            startActivity(intent);

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Builds a fresh horizontal progress dialog for each download; the user cannot cancel it, so
     * only onFailure or onDone in download close it.
     */
    private void proDialog() {
        dialog = new ProgressDialog(mContext);
        //设置进度条风格，风格为长形
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置ProgressDialog 标题
        dialog.setTitle("正在下载");
        //设置ProgressDialog 提示信息
        dialog.setMessage("请稍后操作~");
        // 100 steps so the percentage passed to onProgress maps directly onto the bar.
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Reads versionName from PackageManager for this package; any exception is logged and null is
     * returned, which callers must tolerate.
     */
    public String getAppVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Decodes imageBase64String into a Bitmap, writes it through ImageUtils to a file named from
     * the current time in milliseconds plus ".jpeg", shows the saved file in the avatar view and
     * uploads it as the single entry of listfile. imageBase64String must be set first, as
     * onActivityResult does.
     */
    private void configImage() {
        byte[] bt = Base64.decode(imageBase64String, Base64.DEFAULT);//将字符串转换为byte数组
        Bitmap bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);//将byte数组转换为Bitmap
        String imageName = System.currentTimeMillis() + ".jpeg";
        String imagePath = ImageUtils.createFileWithBitmap(bm, imageName, mContext);
        // The avatar is shown from the written file rather than the decoded Bitmap, so it shows
        // what will be uploaded.
        Bitmap compress = BitmapFactory.decodeFile(imagePath);
        iv_headimg.setImageBitmap(compress);
        File file = new File(imagePath);
        listfile.clear();
        listfile.add(file);

        UploadPhoto(imagePath);
    }

    /**
     * The two request codes are checked independently, not as else-if. resultCode is never
     * examined; for request 21 only a null data Intent skips handling. Both branches of the picker
     * path show the chosen file, make it the only upload file and upload it, whether or not it was
     * cropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");

        // The base64 image arrives through a static field on ResultCode, not the result Intent; a
        // null value there skips this path.
        if (requestCode == ResultCode.TAKE_PHOTO && ResultCode.base64String != null) {
            imageBase64String = ResultCode.base64String;
            configImage();
        }

        if (requestCode == 21 && data != null) {
            // The picker returns its PictureBean under the "picture_result" extra.
            PictureBean pictureBean = data.getParcelableExtra("picture_result");
            Log.e("onActivityResult", pictureBean.toString());

            if (pictureBean.isCut()) {
                iv_headimg.setImageBitmap(BitmapFactory.decodeFile(pictureBean.getPath()));
                Log.e("onActivityResult", pictureBean.getPath());
                File file = new File(pictureBean.getPath());
                listfile.clear();
                listfile.add(file);

                UploadPhoto(pictureBean.getPath());
            } else {
                //不剪切
                iv_headimg.setImageBitmap(BitmapFactory.decodeFile(pictureBean.getPath()));
                Log.e("onActivityResult", pictureBean.getPath());
                File file = new File(pictureBean.getPath());
                listfile.clear();
                listfile.add(file);
                UploadPhoto(pictureBean.getPath());

            }
        }
    }

    /**
     * Posts every file in listfile as multipart parts named "files" to the upload endpoint; path
     * is only logged. On success the response's "data" array replaces listuploadphoto and
     * updataUser follows, so the profile is updated only after an upload succeeds.
     */
    private void UploadPhoto(String path) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/blade-resource/oss/endpoint/put-file-attach-more";

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPartFiles("files", listfile);

        Log.e("UploadPhoto", path);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("UploadPhoto", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    listuploadphoto.clear();
                    // Each "data" element is mapped onto an uploadphotoBean by fastjson.
                    listuploadphoto.addAll(com.alibaba.fastjson.JSONObject.parseArray(json.getString("data"), uploadphotoBean.class));

                    updataUser();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("UploadPhoto", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Posts the profile as a JSON body: avatar is the first uploaded link, the three name fields
     * repeat the stored username, email and password fields are empty strings, and id is the
     * stored user_id. The avatar stored in SPUtils is not changed here; the success toast asks the
     * user to log out to refresh user info.
     */
    private void updataUser() {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/blade-user/update-info";

        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // Needs at least one item in the upload response; an empty list makes get(0) throw.
        ob.put("avatar", listuploadphoto.get(0).getLink());
        ob.put("realName", SPUtils.getString(mContext, "username", ""));
        ob.put("name", SPUtils.getString(mContext, "username", ""));
        ob.put("nick_name", SPUtils.getString(mContext, "username", ""));// 注册用户姓名
        ob.put("email", "");// 邮箱
        ob.put("oldPassword", "");
        ob.put("newPassword", "");
        ob.put("newPassword1", "");
        ob.put("id", SPUtils.getString(mContext, "user_id", ""));// 注册用户id
        params.applicationJson(ob);

        Log.e("updataUser", params.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("updataUser", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {

                    Toast.makeText(mContext, "请退出登录更新用户信息", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("UploadPhoto", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

}
