/*
 * Shows one check table of a plan and lets the user record each item's result, attach photos and
 * submit or confirm the table. onCreate reads the ids and status flags from the launching intent.
 * GetcheckList then fills listcheck and listpictures for MyAdapter and photoAdapter and sets the
 * header texts. Each result picked in the item dialogs is posted by measuresstatus, which reloads
 * the list on success. Photos taken in TakePhotoActivity return as Base64 in
 * ResultCode.base64String and are saved to files listed in listphotopath. Submitting uploads those
 * files first through UploadPhoto and then calls saveconfirm, and when Mqr equals "Mqr" the save
 * action calls saveledconfirm instead.
 */
package com.gallarix.hxkh.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.checkItemBean;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.ImageUtils;
import com.gallarix.hxkh.Utils.ResultCode;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.camera.TakePhotoActivity;
import com.gallarix.hxkh.easypermission.EasyPermission;
import com.gallarix.hxkh.easypermission.GrantResult;
import com.gallarix.hxkh.easypermission.PermissionRequestListener;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MCheckDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Same object as this, kept so anonymous listeners and HTTP callbacks can pass it as the
     * Context.
     */
    private MCheckDetailsActivity mContext;
    private ImageView iv_back;
    private ListView lv_item;
    private GridView gv_item;
    private MyAdapter adapter;
    private photoAdapter phadapter;
    private Button bt_sb, bt_chakan;
    private TextView tv_2, tv_3, tv_4, tv_1, tv_5, tv_save, tv_queren, tv_remark, tv_checkuserlist, tvCheckUserName, tvCheckDate;

    /**
     * Check items parsed from the server's voList; MyAdapter draws one row per entry, and the
     * tv_save handler scans their measures statuses before submitting.
     */
    private ArrayList<checkItemBean> listcheck = new ArrayList<>();
    /**
     * Local file paths of photos taken on this screen, in capture order; photoAdapter shows them
     * after cell 0 when ConfirmStatus is "1", and showEditDialog turns them into listfile for
     * upload.
     */
    private ArrayList<String> listphotopath = new ArrayList<>();
    /**
     * Rebuilt from listphotopath just before UploadPhoto, which sends every entry as a "files"
     * part.
     */
    private List<File> listfile = new ArrayList<>();
    /**
     * Attachments returned by the last successful upload; saveconfirm sends their attach ids as
     * pictures.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<>();
    private String imageBase64String;
    private String planId;
    /**
     * Only remark gets the "" initializer; the others start null until onCreate sets them from the
     * intent or SPUtils, and remark is overwritten by the text typed in showEditDialog.
     */
    private String checkId,id, mHost,ConfirmStatus,Mqr,nickname,username,checkUserName,checkDate,remark ="";
    /**
     * The launching intent itself; bt_chakan, tv_checkuserlist and the photo grid put extras on
     * this same object and set its class before starting another activity, so extras from an
     * earlier tap stay on it for later ones.
     */
    private Intent intent;
    /**
     * Pictures already attached on the server (picturesAttach); photoAdapter shows them when
     * ConfirmStatus is "2" or "3".
     */
    private List<uploadphotoBean> listpictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcheck_details);
        mContext = this;
        // Base URL prefixed to every request path below; a fixed default applies when nothing is
        // stored under "mHost".
        mHost = SPUtils.getString(this, "mHost", "http://203.0.113.10:8098");
        intent = getIntent();
        checkId = intent.getStringExtra("checkId");
        planId = intent.getStringExtra("planId");
        id = intent.getStringExtra("id");
        // intData, onItemClick, onClick and photoAdapter call equals or isEmpty on ConfirmStatus,
        // Mqr, checkUserName and checkDate, so the launcher must supply all four extras.
        ConfirmStatus = intent.getStringExtra("confirmStatus");
        Mqr = intent.getStringExtra("Mqr");
        checkUserName = intent.getStringExtra("checkUserName");
        checkDate = intent.getStringExtra("checkDate");
        username = SPUtils.getString(mContext, "username", "");
        nickname = SPUtils.getString(mContext, "nickname", "");
        // intiView must come first: intData touches the views, and the GetcheckList callback
        // notifies the adapters that intiView creates.
        intiView();
        intData();
    }
    /**
     * Starts the list request, then sets which views show and wires the confirm and
     * view-confirmation buttons from Mqr, ConfirmStatus, checkDate and the user's nickname.
     */
    private void intData() {
        // The request runs asynchronously, so the view setup below finishes before its callback
        // fills the lists.
        GetcheckList();
        if (Mqr.equals("Mqr")) {
            bt_sb.setText("查看检查人员确认");
        }
        if (Mqr.equals("Mqr")) {
            // The confirmation view hides the filler name and submit date; otherwise an empty
            // checkDate means the list is not submitted yet and shows in red.
            tvCheckUserName.setVisibility(View.GONE);
            tvCheckDate.setVisibility(View.GONE);
        } else {
            tvCheckUserName.setVisibility(View.VISIBLE);
            tvCheckDate.setVisibility(View.VISIBLE);
            tvCheckUserName.setText("填报人：" + checkUserName);
            tvCheckDate.setText(checkDate.isEmpty() ? "未提交清单" : checkDate + "（已提交）");
            tvCheckDate.setTextColor(Color.parseColor(checkDate.isEmpty() ? "#ff0000" : "#000000"));
        }
        // The end-confirm button appears only when ConfirmStatus is "2".
        tv_queren.setVisibility(ConfirmStatus.equals("2") ? View.VISIBLE : View.GONE);
        if (checkDate.isEmpty()) {
            // Save is offered only before submission and only to the filler: for example,
            // checkDate "" with checkUserName equal to the stored nickname shows it, while any
            // non-empty checkDate hides it.
            tv_save.setVisibility(!checkUserName.equals(nickname) ? View.GONE : View.VISIBLE);
        } else {
            tv_save.setVisibility(View.GONE);
        }
        tv_queren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveledconfirm();
            }
        });
        bt_chakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes onto the shared launching intent, so these extras persist on it after
                // this activity starts.
                intent.putExtra("checkId", checkId);
                intent.putExtra("planId", planId);
                intent.setClass(mContext, CheckUserQrActivity.class);
                startActivity(intent);
            }
        });
        tv_checkuserlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("checkId", checkId);
                intent.putExtra("planId", planId);
                // Starts the confirmation list through the static helper with the ids passed
                // directly.
                CheckUserQrActivity.startActivity(checkId, planId, mContext);
            }
        });

    }
    /**
     * GETs the table by checkId and planId; on success it replaces both lists, refreshes both
     * adapters and fills the five header texts and the remark. It runs at startup and again after
     * each successful measuresstatus.
     */
    private void GetcheckList() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String Url = mHost + "/hidden-perils/check-table/get-list-by-id";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", checkId);
        params.addFormDataPart("planId", planId);
        Log.e("GetcheckList", params.toString());
        HttpRequest.get(Url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            protected void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.e("GetcheckList", responseInfo);
                JSONObject json = JSONObject.parseObject(responseInfo);
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // Clearing before addAll makes a reload replace the rows rather than append a
                    // second copy.
                    listcheck.clear();
                    listcheck.addAll(JSONObject.parseArray(datajson.getString("voList"), checkItemBean.class));
                    adapter.notifyDataSetChanged();
                    listpictures.clear();
                    listpictures.addAll(JSONObject.parseArray(datajson.getString("picturesAttach"), uploadphotoBean.class));
                    phadapter.notifyDataSetChanged();
                    tv_1.setText(datajson.getString("riskName"));
                    // Each header text also becomes the title of a tap dialog, so the user can
                    // read the value in a dialog as well as in the field.
                    setShowMsg(tv_1, datajson.getString("riskName"));
                    tv_2.setText(datajson.getString("dangerSourceName"));
                    setShowMsg(tv_2, datajson.getString("dangerSourceName"));
                    tv_3.setText(datajson.getString("jobStepName"));
                    setShowMsg(tv_3, datajson.getString("jobStepName"));
                    tv_4.setText(datajson.getString("hazardFactorsName"));
                    setShowMsg(tv_4, datajson.getString("hazardFactorsName"));
                    tv_5.setText(datajson.getString("conMeasName"));
                    setShowMsg(tv_5, datajson.getString("conMeasName"));
                    // A null remark leaves tv_remark unchanged; an empty one shows the label
                    // alone.
                    if (datajson.getString("remark") != null) {
                        tv_remark.setText(!datajson.getString("remark").isEmpty() ? "检查表备注：" + datajson.getString("remark") : "检查表备注：");
                    }
                } else {
                    // A reply with success false shows only its numeric code.
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("GetcheckList", errorCode + "");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Sets a new click listener on tv, replacing the one from the previous load, so the dialog
     * title always matches the latest text; the positive button only dismisses.
     */
    private void setShowMsg(TextView tv, String msg) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext);
                inputDialog.setTitle(msg);
                inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
    }
    /**
     * Looks up the views, creates the two adapters over the shared lists and wires the clicks:
     * back, save and bt_sb go to this activity's onClick, and list rows go to onItemClick.
     */
    private void intiView() {
        tvCheckUserName = findViewById(R.id.tv_checkUserName);
        tvCheckDate = findViewById(R.id.tv_checkDate);
        bt_chakan = findViewById(R.id.bt_chakan);
        tv_queren = findViewById(R.id.tv_queren);
        tv_checkuserlist = findViewById(R.id.tv_checkuserlist);
        tv_remark = findViewById(R.id.tv_remark);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
        bt_sb = findViewById(R.id.bt_sb);
        bt_sb.setOnClickListener(this);
        lv_item = findViewById(R.id.lv_item);
        adapter = new MyAdapter();
        lv_item.setAdapter(adapter);
        lv_item.setOnItemClickListener(this);
        gv_item = findViewById(R.id.gv_item);
        phadapter = new photoAdapter();
        gv_item.setAdapter(phadapter);
        // Cell 0 of the grid starts the permission and camera flow; any other cell opens the photo
        // viewer.
        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    intiPermissions();
                } else {
                    // Cell 0 is the add-photo cell, so grid position p maps to index p - 1 of
                    // listphotopath, or of the server's listpictures for statuses "2" and "3".
                    boolean server = !"1".equals(ConfirmStatus);
                    // The flag tells PhotoViewActivity whether the image extra is a server link
                    // (true) or a local file path (false).
                    intent.putExtra("Picasso",server);
                    intent.putExtra("image",server ? listpictures.get(position-1).getLink() : listphotopath.get(position-1));
                    intent.setClass(mContext,PhotoViewActivity.class);
                    startActivity(intent);
                }

            }
        });
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_4 = findViewById(R.id.tv_4);
        tv_5 = findViewById(R.id.tv_5);
    }

    /**
     * The photo arrives through the static ResultCode.base64String, not the result intent.
     * intiPermissions sets it to "" before launching the camera, so a capture that produced
     * nothing hits the empty check and adds no photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ResultCode.TAKE_PHOTO matches the startActivityForResult call in intiPermissions.
        if (requestCode == ResultCode.TAKE_PHOTO) {
            if (ResultCode.base64String == null) {
                return;
            }
            imageBase64String = ResultCode.base64String;
            if (TextUtils.isEmpty(imageBase64String)) {
                return;
            }
            configImage();
        }
    }
    /**
     * Decodes the Base64 JPEG, writes it to a new file through ImageUtils and appends that path,
     * growing the grid by one cell.
     */
    private void configImage() {
        byte[] bmp = Base64.decode(imageBase64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        //保存为图片文件
        String fileName = System.currentTimeMillis() + ".jpeg";

        String path = ImageUtils.createFileWithBitmap(bitmap, fileName, mContext);
        listphotopath.add(path);
        phadapter.notifyDataSetChanged();
    }
    
    /**
     * Row position maps directly to listcheck, since the list has no header. Results can change
     * only outside Mqr mode and only while checkDate is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        checkUserName.equals(username);
        if (Mqr.equals("Mqr")) {
            Toast.makeText(mContext, "无法修改", Toast.LENGTH_SHORT).show();
        } else {
            checkItemBean item = listcheck.get(position);
            if (checkDate.isEmpty()){
                showSingleChoiceDialog(item);
            }else {
                Toast.makeText(mContext, "清单已提交，不可修改。", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Index last tapped in the result dialog; -1 means the user pressed OK without tapping an
     * option.
     */
    int yourChoice;

    private void showSingleChoiceDialog(checkItemBean item) {
        final String[] items = {"正常", "异常"};
        // Reset for each dialog so a choice from an earlier item is not reused.
        yourChoice = -1;
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(mContext);
        singleChoiceDialog.setTitle("检查结果");
        // 第二个参数是默认选项，此处设置为0
        singleChoiceDialog.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        yourChoice = which;

                    }
                });
        singleChoiceDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (yourChoice != -1) {
                            // The first option records status "1" with no trouble ids; the second
                            // asks whether to raise a new hazard.
                            if (items[yourChoice].equals("正常")) {
                                measuresstatus(item.getCcmId(), "1", "");
                            } else {
                                showNormalDialog(item);
                            }
                        } else {
                            measuresstatus(item.getCcmId(), "1", "");
                        }

                    }
                });
        singleChoiceDialog.show();

    }
    /**
     * Both buttons end in status "2". Confirm opens DailyhdActivity with checkType "2" and
     * registers a callback whose string is sent as troubleIds; Close records "2" with an empty
     * troubleIds.
     */
    private void showNormalDialog(checkItemBean item) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否新增一条隐患");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new local Intent, so none of the extras on the shared field intent
                        // reach DailyhdActivity.
                        Intent intent = new Intent();
                        intent.putExtra("checkType", "2");
                        intent.setClass(mContext, DailyhdActivity.class);
                        startActivity(intent);
                        // measuresstatus runs only when DailyhdActivity delivers a string to this
                        // Consumer.
                        DailyhdActivity.getTroubleIds(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {

                                measuresstatus(item.getCcmId(), "2", s);
                            }
                        });
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        measuresstatus(item.getCcmId(), "2", "");
                    }
                });
        // 显示
        normalDialog.show();

    }
    /**
     * POSTs one item's result (ccmId, planId, status "1" or "2", troubleIds) and reloads the table
     * on success, so the row icon in MyAdapter updates from the server's value rather than
     * locally.
     */
    private void measuresstatus(String ccmid, String measuresStatus, String troubleIds) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String Url = mHost + "/hidden-perils/check-table/record-measures-status";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("ccmId", ccmid);
        params.addFormDataPart("planId", planId);
        params.addFormDataPart("measuresStatus", measuresStatus);
        params.addFormDataPart("troubleIds", troubleIds);
        Log.e("measuresStatus", params.toString());
        HttpRequest.post(Url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.e("measuresStatus", responseInfo);
                JSONObject json = JSONObject.parseObject(responseInfo);
                if (json.getBoolean("success")) {
                    GetcheckList();
                } else {
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("errorCode", errorCode + "");
                // A 400 response is shown as the plan date not yet being reached; other failure
                // codes are only logged.
                if (errorCode == 400) {
                    Toast.makeText(mContext, "计划日期未到，不可记录！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent, so these launches carry only the extras set below.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_sb:
                // bt_sb leads to the confirmation list in Mqr mode or when ConfirmStatus is "3";
                // otherwise it opens DailyhdActivity to raise a hazard.
                if (Mqr.equals("Mqr")) {
                    intent.putExtra("checkId", checkId);
                    intent.putExtra("planId", planId);
                    intent.setClass(mContext, CheckUserQrActivity.class);
                    startActivity(intent);
                } else {
                    if (ConfirmStatus.equals("3")) {
                        intent.putExtra("checkId", checkId);
                        intent.putExtra("planId", planId);
                        intent.setClass(mContext, CheckUserQrActivity.class);
                    } else {
                        intent.putExtra("checkType", "2");
                        intent.setClass(mContext, DailyhdActivity.class);
                    }
                    startActivity(intent);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                // In Mqr mode save means the end confirmation. Otherwise every item must have a
                // non-zero status first: statuses [1, 2, 0] block with a toast, while [1, 2, 2]
                // open the remark dialog.
                if (Mqr.equals("Mqr")) {
                    saveledconfirm();
                } else {
                    meslist.clear();
                    for (int i = 0; i < listcheck.size(); i++) {
                        int messtatus = listcheck.get(i).getMeasuresStatus();
                        meslist.add(messtatus);
                    }
                    // contains(0) boxes 0 to an Integer, which equals the boxed statuses added
                    // above.
                    if (meslist.contains(0)) {
                        Toast.makeText(mContext, "检查清单还未检查完，无法提交确认", Toast.LENGTH_SHORT).show();
                    } else {
                        showEditDialog();
                    }
                }
                break;
        }
    }
    /**
     * POSTs all files in listfile as multipart "files" parts. On success it stores the returned
     * attachments and chains into saveconfirm, so a submission with photos completes only after
     * this upload succeeds.
     */
    private void UploadPhoto() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String Url = mHost + "/blade-resource/oss/endpoint/put-file-attach-more";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPartFiles("files", listfile);
        Log.e("UploadPhoto", listphotopath.toString());
        HttpRequest.post(Url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.e("UploadPhoto", responseInfo);
                JSONObject json = JSONObject.parseObject(responseInfo);
                if (json.getBoolean("success")) {
                    listuploadphoto.clear();
                    listuploadphoto.addAll(JSONObject.parseArray(json.getString("data"), uploadphotoBean.class));
                    saveconfirm();
                } else {
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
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
     * POSTs the end confirmation for the record id from the launching intent and closes the screen
     * on success.
     */
    private void saveledconfirm() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String Url = mHost + "/hidden-perils/table-led-confirm/end-confirm";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        Log.e("saveledconfirm", id);
        HttpRequest.post(Url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.e("saveledconfirm", responseInfo);
                JSONObject json = JSONObject.parseObject(responseInfo);
                if (json.getBoolean("success")) {
                    finish();
                } else {
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("GetcheckList", errorCode + "");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * POSTs the final submission with checkId, planId and remark, plus the uploaded attach ids
     * when there are any, and closes the screen on success.
     */
    private void saveconfirm() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String Url = mHost + "/hidden-perils/plan-table/end-confirm";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("checkId", checkId);
        params.addFormDataPart("planId", planId);
        params.addFormDataPart("remark", remark);
        // With no uploaded photos the pictures part is left out entirely.
        if (listuploadphoto.size() > 0) {
            ArrayList<String> attachment = new ArrayList<>();
            for (int i = 0; i < listuploadphoto.size(); i++) {
                attachment.add(listuploadphoto.get(i).getAttachId());
            }
            // ArrayList.toString joins the ids as bracketed, comma-and-space separated text; ids
            // a1 and b2 become "[a1, b2]".
            params.addFormDataPart("pictures",attachment.toString());
        }
        HttpRequest.post(Url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.e("saveconfirm", responseInfo);
                JSONObject json = JSONObject.parseObject(responseInfo);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "已提交，请等待组员确认", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, json.getInteger("code") + "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("GetcheckList", errorCode + "");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    /**
     * Asks for an optional remark and then submits. Cancel sends nothing, and OK with an empty
     * field submits an empty remark.
     */
    private void showEditDialog() {

        final EditText editText = new EditText(mContext);
        editText.setHint("（选填）检查表备注");
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext);
        inputDialog.setTitle("检查表清单提交上报").setView(editText);
        inputDialog.setNegativeButton("取消",null);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remark = editText.getText().toString();
                        // With photos the chain is UploadPhoto then saveconfirm; without photos
                        // saveconfirm runs directly.
                        if (listphotopath.size() > 0) {
                            // Rebuilding listfile from the paths each time keeps a repeated submit
                            // from sending the same file twice.
                            listfile.clear();
                            for (int i = 0; i < listphotopath.size(); i++) {
                                File file = new File(listphotopath.get(i));
                                listfile.add(file);
                            }
                            UploadPhoto();
                        } else {
                            saveconfirm();
                        }
                    }
                }).show();
    }
    /**
     * Requests camera and storage permissions through EasyPermission. On grant it opens
     * TakePhotoActivity asking for Base64 output with request code TAKE_PHOTO; on cancel it only
     * logs the refused permission.
     */
    private void intiPermissions() {
        EasyPermission.with(this)
                .addPermissions(Manifest.permission.CAMERA)
                .addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .addPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new PermissionRequestListener() {
                    @Override
                    public void onGrant(Map<String, GrantResult> result) {
                        // Cleared so a leftover image from an earlier capture cannot be added
                        // again when onActivityResult runs.
                        ResultCode.base64String = "";
                        Intent intent = new Intent(mContext, TakePhotoActivity.class);
                        //是否需要返回Base64数据
                        intent.putExtra("base64",true);
                        startActivityForResult(intent,ResultCode.TAKE_PHOTO);
                    }

                    @Override
                    public void onCancel(String stopPermission) {
                        Log.e("onGrant",stopPermission);
                    }
                });
    }
    /**
     * Scratch list of item statuses, cleared and refilled on each save tap before the zero check.
     */
    ArrayList<Integer> meslist = new ArrayList<>();
    /**
     * Builds one row per listcheck entry, inflating a new row view on every call and filling the
     * five name fields and a status icon.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listcheck.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            checkItemBean item = listcheck.get(i);
            View layview = getLayoutInflater().inflate(R.layout.lv_item_5, null);
            TextView tv_riskName = layview.findViewById(R.id.tv_riskName);
            tv_riskName.setText(item.getRiskName());
            TextView tv_sourceName = layview.findViewById(R.id.tv_sourceName);
            tv_sourceName.setText(item.getSourceName());
            TextView tv_stepName = layview.findViewById(R.id.tv_stepName);
            tv_stepName.setText(item.getStepName());
            TextView tv_factorsName = layview.findViewById(R.id.tv_factorsName);
            tv_factorsName.setText(item.getFactorsName());
            TextView tv_measuresName = layview.findViewById(R.id.tv_measuresName);
            tv_measuresName.setText(item.getMeasuresName());
            ImageView iv_err = layview.findViewById(R.id.iv_err);
            // The icon follows the status values used by measuresstatus: 0 unchecked, 1 for the
            // first option, and any other value (2) for the second.
            if (item.getMeasuresStatus() == 0) {
                iv_err.setImageResource(R.mipmap.ic_choose_off);
            } else if (item.getMeasuresStatus() == 1) {
                iv_err.setImageResource(R.mipmap.ic_choose_on);
            } else {
                iv_err.setImageResource(R.mipmap.ic_choose_on2);
            }
            tv_measuresName.setText(item.getMeasuresName());
            return layview;
        }

    }

    /**
     * Grid over photos in which cell 0 is always the add cell. Local paths are shown for status
     * "1" and server pictures for "2" and "3".
     */
    class photoAdapter extends BaseAdapter {

        @Override

        public int getCount() {
            int count = 0;

            // Status "1" gives photos + 1 cells, so no photos gives 1 cell and two photos give 3;
            // "2" or "3" gives server pictures + 1; any other status gives 0 cells and an empty
            // grid.
            switch (ConfirmStatus) {
                case "1":
                    if (listphotopath.size() == 0) {
                        count = 1;
                    } else {
                        count = listphotopath.size() + 1;
                    }
                    break;
                case "2":
                case "3":
                    count = listpictures.size() + 1;
                    break;
                default:
                    break;
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View layview = getLayoutInflater().inflate(R.layout.gv_item1, null);
            switch (ConfirmStatus) {
                case "1":
                    // Cell 0 keeps the layout's own image as the add-photo cell.
                    if (i == 0) {
                    } else {
                        ImageView iv_item = layview.findViewById(R.id.iv_item);
                        // Decodes the saved file at full size on the calling thread.
                        iv_item.setImageBitmap(BitmapFactory.decodeFile(listphotopath.get(i - 1)));
                    }
                    break;
                case "2":
                case "3":

                    // For server pictures cell 0 again keeps the layout image, and the other cells
                    // are loaded asynchronously from each link by Glide as bitmaps.
                    ImageView iv_item = layview.findViewById(R.id.iv_item);
                    if (i > 0) {
                        Glide.with(mContext)
                                .load(listpictures.get(i - 1).getLink())
                                .asBitmap()
                                .into(iv_item);
                    }
                    break;
                default:
                    break;
            }
            return layview;
        }
    }
}
