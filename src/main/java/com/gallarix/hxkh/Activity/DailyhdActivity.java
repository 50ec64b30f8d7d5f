/*
 * Collects one hazard report and either submits it to the server or, when the device was offline
 * at start, appends it as a JSON record to a text file on external storage. The report holds a
 * level, type, title, description, check unit and checker, discovery time, responsible person and
 * photos. Dictionary pickers fill the level, type and title keys, from a server request online or
 * from lists cached in preferences offline. Department list screens return the responsible person
 * and leader through onActivityResult. Online submission runs NetAddhd, then AddhdDialog, then
 * UploadPhoto when photos exist, then Addhd, whose success hands the server's data to a statically
 * registered Consumer.
 */
package com.gallarix.hxkh.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.dictBean;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.ImageUtils;
import com.gallarix.hxkh.Utils.NetWorkUtils;
import com.gallarix.hxkh.Utils.ResultCode;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.OnFastClickListener;
import com.gallarix.hxkh.View.PickTimeDialog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click handler for the form rows and as the photo grid's item handler; the save
 * button has a separate listener.
 */
public class DailyhdActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText et_hiddenDescribe, et_checkUnit, et_checkName;
    private Button bt_save;
    private TextView tv_foundTime, tv_finderId, tv_hazardLevel, tv_hazardType, tv_hazardtitle, tv_tddoleader,
            tv_responsiblePerson, tv_mendDept, tv_checkType, tv_title;
    /**
     * Clickable rows; rl_leader is shown only for the monthly check type, and its visibility is
     * switched in intData and showListDialog.
     */
    private View rl_responsiblePerson, rl_foundTime, rl_hazardtitle, rl_hazardLevel, rl_hazardType, rl_leader, rl_checkType;

    private GridView gv_item;
    private photoAdapter adapter;
    private ImageView iv_back;
    private ProgressDialog progressDialog;
    private DailyhdActivity mContext;
    private Intent intent;
    /**
     * Dictionary keys chosen in listDialog, plus the department id and user id returned by the
     * department list; the online request sends these keys, not the label text.
     */
    private String hazard_level, hazard_type, hazard_title, mendDept, userId;
    /**
     * Called with the server's data string after an online submission succeeds; while it is null,
     * that data is dropped.
     */
    public static Consumer<String> consumer = null;
    /**
     * "1" for a daily check, "2" for a monthly check; it starts from the launching intent and can
     * be changed online through showListDialog.
     */
    private String checkType;
    private String mHost;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String foundTime_post;
    private String foundTime_show;
    /**
     * Network state is sampled once in intData; every later online/offline branch uses this
     * snapshot, even if connectivity changes while the screen is open.
     */
    private boolean isNet;
    /**
     * Base64 image copied from ResultCode.base64String in onActivityResult and decoded by
     * configImage.
     */
    private String imageBase64String;

    /**
     * Local file paths of the chosen photos, in grid order; grid position p shows entry p - 1.
     */
    private ArrayList<String> listphotopath = new ArrayList<>();
    private ArrayList<dictBean> listdict = new ArrayList<>();
    /**
     * File objects rebuilt from listphotopath by NetAddhd just before the multipart upload.
     */
    private List<File> listfile = new ArrayList<>();
    /**
     * Server results of the photo upload; their attach ids become hiddenPictures in Addhd.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<>();
    /**
     * Reused buffer for the offline file text; it is emptied before each use.
     */
    private StringBuffer sb = new StringBuffer();
    /**
     * Leader's user id from the department list; required only for the monthly check and cleared
     * when switching back to daily.
     */
    private String todoUserId = "";
    /**
     * Finishes the screen when the positive button is pressed; any other button leaves it open.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailyhd);
        mContext = this;
        // Views must be bound before intData, which sets their text and visibility.
        intiView();
        intData();
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void intData() {
        intent = getIntent();

        // The server base URL comes from preferences, with a built-in default when none is stored.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        isNet = NetWorkUtils.isNetworkConnected(mContext);
        checkType = intent.getStringExtra("checkType");
        // The launching intent must carry checkType; "1" hides the leader row, and any other value
        // is treated as the monthly check.
        if (checkType.equals("1")) {
            rl_leader.setVisibility(View.GONE);
            if (isNet) {
                tv_title.setText("日常隐患");
            } else {
                tv_title.setText("日常隐患(离线)");
                // Offline, the responsible person cannot be picked, so the stored user name is
                // shown; the offline record sends the stored user_id and dept_id instead.
                tv_responsiblePerson.setText(SPUtils.getString(mContext, "username", ""));
            }
            tv_checkType.setText("日常隐患");
        } else {
            rl_leader.setVisibility(View.VISIBLE);
            tv_title.setText("月检隐患");
            tv_checkType.setText("月检隐患");
        }
    }

    /**
     * Fetches the dictionary list for a code with the stored auth header, replaces listdict and
     * datalist with it and opens the picker for that code. A reply with success false, or a failed
     * request, keeps the old lists and opens nothing.
     */
    private void GetdictList(String code) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/blade-system/dict-biz/dictionary";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("code", code);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    listdict.clear();
                    listdict.addAll(JSONObject.parseArray(json.getString("data"), dictBean.class));
                    // datalist holds the display values in the same order as listdict, so the
                    // index the picker returns selects the matching key.
                    datalist = new String[listdict.size()];
                    for (int i = 0; i < listdict.size(); i++) {
                        datalist[i] = listdict.get(i).getDictValue();
                    }
                    listDialog(code);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void intiView() {
        // One progress dialog serves the whole online submission and is dismissed by whichever
        // step ends it.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在上传中");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        rl_checkType = findViewById(R.id.rl_checkType);
        rl_checkType.setOnClickListener(this);
        tv_checkType = findViewById(R.id.tv_checkType);

        tv_finderId = findViewById(R.id.tv_finderId);
        tv_finderId.setText(SPUtils.getString(mContext, "username", ""));

        rl_foundTime = findViewById(R.id.rl_foundTime);
        rl_foundTime.setOnClickListener(this);
        tv_foundTime = findViewById(R.id.tv_foundTime);
        // The discovery time defaults to now; the text of tv_foundTime is what both save paths
        // send.
        foundTime_post = format.format(new Date());
        foundTime_show = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        tv_foundTime.setText(format.format(new Date()));

        rl_hazardtitle = findViewById(R.id.rl_hazardtitle);
        rl_hazardtitle.setOnClickListener(this);
        tv_hazardtitle = findViewById(R.id.tv_hazardtitle);

        rl_hazardLevel = findViewById(R.id.rl_hazardLevel);
        rl_hazardLevel.setOnClickListener(this);
        tv_hazardLevel = findViewById(R.id.tv_hazardLevel);

        rl_hazardType = findViewById(R.id.rl_hazardType);
        rl_hazardType.setOnClickListener(this);
        tv_hazardType = findViewById(R.id.tv_hazardType);

        rl_responsiblePerson = findViewById(R.id.rl_responsiblePerson);
        rl_responsiblePerson.setOnClickListener(this);
        tv_responsiblePerson = findViewById(R.id.tv_responsiblePerson);
        tv_mendDept = findViewById(R.id.tv_mendDept);
        rl_responsiblePerson.setOnClickListener(this);

        rl_leader = findViewById(R.id.rl_leader);
        tv_tddoleader = findViewById(R.id.tv_tddoleader);
        // The leader row opens the department list even offline, unlike the responsible person
        // row.
        rl_leader.setOnClickListener(this);

        et_hiddenDescribe = findViewById(R.id.et_hiddenDescribe);
        et_checkUnit = findViewById(R.id.et_checkUnit);
        et_checkName = findViewById(R.id.et_checkname);
        gv_item = findViewById(R.id.gv_item);
        adapter = new photoAdapter();
        gv_item.setAdapter(adapter);
        gv_item.setOnItemClickListener(this);
        bt_save = findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new OnFastClickListener(mContext) {
            @Override
            protected void onSingleClick() {
                // Validation runs in a fixed order and stops at the first missing field with a
                // toast: level, type, title, description, then the leader for the monthly check.
                if (TextUtils.isEmpty(hazard_level)) {
                    Toast.makeText(mContext, "隐患等级未选择", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(hazard_type)) {
                    Toast.makeText(mContext, "隐患类型未选择", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(hazard_title)) {
                    Toast.makeText(mContext, "隐患标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(et_hiddenDescribe.getText().toString())) {
                    Toast.makeText(mContext, "隐患描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (tv_title.getText().toString().equals("月检隐患")) {
                    if (TextUtils.isEmpty(todoUserId)) {
                        Toast.makeText(mContext, "请选择责任领导", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                // Online goes through NetAddhd, which also requires a responsible person; offline
                // skips that check because the stored user stands in.
                if (isNet) {
                    NetAddhd();
                } else {
                    // The offline record keeps local photo paths and display names alongside the
                    // keys, since no upload or lookup can happen without a network.
                    JSONObject ob = new JSONObject();
                    if (listphotopath.size() > 0) {
                        ArrayList<String> attachment = new ArrayList<>();
                        for (int i = 0; i < listphotopath.size(); i++) {
                            attachment.add(listphotopath.get(i));
                        }
                        ob.put("hiddenPictures", attachment);//图片
                    }
                    ob.put("discoveryTime", tv_foundTime.getText().toString()); //发现时间
                    ob.put("hazardLevel", hazard_level);  //隐患等级
                    ob.put("hazardLevelName", tv_hazardLevel.getText().toString());
                    ob.put("hazardType", hazard_type);   //隐患类型
                    ob.put("hazardTypeName", tv_hazardType.getText().toString());
                    ob.put("hiddenDescribe", et_hiddenDescribe.getText().toString());   //隐患描述
                    ob.put("hiddenTitle", hazard_title);    //隐患标题
                    ob.put("hiddenTitleName", tv_hazardtitle.getText().toString());    //隐患标题
                    ob.put("responsiblePerson", SPUtils.getString(mContext, "user_id", ""));//责任人
                    ob.put("mendDept", SPUtils.getString(mContext, "dept_id", ""));
                    ob.put("checkType", checkType);
                    ob.put("CheckTypeName", tv_checkType.getText().toString());
                    ob.put("checkUnit", et_checkUnit.getText().toString());//检查单位
                    ob.put("checkName", et_checkName.getText().toString());// 检查人员
                    Log.e("Addhd", ob.toString());

                    // 离线时把记录追加到文件中的JSON数组
                    FileOutputStream outStream = null;

                    // Records accumulate in one file under external storage; the parent folder is
                    // created on the first save.
                    String dailyhdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sbyh/dailyhd.txt";
                    File saveFile = new File(dailyhdpath);
                    try {
                        if (!saveFile.exists()) {
                            saveFile.getParentFile().mkdirs();
                            saveFile.createNewFile();
                        }
                        File file = new File(dailyhdpath);
                        // The whole file is read into memory at once; its length in bytes sizes
                        // the buffer.
                        int length = (int) file.length();
                        byte[] bytes = new byte[length];
                        FileInputStream in = new FileInputStream(file);
                        in.read(bytes);
                        in.close();
                        String getfiletostring = new String(bytes, "UTF-8");
                        // Opening the stream truncates the file, which is why its old content was
                        // read first and is written back in full.
                        outStream = new FileOutputStream(saveFile);
                        if (TextUtils.isEmpty(getfiletostring)) {
                            outStream.write(("[" + ob.toString() + "]").getBytes());
                        } else {
                            sb.delete(0, sb.length());
                            sb.append(getfiletostring);
                            // Strips the outer brackets of the stored array so the new object can
                            // be appended. Example: "[{a}]" becomes "{a}", and with the new record
                            // {b} the file is rewritten as "[{a},{b}]".
                            getfiletostring = sb.substring(1, (sb.length() - 1));
                            outStream.write(("[" + getfiletostring + "," + ob.toString() + "]").getBytes());
                        }
                        outStream.close();
                        // Only a record that was written is reported saved, and only then does
                        // the form close.
                        Log.e("Addhd", dailyhdpath);
                        Toast.makeText(mContext, "已保存至" + dailyhdpath, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void NetAddhd() {
        // A responsible person must have been picked, with or without photos. With photos the
        // files are gathered before the dialog opens.
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(mContext, "整改部门负责人未选择", Toast.LENGTH_SHORT).show();
            return;
        }
        if (listphotopath.size() == 0) {
            AddhdDialog();
        } else {
            // listfile is cleared first so a retry after a failed upload does not send the same
            // files twice.
            listfile.clear();
            for (int i = 0; i < listphotopath.size(); i++) {
                File file = new File(listphotopath.get(i));
                listfile.add(file);
            }
            AddhdDialog();
        }

    }

    /**
     * The progress dialog is shown first; the request starts 600 ms later from a runnable posted
     * on a view, so it runs on the main thread.
     */
    private void AddhdDialog() {
        progressDialog.show();
        tv_title.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Photo presence is checked again here; with photos the upload runs first and
                // starts Addhd itself once it succeeds.
                if (listphotopath.size() == 0) {
                    Addhd();
                } else {
                    UploadPhoto();
                }
            }
        }, 600);
    }

    /**
     * Sends every file in listfile as one multipart post under the field name files, with the
     * stored auth header.
     */
    private void UploadPhoto() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/blade-resource/oss/endpoint/put-file-attach-more";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPartFiles("files", listfile);
        Log.e("UploadPhoto", listphotopath.toString());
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
                // The reply's data array is parsed into listuploadphoto, replacing the results of
                // any earlier attempt.
                if (json.getBoolean("success")) {
                    listuploadphoto.clear();
                    listuploadphoto.addAll(
                            JSONObject.parseArray(json.getString("data"), uploadphotoBean.class));
                    Addhd();
                } else {
                    // A rejected upload shows only the server's numeric code.
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                    // Addhd will not run to close the progress dialog, so it is closed here.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("UploadPhoto", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Builds the JSON body from the chosen keys, the form text and the department-list ids, and
     * posts it with the stored auth header.
     */
    private void Addhd() {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/add";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // Without uploaded photos, hiddenPictures is left out of the body rather than sent empty.
        if (listuploadphoto.size() > 0) {
            ArrayList<String> attachment = new ArrayList<>();
            for (int i = 0; i < listuploadphoto.size(); i++) {
                attachment.add(listuploadphoto.get(i).getAttachId());
            }
            ob.put("hiddenPictures", attachment);//图片
        }
        ob.put("discoveryTime", tv_foundTime.getText().toString()); //发现时间
        ob.put("hazardLevel", hazard_level);  //隐患等级
        ob.put("hazardType", hazard_type);   //隐患类型
        ob.put("hiddenDescribe", et_hiddenDescribe.getText().toString());   //隐患描述
        ob.put("checkUnit", et_checkUnit.getText().toString());//检查单位
        ob.put("hiddenTitle", hazard_title);    //隐患标题
        ob.put("responsiblePerson", userId);//责任人
        ob.put("mendDept", mendDept);
        ob.put("todoUser", todoUserId);
        ob.put("checkType", checkType);
        ob.put("checkName", et_checkName.getText().toString());// 检查人员
        params.applicationJson(ob);
        Log.e("Addhd", ob.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("Addhd", s);

                JSONObject json = JSONObject.parseObject(s);
                // On success the server's data goes to the registered consumer before the cached
                // picker images are deleted and the closing dialog appears.
                if (json.getBoolean("success")) {
                    String data = json.getString("data");
                    onJustConsumer(consumer, data);
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    FileUtils.deleteAllCacheImage(mContext);
                    showMsgDialog();
                } else {
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            // onFinish dismisses the progress dialog after both success and failure, so the other
            // callbacks here leave it alone.
            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Delivers data to the consumer at once through a one-item Observable; with no consumer
     * registered, the data is dropped.
     */
    private void onJustConsumer(Consumer<String> consumer, String data) {
        if (consumer == null) {
            return;
        }
        Observable.just(data).subscribe(consumer);

    }

    /**
     * Held statically for the one report screen it was registered for, until that screen finishes.
     */
    public static void getTroubleIds(Consumer<String> consumer1) {
        consumer = consumer1;
    }

    @Override
    public void finish() {
        super.finish();
        consumer = null;
    }


    /**
     * The dialog cannot be cancelled, so after a successful submission the only way out is its
     * button, which closes the screen.
     */
    private void showMsgDialog() {

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setIcon(R.mipmap.ic_launcher);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("上传成功");
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        // 显示
        normalDialog.show();
    }


    /**
     * Asks before discarding the form; the close button only dismisses the dialog.
     */
    private void showNormalDialog() {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setIcon(R.mipmap.ic_launcher);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否确认退出编辑");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back asks for confirmation through showNormalDialog; super.onKeyDown is not called for
        // any key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showNormalDialog();
        }
        return false;
    }

    /**
     * The picker starts at the current time; the chosen date overwrites the shown text, which is
     * what gets submitted, and the two formatted copies.
     */
    private void onCheckTime() {
        PickTimeDialog timeDialog = new PickTimeDialog(mContext, 0);
        timeDialog.setTime(new Date());
        timeDialog.setTitle("发现日期");
        timeDialog.setOnTimeDialogClickListener(new PickTimeDialog.OnPickTimeDialogClickListener() {
            @Override
            public void onButtonClick(int button, Date date) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                tv_foundTime.setText(df.format(date));
                foundTime_post = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                foundTime_show = new SimpleDateFormat("yyyy-MM-dd").format(date);
            }
        });
        timeDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showNormalDialog();
                break;
            // Changing the check type is allowed only online.
            case R.id.rl_checkType:
                if (isNet) {
                    showListDialog();
                } else {
                    Toast.makeText(mContext, "离线状态无法操作", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_foundTime:
                onCheckTime();
                break;
            case R.id.rl_hazardtitle:
                //隐患标题
                if (isNet) {
                    GetdictList("hazard_title");
                } else {
                    listdict.clear();
                    // Offline, the dictionary comes from the list cached in preferences under the
                    // same code. Before one is cached the picker opens empty.
                    listdict.addAll(JSONObject.parseArray(SPUtils.getString(mContext, "hazard_title", "[]"), dictBean.class));
                    datalist = new String[listdict.size()];
                    for (int i = 0; i < listdict.size(); i++) {
                        datalist[i] = listdict.get(i).getDictValue();
                    }
                    listDialog("hazard_title");
                }
                break;
            case R.id.rl_hazardLevel:
                //隐患等级
                if (isNet) {
                    GetdictList("hazard_level");
                } else {
                    listdict.clear();
                    listdict.addAll(JSONObject.parseArray(SPUtils.getString(mContext, "hazard_level", "[]"), dictBean.class));
                    datalist = new String[listdict.size()];
                    for (int i = 0; i < listdict.size(); i++) {
                        datalist[i] = listdict.get(i).getDictValue();
                    }
                    listDialog("hazard_level");
                }
                break;
            case R.id.rl_hazardType:
                //隐患类型
                if (isNet) {
                    GetdictList("hazard_type");
                } else {
                    listdict.clear();
                    listdict.addAll(JSONObject.parseArray(SPUtils.getString(mContext, "hazard_type", "[]"), dictBean.class));
                    datalist = new String[listdict.size()];
                    for (int i = 0; i < listdict.size(); i++) {
                        datalist[i] = listdict.get(i).getDictValue();
                    }
                    listDialog("hazard_type");
                }
                break;
            // Both department-list rows reuse the intent that started this screen, so its extras
            // such as checkType go along. isdepthead selects which kind of person the list
            // returns, and the request code tells onActivityResult which field to fill.
            case R.id.rl_leader:
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.rl_responsiblePerson:
                if (isNet) {
                    intent.putExtra("isdepthead", true);
                    intent.setClass(mContext, DeptListActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(mContext, "离线状态无法操作", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Switching to daily hides the leader row and clears the chosen leader, so the monthly-only
     * check in the save handler sees no old leader; switching to monthly only shows the row.
     */
    private void showListDialog() {
        final String[] items = {"日常隐患", "月检隐患"};
        AlertDialog.Builder listDialog = new AlertDialog.Builder(mContext);
        listDialog.setTitle("检查类型");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_checkType.setText(items[which]);
                if (items[which].equals("日常隐患")) {
                    checkType = "1";

                    rl_leader.setVisibility(View.GONE);
                    tv_tddoleader.setText("");
                    todoUserId = "";
                    tv_title.setText("日常隐患");
                } else {
                    checkType = "2";
                    rl_leader.setVisibility(View.VISIBLE);
                    tv_title.setText("月检隐患");
                }
            }
        });
        listDialog.show();
    }

    /**
     * Display values for the picker; rebuilt together with listdict before every listDialog call.
     */
    private String[] datalist;

    /**
     * listdict and datalist are shared by all three pickers, so they are rebuilt just before each
     * dialog opens. The code decides which field the chosen key fills.
     */
    private void listDialog(String code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("请选择");
        builder.setItems(datalist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The code captured when the dialog was built decides which field is filled; an
                // unknown code changes nothing.
                switch (code) {
                    case "hazard_level":
                        hazard_level = listdict.get(index).getDictKey();
                        tv_hazardLevel.setText(listdict.get(index).getDictValue());
                        break;
                    case "hazard_type":
                        hazard_type = listdict.get(index).getDictKey();
                        tv_hazardType.setText(listdict.get(index).getDictValue());
                        break;
                    case "hazard_title":
                        hazard_title = listdict.get(index).getDictKey();
                        tv_hazardtitle.setText(listdict.get(index).getDictValue());
                        break;
                }

            }
        });

        builder.create().show();
    }

    /**
     * Cell 0 is the add button and opens the picture selector with request code 21; any other cell
     * opens the photo at index position - 1. Example: position 2 shows listphotopath entry 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            PictureSelector.create(mContext, 21)
                    .selectPicture(false, 500, 500, 1, 1);
        } else {
            // The launching intent is reused here too, so the photo extras are added on top of its
            // existing ones.
            intent.putExtra("Picasso", false);
            intent.putExtra("image", listphotopath.get(position - 1));
            intent.setClass(mContext, PhotoViewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Turns the base64 image into a bitmap, writes it to a file named after the current
     * millisecond time and adds that path to the grid.
     */
    private void configImage() {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(imageBase64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        String strFileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";   //以时间戳给图片命名
        String absolutePath = ImageUtils.createFileWithBitmap(bitmap, strFileName, mContext);
        listphotopath.add(absolutePath);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", requestCode + "");
        // The assignment inside the condition copies the shared base64 string into
        // imageBase64String before configImage reads it.
        if (requestCode == ResultCode.TAKE_PHOTO) {
            if (ResultCode.base64String != null && !TextUtils.isEmpty(
                    imageBase64String = ResultCode.base64String)) {
                configImage();
            }
        }
        if (requestCode == 21) {
            // Without result data, nothing is added.
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                Log.e("onActivityResult", pictureBean.toString());
                // Cropped and uncropped results are handled the same way: the returned path is
                // appended and the grid refreshed.
                if (pictureBean.isCut()) {
                    Log.e("onActivityResult", pictureBean.getPath());
                    listphotopath.add(pictureBean.getPath());
                    adapter.notifyDataSetChanged();
                    Log.e("listphotopath", listphotopath.size() + "");
                } else {
                    Log.e("onActivityResult", pictureBean.getPath());
                    listphotopath.add(pictureBean.getPath());
                    adapter.notifyDataSetChanged();
                    Log.e("listphotopath", listphotopath.size() + "");
                }
            }
        } else if (data != null && isNet) {
            // Request 0 is the responsible person row: it fills the person and the department
            // whose ids Addhd sends.
            if (requestCode == 0) {
                tv_responsiblePerson.setText(data.getStringExtra("realName"));
                userId = data.getStringExtra("userId");
                tv_mendDept.setText(data.getStringExtra("deptName"));
                mendDept = data.getStringExtra("deptId");

            }
            if (requestCode == 3) {
                tv_tddoleader.setText(data.getStringExtra("realName"));
                todoUserId = data.getStringExtra("userId");

            }
        }
    }

    /**
     * Shows the add cell followed by one cell per photo path.
     */
    class photoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always one more cell than photos. Example: 3 photos give 4 cells, with positions 1
            // to 3 showing paths 0 to 2.
            if (listphotopath.size() == 0) {
                return 1;
            } else {
                return 1 + listphotopath.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh item view is inflated and the photo decoded from its file on every call;
            // convertView is not reused.
            View layview = getLayoutInflater().inflate(R.layout.gv_item1, null);
            // 第一项是添加按钮，其余显示已选图片
            if (position != 0) {
                ImageView iv_item = layview.findViewById(R.id.iv_item);
                Bitmap bitmap = BitmapFactory.decodeFile(listphotopath.get(position - 1));
                iv_item.setImageBitmap(bitmap);
            }
            return layview;
        }

    }
}
