/*
 * Shows one hazard record, fetched from the server by the "id" extra, and lets the user attach
 * photos and submit a rectification ("mend") for it. onCreate binds the views in intiView, then
 * intData reads the id and host and calls Getmhddetail, which fills the read-only fields, the
 * first photo grid and the status badge. The save button checks the inputs and then takes one of
 * two paths: with no picked photos it goes straight to addmend, and otherwise UploadPhoto sends
 * the files first and calls addmend with the returned attachment ids. Picked photo paths, uploaded
 * attachments and the typed amount live in fields that these steps share.
 */
package com.gallarix.hxkh.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.wildma.pictureselector.FileUtils;
import com.wildma.pictureselector.PictureBean;
import com.wildma.pictureselector.PictureSelector;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.ImageUtils;
import com.gallarix.hxkh.Utils.ResultCode;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.OnFastClickListener;
import com.gallarix.hxkh.View.PickTimeDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the back arrow through onClick and clicks on cells of the second photo grid
 * through onItemClick.
 */
public class MzgDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backs gv_item, the read-only grid of pictures already attached to the hazard.
     */
    private photoAdapter adapter;
    /**
     * Backs gv_item2, which starts with an "add" tile followed by the photos picked on this
     * screen.
     */
    private photoAdapter2 adapter2;
    private MzgDetailsActivity mContext;
    private String mHost;
    private ImageView iv_back;
    private TextView tv_checkType;
    private TextView tv_finderId;
    private TextView tv_foundTime;
    private TextView tv_hazardLevel;
    private TextView tv_hazardType;
    private TextView tv_responsiblePerson;
    private View rl_leader;
    private TextView tv_tddoleader;
    private TextView tv_hiddenDescribe;
    private TextView tv_hiddenTitle;
    private View rl_mendUser;
    private TextView tv_mendUser;
    private View rl_mendDate;
    private TextView tv_mendDate;
    private EditText et_planDescribe;
    private EditText et_mendAmount;
    private EditText et_mendRemark;
    /**
     * Pictures parsed from the detail response's hiddenPicturesAttach; it is cleared and refilled
     * on each successful detail load.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<>();
    /**
     * Attachments returned by the upload endpoint; addmend sends their attach ids as mendAttach.
     */
    private List<uploadphotoBean> listuploadphoto2 = new ArrayList<>();
    private GridView gv_item;
    private ImageView iv_hiddenStatus;
    private TextView et_checkUnit;
    private TextView tv_prePlan;
    private TextView et_checkName;
    private TextView et_primaryCause;
    private TextView et_indirectCause;
    private TextView et_primaryDescribe;
    private TextView et_indirectDescribe;
    private String id;
    private GridView gv_item2;
    /**
     * The Intent that launched this screen, kept so it can be reused for launching the photo
     * viewer.
     */
    private Intent intent;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Local file paths of the photos picked or taken here; when this list is non-empty, saving
     * uploads the files before submitting.
     */
    private ArrayList<String> listphotopath = new ArrayList<>();
    /**
     * Rebuilt from listphotopath just before each upload and then sent as multipart "files".
     */
    private List<File> listfile = new ArrayList<>();
    private Button bt_apply;
    private String mendUserid;
    private Button bt_save;
    private TextView tv_completeTime;
    /**
     * Holds the Base64 photo copied from ResultCode.base64String until configImage turns it into a
     * file.
     */
    private String imageBase64String;
    /**
     * Mirrors et_mendAmount through its TextWatcher; addmend parses it as a Double.
     */
    private String mendAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mzg_details);
        mContext = this;
        // Views and adapters must exist before intData, because the detail callback writes into
        // them and calls adapter.notifyDataSetChanged().
        intiView();
        intData();


    }

    private void intData() {
        intent = getIntent();
        id = intent.getStringExtra("id");
        // The server base URL comes from preferences under "mHost", with a built-in fallback when
        // none is stored.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        Getmhddetail();

    }

    /**
     * Fetches the hazard detail with a GET on /hidden-perils/detail, using the auth token from
     * preferences, and copies the fields of the "data" object into the views.
     */
    private void Getmhddetail() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/detail";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("Getmhddetail", s);
                JSONObject json = JSONObject.parseObject(s);
                // A response whose success flag is false only shows its numeric code in a toast
                // and leaves the views untouched.
                if (json.getBoolean("success")) {
                    // The payload is read back as a string and parsed again, so "data" is expected
                    // to hold a JSON object.
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    tv_checkType.setText(datajson.getString("checkTypeName"));
                    tv_hiddenTitle.setText(datajson.getString("hiddenTitleName"));
                    tv_hiddenDescribe.setText(datajson.getString("hiddenDescribe"));
                    tv_hazardLevel.setText(datajson.getString("hazardLevelName"));
                    tv_hazardType.setText(datajson.getString("hazardTypeName"));
                    tv_responsiblePerson.setText(datajson.getString("responsiblePersonName"));
                    tv_tddoleader.setText(datajson.getString("todoUserName"));
                    tv_foundTime.setText(datajson.getString("discoveryTime"));
                    tv_finderId.setText(datajson.getString("discoveryUserName"));
                    tv_mendUser.setText(datajson.getString("mendUserName"));
                    // This replaces the current time that intiView placed in tv_mendDate.
                    tv_mendDate.setText(datajson.getString("mendDate"));
                    et_checkUnit.setText(datajson.getString("checkUnit"));
                    tv_prePlan.setText(datajson.getString("prePlan"));
                    et_checkName.setText(datajson.getString("checkName"));
                    et_primaryCause.setText(datajson.getString("primaryCause"));
                    et_indirectCause.setText(datajson.getString("indirectCause"));
                    et_primaryDescribe.setText(datajson.getString("primaryDescribe"));
                    et_indirectDescribe.setText(datajson.getString("indirectDescribe"));
                    // Clearing first keeps a repeated load from doubling the grid; a missing
                    // hiddenPicturesAttach leaves it empty.
                    listuploadphoto.clear();
                    if (datajson.getString("hiddenPicturesAttach") != null)
                        listuploadphoto.addAll(JSONObject.parseArray(datajson.getString("hiddenPicturesAttach"), uploadphotoBean.class));
                    adapter.notifyDataSetChanged();
                    // The status picks the badge image, and only statuses 2 and 4 show the save
                    // button; a value outside 1 to 7 changes neither.
                    switch (datajson.getInteger("hiddenStatus")) {
                        case 1:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status1);
                            bt_save.setVisibility(View.GONE);
                            break;
                        case 2:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status2);
                            bt_save.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status3);
                            bt_save.setVisibility(View.GONE);
                            break;
                        case 4:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status4);
                            bt_save.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status5);
                            bt_save.setVisibility(View.GONE);
                            break;
                        case 6:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status6);
                            bt_save.setVisibility(View.GONE);
                            break;
                        case 7:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status7);
                            bt_save.setVisibility(View.GONE);
                            break;
                    }

                    // When checkType is "1" the leader row is hidden; for any other value it is
                    // shown.
                    if (datajson.getString("checkType").equals("1")) {
                        rl_leader.setVisibility(View.GONE);
                    } else {
                        rl_leader.setVisibility(View.VISIBLE);
                    }

                    Log.e("listuploadphoto", listuploadphoto.toString());

                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("Getmhddetail", "errorCode:" + msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }
        });

    }

    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_checkType = findViewById(R.id.tv_checkType);
        tv_finderId = findViewById(R.id.tv_finderId);
        tv_foundTime = findViewById(R.id.tv_foundTime);
        tv_hazardLevel = findViewById(R.id.tv_hazardLevel);
        tv_hazardType = findViewById(R.id.tv_hazardType);
        tv_responsiblePerson = findViewById(R.id.tv_responsiblePerson);
        rl_leader = findViewById(R.id.rl_leader);
        tv_tddoleader = findViewById(R.id.tv_tddoleader);
        tv_hiddenDescribe = findViewById(R.id.tv_hiddenDescribe);
        tv_hiddenTitle = findViewById(R.id.tv_hiddenTitle);
        rl_mendUser = findViewById(R.id.rl_mendUser);
        rl_mendUser.setOnClickListener(this);
        tv_mendUser = findViewById(R.id.tv_mendUser);
        rl_mendDate = findViewById(R.id.rl_mendDate);
        rl_mendDate.setOnClickListener(this);
        tv_mendDate = findViewById(R.id.tv_mendDate);
        // Both the mend date and the complete time start at the current moment, formatted to the
        // second.
        tv_mendDate.setText(format.format(new Date()));
        et_planDescribe = findViewById(R.id.et_planDescribe);
        et_mendAmount = findViewById(R.id.et_mendAmount);
        et_mendAmount.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);//小数
        // Limits the amount to a decimal with at most two digits after the point, checking each
        // edit before it is applied.
        et_mendAmount.setFilters(new InputFilter[]{new InputFilter() {
            int decimalNumber = 2;//两位小数
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //source是当前新增的字符串
                //dest是整体输入框的内容
                //返回null就是不做处理，返回其他值，输入框就会显示你的内容
                String sourceContent = source.toString();
                String lastInputContent = dest.toString();
                // Deletions arrive with an empty source, and returning an empty replacement lets
                // them through.
                if (TextUtils.isEmpty(sourceContent)) {
                    return "";
                }
                // In an empty field, a leading "." or "0" is replaced by "0.", so typing 0 then 5
                // gives "0.5".
                if (sourceContent.equals(".") && lastInputContent.length() == 0) {
                    //在第一位输入.
                    //返回 "0."
                    return "0.";
                }
                if (sourceContent.equals("0") && lastInputContent.length() == 0) {
                    //在第一位输入0
                    //返回 "0."
                    return "0.";
                }
                if (lastInputContent.contains(".")) {
                    int index = lastInputContent.indexOf(".");
                    // dend is where the edit ends, so with "12.34" (point at index 2) a key at the
                    // end gives 5 - 2 = 3, which is at least 3 and is rejected; with "12.3" it
                    // gives 2 and is accepted. Edits before the point give a negative difference
                    // and always pass.
                    if (dend - index >= decimalNumber + 1) {
                        //输入框只存在两位小数
                        //返回""表示不输入
                        return "";
                    }
                }
                // Returning null keeps the typed text as it is.
                return null;
            }
        }});
        et_mendAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mendAmount equal to the current text after every change, including
                // deletions.
                mendAmount = s.toString();
            }
        });
        et_mendRemark = findViewById(R.id.et_mendRemark);
        iv_hiddenStatus = findViewById(R.id.iv_hiddenStatus);
        et_checkUnit = findViewById(R.id.et_checkUnit);
        tv_prePlan = findViewById(R.id.tv_prePlan);
        et_checkName = findViewById(R.id.et_checkName);
        et_primaryCause = findViewById(R.id.et_primaryCause);
        et_indirectCause = findViewById(R.id.et_indirectCause);
        et_primaryDescribe = findViewById(R.id.et_primaryDescribe);
        et_indirectDescribe = findViewById(R.id.et_indirectDescribe);
        gv_item = findViewById(R.id.gv_item);
        adapter = new photoAdapter();
        gv_item.setAdapter(adapter);
        // Opens the full-screen viewer on the server link of the tapped picture, with "Picasso"
        // set to true for a remote image.
        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The launching Intent is changed in place, so the extras it already carries, such
                // as "id", go along to the viewer.
                intent.putExtra("image", listuploadphoto.get(i).getLink());
                intent.putExtra("Picasso", true);
                intent.setClass(mContext, PhotoViewActivity.class);
                startActivity(intent);
            }
        });
        bt_apply = findViewById(R.id.bt_apply);
        bt_apply.setOnClickListener(new OnFastClickListener(mContext) {
            @Override
            protected void onSingleClick() {
                // Opens the apply screen for the same hazard id.
                MzgApplyActivity.startActivity(mContext, id);
            }
        });

        bt_save = findViewById(R.id.bt_save);
        bt_save.setOnClickListener(new OnFastClickListener(mContext) {
            @Override
            protected void onSingleClick() {
                //金额
                if (TextUtils.isEmpty(mendAmount)) {
                    Toast.makeText(mContext, "金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(et_planDescribe.getText().toString())) {
                    Toast.makeText(mContext, "整改方案不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (TextUtils.isEmpty(et_mendAmount.getText().toString())) {
                    Toast.makeText(mContext, "整改金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // With no photos picked, the mend is submitted at once; otherwise the files are
                // uploaded first and addmend runs from the upload callback.
                if (listphotopath.size() == 0) {
                    postAddmend();
                } else {
                    listfile.clear();
                    for (int i = 0; i < listphotopath.size(); i++) {
                        File file = new File(listphotopath.get(i));
                        listfile.add(file);
                    }
                    postUploadPhoto();
                }
            }
        });
        gv_item2 = findViewById(R.id.gv_item2);
        adapter2 = new photoAdapter2();
        gv_item2.setAdapter(adapter2);
        gv_item2.setOnItemClickListener(this);

        tv_completeTime = findViewById(R.id.tv_completeTime);
        tv_completeTime.setText(format.format(new Date()));

    }

    /**
     * Draws each picture in listuploadphoto by loading its link with Glide into a newly inflated
     * gv_item1 cell.
     */
    class photoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listuploadphoto.size();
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
            uploadphotoBean item = listuploadphoto.get(i);
            Log.e("uploadphotoBean", item.getLink());
            View layview = getLayoutInflater().inflate(R.layout.gv_item1, null);
            ImageView iv_item = layview.findViewById(R.id.iv_item);
            Glide.with(mContext).load(item.getLink()).asBitmap().into(iv_item);
            return layview;
        }
    }

    /**
     * Posts all files in listfile as "files" to the multi-file attach endpoint; on success it
     * stores the returned attachments and chains into addmend.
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
                if (json.getBoolean("success")) {

                    // Clearing first means only this upload's attachments are sent with the mend.
                    listuploadphoto2.clear();

                    listuploadphoto2.addAll(JSONObject.parseArray(json.getString("data"), uploadphotoBean.class));
                    addmend();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                    // The dialog is closed here because addmend, whose onFinish would close it,
                    // does not run on this path.
                    disDialog();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("UploadPhoto", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                disDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Position 0 is the add tile and opens the picture selector with request code 21, which
     * onActivityResult matches; any other position shows the local photo at i - 1.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (i == 0) {
            PictureSelector
                    .create(mContext, 21)
                    .selectPicture(false, 500, 500, 1, 1);
        } else {
            // "Picasso" false tells the viewer that "image" is a local file path.
            intent.putExtra("Picasso", false);
            intent.putExtra("image", listphotopath.get(i - 1));
            intent.setClass(mContext, PhotoViewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Always has one more cell than listphotopath: cell 0 is the add tile and cell i shows the
     * photo at i - 1, so two photos give three cells.
     */
    class photoAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            if (listphotopath.size() == 0) {
                return 1;
            }
            return listphotopath.size() + 1;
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
            // Cell 0 keeps the layout's default image and works as the add button.
            if (i != 0) {
                ImageView iv_item = layview.findViewById(R.id.iv_item);
                iv_item.setImageBitmap(BitmapFactory.decodeFile(listphotopath.get(i - 1)));
            }
            return layview;
        }
    }


    /**
     * Decodes imageBase64String into a Bitmap, saves it through ImageUtils under a timestamped
     * .jpeg name and adds the returned path to the picked photos.
     */
    private void configImage() {
        byte[] bmp = Base64.decode(imageBase64String, Base64.DEFAULT);
        //对byte[]进行处理
        Bitmap bitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpeg";
        String path = ImageUtils.createFileWithBitmap(bitmap, fileName, mContext);
        listphotopath.add(path);
        adapter2.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ResultCode.TAKE_PHOTO takes its image from the static ResultCode.base64String rather than
        // from the result Intent.
        if (requestCode == ResultCode.TAKE_PHOTO) {
            if (ResultCode.base64String != null) {
                // The assignment copies the shared string into imageBase64String before
                // configImage reads it.
                if (!TextUtils.isEmpty(imageBase64String = ResultCode.base64String)) {
                    configImage();
                }
            }
        }

        Log.e("onActivityResult", "onActivityResult");

        /**
         * 结果回调
         */
        if (requestCode == 21) {
            if (data != null) {
                PictureBean pictureBean = data.getParcelableExtra("picture_result");
                Log.e("onActivityResult", pictureBean.toString());
                // Cropped and uncropped results both add the returned path and refresh the grid.
                if (pictureBean.isCut()) {
                    Log.e("onActivityResult", pictureBean.getPath());
                    listphotopath.add(pictureBean.getPath());
                    adapter2.notifyDataSetChanged();
                    Log.e("listphotopath", listphotopath.size() + "");
                } else {
                    Log.e("onActivityResult", pictureBean.getPath());
                    listphotopath.add(pictureBean.getPath());
                    adapter2.notifyDataSetChanged();
                    Log.e("listphotopath", listphotopath.size() + "");
                    // The same result Intent is also read for "realName" and "userId", when it
                    // carries them.
                    if (data.hasExtra("userId")) {
                        tv_mendUser.setText(data.getStringExtra("realName"));
                        mendUserid = data.getStringExtra("userId");
                    }
                }

            }
        }
    }

    /**
     * Runs UploadPhoto through the base class's httpDialog; the upload's failure branches and
     * addmend's onFinish call disDialog.
     */
    private void postUploadPhoto() {
        httpDialog(new Runnable() {
            @Override
            public void run() {
                UploadPhoto();
            }
        });
    }

    /**
     * Runs addmend through httpDialog when no photos need uploading.
     */
    private void postAddmend() {
        httpDialog(new Runnable() {
            @Override
            public void run() {
                addmend();
            }
        });
    }

    /**
     * Builds the mend as a JSON body and posts it to /hidden-perils/add-mend. On success it clears
     * the picture selector's cached images and closes the screen.
     */
    private void addmend() {

        JSONObject ob = new JSONObject();

        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/add-mend";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // mendAttach is sent only when an upload returned attachments; with no photos the key is
        // left out.
        if (listuploadphoto2.size() > 0) {
            ArrayList<String> attachment = new ArrayList<>();
            for (int i = 0; i < listuploadphoto2.size(); i++) {
                attachment.add(listuploadphoto2.get(i).getAttachId());
            }
            ob.put("mendAttach", attachment);
        }

        ob.put("reportId", id);
        // completeTime and mendTime are both taken from tv_completeTime.
        ob.put("completeTime", tv_completeTime.getText().toString());
        ob.put("mendTime", tv_completeTime.getText().toString());
        ob.put("mendRemark", et_mendRemark.getText().toString());
        ob.put("planDescribe", et_planDescribe.getText().toString());
        // The input filter and the emptiness check keep this numeric: "0." becomes 0.0 and "12.34"
        // becomes 12.34.
        ob.put("mendAmount", Double.valueOf(mendAmount));
        params.applicationJson(ob);
        Log.e("addmend", ob.toString());
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("addmend", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    FileUtils.deleteAllCacheImage(mContext);
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog after success or failure alike, which also ends the
                // upload-then-submit path.
                disDialog();
            }
        });

    }

    /**
     * Only the back arrow is handled, and it closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }

    }

    /**
     * Opens a date picker titled as the deadline and writes the chosen date into tv_mendDate as
     * yyyy-MM-dd, without the time part.
     */
    private void oncheckTime() {
        PickTimeDialog timeDialog = new PickTimeDialog(mContext, 1);
        timeDialog.setTime(new Date());
        timeDialog.setTitle("整改期限");
        timeDialog.setOnTimeDialogClickListener(new PickTimeDialog.OnPickTimeDialogClickListener() {
            @Override
            public void onButtonClick(int button, Date date) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                tv_mendDate.setText(df.format(date));
            }
        });
        timeDialog.show();
    }
}
