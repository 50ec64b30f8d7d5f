/*
 * Shows one hidden-peril record fetched by its id, lets the user re-pick its level, type, title,
 * responsible person and to-do user, and then saves it or deletes it. onCreate binds the views,
 * then reads the id from the launching intent and requests the detail, whose success callback
 * fills the text fields, the photo grid and the status icon. Submitting first validates the picked
 * keys, then posts the whole record as JSON to the update endpoint, and only after that succeeds
 * posts the id to the send endpoint. Dictionary lookups and person pickers write into the shared
 * key fields that the update body is built from, and a finished send or delete returns result code
 * 1 to the caller.
 */
package com.gallarix.hxkh.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.appcompat.app.AlertDialog;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.wildma.pictureselector.FileUtils;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.dictBean;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class MsbDetailsActivity extends BaseActivity implements View.OnClickListener {
    private MsbDetailsActivity mContext;
    private ImageView iv_back;
    private TextView tv_hazardLevel;
    private TextView tv_hazardType;
    private TextView tv_responsiblePerson;
    private TextView tv_finderId;
    private TextView tv_foundTime;
    private EditText et_hiddenDescribe;
    private EditText et_checkUnit;
    private EditText et_checkName;
    private TextView tv_hiddenTitle;
    private TextView tv_checkType;
    private TextView tv_tddoleader;
    private ImageView iv_hiddenStatus;
    private GridView gv_item;
    private Intent intent;

    private Button bt_del;
    private Button bt_fq;
    /**
     * Record id taken from the launching intent's "id" extra; the detail, update, send and remove
     * requests all use it.
     */
    private String id;
    private String mHost;
    /**
     * Dictionary keys and user ids behind the labels on screen: the detail response seeds them,
     * and the pickers overwrite them. Updatehd sends these keys, not the visible names.
     */
    private String hazard_level,hazard_type,userId,hazard_title,todoUserId,checkType;
    private View rl_hazardType;
    private View rl_hazardLevel;
    private View rl_responsiblePerson;
    private photoAdapter adapter;
    /**
     * Attachments shown in the grid; it is refilled from each detail response, and its ids become
     * the hiddenPictures list on update.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<>();
    private View ll_hiddenTitle;
    /**
     * Empty intent passed to setResult when a send or delete succeeds, so the caller gets result
     * code 1 with no extras.
     */
    private Intent data = new Intent();
    /**
     * Labels for the picker dialog, built in the same order as listdict, so a dialog index also
     * indexes listdict.
     */
    private String[] datalist;
    private ArrayList<dictBean> listdict = new ArrayList<>();
    private View rl_leader;

    /**
     * Views must be bound before the detail request starts, because its callback writes into them
     * and into the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msb_details);

        mContext = this;

        intiView();
        intData();
    }

    /**
     * Keeps the launching intent in the field, and the grid click handler later reuses that same
     * intent object to open the photo viewer.
     */
    private void intData() {
        intent = getIntent();
        id = intent.getStringExtra("id");
        // Base URL read from stored preferences, with a built-in fallback when none is saved;
        // every endpoint in this screen is appended to it.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        Getmhddetail();
    }

    /**
     * Loads the record with a GET carrying the stored "Blade-Auth" header and the id as a form
     * part. The callback copies each display name into the views and each key into the fields that
     * Updatehd and the pickers rely on.
     */
    private void Getmhddetail() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/detail";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id",id);

        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                    Log.e("Getmhddetail",result);
                   // The response's "data" is itself re-parsed as a JSON object before any field
                   // is read from it.
                   JSONObject json = JSONObject.parseObject(result);
                    if (json.getBoolean("success")){
                        JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                        tv_hiddenTitle.setText(datajson.getString("hiddenTitleName"));
                        // The label shows hiddenTitleName, but the key kept for saving is
                        // hiddenTitle; hazard type and level are split the same way.
                        hazard_title = datajson.getString("hiddenTitle");
                        hazard_type = datajson.getString("hazardType");
                        hazard_level = datajson.getString("hazardLevel");
                        et_hiddenDescribe.setText(datajson.getString("hiddenDescribe"));
                        tv_hazardLevel.setText(datajson.getString("hazardLevelName"));
                        tv_hazardType.setText(datajson.getString("hazardTypeName"));
                        tv_responsiblePerson.setText(datajson.getString("responsiblePersonName"));
                        tv_tddoleader.setText(datajson.getString("todoUserName"));
                        tv_foundTime.setText(datajson.getString("discoveryTime"));
                        tv_finderId.setText(datajson.getString("discoveryUserName"));
                        tv_checkType.setText(datajson.getString("checkTypeName"));
                        et_checkUnit.setText(datajson.getString("checkUnit"));
                        et_checkName.setText(datajson.getString("checkName"));
                        checkType = datajson.getString("checkType");
                        userId = datajson.getString("responsiblePerson");
                        todoUserId = datajson.getString("todoUser");
                        // Clearing first stops a repeated load from appending duplicates, and a
                        // null attachment string leaves the grid empty.
                        listuploadphoto.clear();
                        if (datajson.getString("hiddenPicturesAttach") != null)
                            listuploadphoto.addAll(JSONObject.parseArray(datajson.getString("hiddenPicturesAttach"), uploadphotoBean.class));
                        adapter.notifyDataSetChanged();
                        // 状态 0 以外都不能再删除或发起
                        switch (datajson.getInteger("hiddenStatus")){
                            // Status 0 sets only the icon and leaves both buttons visible.
                            // Statuses 1 to 7 each set their own icon and hide both buttons.
                            case 0:

                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status0);
                                break;
                            case 1:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status1);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            case 2:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status2);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            case 3:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status3);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            case 4:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status4);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            case 5:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status5);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            case 6:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status6);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            case 7:
                                iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status7);
                                bt_del.setVisibility(View.GONE);
                                bt_fq.setVisibility(View.GONE);
                                break;
                            // Any other status sets no icon and leaves the buttons as they were.
                            default:
                                break;
                        }


                        if (checkType.equals("1"))
                            rl_leader.setVisibility(View.GONE);
                        else
                            rl_leader.setVisibility(View.VISIBLE);

                        Log.e("listuploadphoto",listuploadphoto.toString());
                    }else {
                        // When success is false, the toast shows only the numeric code from the
                        // response.
                        Toast.makeText(mContext,""+json.getInteger("code"),Toast.LENGTH_SHORT).show();
                    }




            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("Getmhddetail","errorCode:" + msg);
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Binds each view and routes clicks on the back icon, the selectable rows and both buttons to
     * onClick. It also attaches the photo adapter, which reads listuploadphoto directly.
     */
    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_checkType = findViewById(R.id.tv_checkType);
        ll_hiddenTitle = findViewById(R.id.ll_hiddenTitle);
        ll_hiddenTitle.setOnClickListener(this);
        rl_hazardLevel = findViewById(R.id.rl_hazardLevel);
        rl_hazardLevel.setOnClickListener(this);
        rl_hazardType = findViewById(R.id.rl_hazardType);
        rl_hazardType.setOnClickListener(this);
        rl_responsiblePerson = findViewById(R.id.rl_responsiblePerson);
        rl_responsiblePerson.setOnClickListener(this);
        tv_finderId= findViewById(R.id.tv_finderId);
        tv_foundTime = findViewById(R.id.tv_foundTime);
        tv_hazardLevel = findViewById(R.id.tv_hazardLevel);
        tv_hazardType = findViewById(R.id.tv_hazardType);
        tv_responsiblePerson = findViewById(R.id.tv_responsiblePerson);
        rl_leader = findViewById(R.id.rl_leader);
        tv_tddoleader = findViewById(R.id.tv_tddoleader);
        rl_leader.setOnClickListener(this);
        et_checkUnit = findViewById(R.id.et_checkUnit);

        et_hiddenDescribe = findViewById(R.id.et_hiddenDescribe);
        tv_hiddenTitle = findViewById(R.id.tv_hiddenTitle);
        iv_hiddenStatus = findViewById(R.id.iv_hiddenStatus);
        et_checkName = findViewById(R.id.et_checkname);
        gv_item = findViewById(R.id.gv_item);
        adapter = new photoAdapter();
        gv_item.setAdapter(adapter);
        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The image link at the tapped position is added to the activity's own launch
                    // intent, which is then re-targeted to PhotoViewActivity and started.
                    intent.putExtra("image", listuploadphoto.get(position).getLink());
                    intent.putExtra("Picasso", true);
                    intent.setClass(mContext,PhotoViewActivity.class);
                    startActivity(intent);
            }
        });

        bt_del = findViewById(R.id.bt_del);
        bt_del.setOnClickListener(this);
        bt_fq = findViewById(R.id.bt_fq);
        bt_fq.setOnClickListener(this);

    }

    /**
     * Request codes 0 and 3 match the two person pickers that onClick starts with
     * DeptListActivity. Each writes the chosen realName into its label and the userId into the
     * field that gets saved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no intent changes nothing.
        if (data == null) {
            return;
        }
        //选择整改部门负责人
        if (requestCode == 0) {
            tv_responsiblePerson.setText(data.getStringExtra("realName"));
            userId = data.getStringExtra("userId");
        }
        //选择待办人
        if (requestCode == 3) {
            tv_tddoleader.setText(data.getStringExtra("realName"));
            todoUserId = data.getStringExtra("userId");
        }

    }

    @Override
    public void onClick(View view) {
        // A fresh intent per click, separate from the intent field that holds the launching
        // intent.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_hazardLevel:
                // The three dictionary rows share one lookup, and only the code passed here
                // decides which field the dialog later sets.
                GetdictList("hazard_level");
                break;
            case R.id.rl_hazardType:
                GetdictList("hazard_type");
                break;
            case R.id.ll_hiddenTitle:
                GetdictList("hazard_title");
                break;
            case R.id.rl_responsiblePerson:
                // isdepthead true picks the rectification department head with request code 0; the
                // to-do row below passes false and code 3.
                intent.putExtra("isdepthead", true);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.rl_leader:
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.bt_del:
                // Delete posts straight away, with no confirmation step.
                delsb();

                break;
            case R.id.bt_fq://提交

                // The checks run in this order and stop at the first gap, showing one toast. Check
                // unit, check name and to-do user are not checked here.
                if (TextUtils.isEmpty(hazard_level)) {
                    Toast.makeText(mContext, "隐患等级未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(hazard_type)) {
                    Toast.makeText(mContext, "隐患类型未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    Toast.makeText(mContext, "整改部门负责人未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(hazard_title)) {
                    Toast.makeText(mContext, "隐患标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(et_hiddenDescribe.getText().toString())) {
                    Toast.makeText(mContext, "隐患描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saving edits, then sending, is chained through Updatehd's success callback.
                Updatehd();

                break;

            default:
                break;
        }
    }

    /**
     * Builds a JSON body from the current keys and field texts and posts it with the auth header.
     * Only a success response goes on to clear the picture cache and call fqsb, so a failed update
     * never sends the record.
     */
    private void Updatehd() {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/update";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // hiddenPictures is added only when there are attachments. For example, two photos with
        // ids a and b give ["a","b"], and zero photos leave the key out entirely.
        if (listuploadphoto.size()>0){
            ArrayList<String> attachment = new ArrayList<>();
            for (int i=0;i<listuploadphoto.size();i++){
                attachment.add(listuploadphoto.get(i).getId());
            }
            ob.put("hiddenPictures", attachment);
        }
        // The discovery time is sent back exactly as the label shows it, since this screen has no
        // picker for it.
        ob.put("discoveryTime",tv_foundTime.getText().toString());
        ob.put("hazardLevel",hazard_level);
        ob.put("hazardType",hazard_type);
        ob.put("hiddenDescribe",et_hiddenDescribe.getText().toString());
        ob.put("hiddenTitle",hazard_title);
        ob.put("responsiblePerson",userId);
        ob.put("todoUser",todoUserId);
        ob.put("checkType",checkType);
        ob.put("checkUnit",et_checkUnit.getText().toString());
        ob.put("id",id);
        ob.put("checkName",et_checkName.getText().toString());
        // The body goes out as application/json, unlike the other requests here, which use form
        // parts.
        params.applicationJson(ob);
        Log.e("Addhd",ob.toString());

        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("Addhd",result);
                JSONObject json = JSONObject.parseObject(result);
                if (json.getBoolean("success")){
                    Toast.makeText(mContext,"提交成功",Toast.LENGTH_SHORT).show();
                    // Cached picture files are deleted once the update is accepted, before the
                    // send request starts.
                    FileUtils.deleteAllCacheImage(mContext);
                    fqsb();


                }else {
                    Toast.makeText(mContext,""+json.getInteger("code"),Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave",msg);
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Posts the id to the send endpoint. On success it returns result code 1 with the empty data
     * intent and closes the screen, and on failure the screen stays open.
     */
    private void fqsb() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/send";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id",id);

        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("delsb",result);
                JSONObject json = JSONObject.parseObject(result);
                if (json.getBoolean("success")){
                    Toast.makeText(mContext,"提交成功",Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                }else {
                    Toast.makeText(mContext,""+json.getInteger("code"),Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave",msg);
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Fetches the dictionary entries for a code, rebuilds listdict and datalist, and then opens
     * the picker. The code is final so the callback can pass it on to listDialog.
     */
    private void GetdictList(final String code) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/blade-system/dict-biz/dictionary";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("code",code);

        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);

                    JSONObject json = JSONObject.parseObject(result);

                    // When success is false, or the request fails, no dialog and no message
                    // appear.
                    if (json.getBoolean("success")){
                        listdict.clear();
                        listdict.addAll(JSONObject.parseArray(json.getString("data"),dictBean.class));
                        // The array is sized to the new list, so an empty dictionary opens a
                        // dialog with no items.
                        datalist = new String[listdict.size()];
                        for (int i=0;i<listdict.size();i++){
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

    /**
     * Shows datalist as a single-choice list. The tapped index reads the key and label from
     * listdict, which GetdictList filled in the same order.
     */
    private void listDialog(final String code) {
        //请选择
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext);
        builder.setTitle("请选择");

        builder.setItems(datalist, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The code from the row click picks which key field and label to set. For example,
                // "hazard_type" at index 2 sets hazard_type to entry 2's dictKey and shows its
                // dictValue.
                switch (code){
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
                        tv_hiddenTitle.setText(listdict.get(index).getDictValue());
                        break;
                    default:
                        break;
                }

            }
        });

        builder.create().show();
    }
    /**
     * Posts the id under the "ids" form name to the remove endpoint. On success it returns result
     * code 1 and finishes, just as fqsb does.
     */
    private void delsb() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost+"/hidden-perils/remove";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("ids",id);

        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("delsb",result);
                JSONObject json = JSONObject.parseObject(result);
                if (json.getBoolean("success")){
                    Toast.makeText(mContext,"提交成功",Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                }else {
                    Toast.makeText(mContext,""+json.getInteger("code"),Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("safeproblemSave",msg);
                Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * Grid adapter over listuploadphoto; notifyDataSetChanged must be called after the list
     * changes, as the detail callback does.
     */
    class photoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listuploadphoto.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values, so nothing should look items up through
            // them; the click handler reads listuploadphoto directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            uploadphotoBean item = listuploadphoto.get(position);
            Log.e("uploadphotoBean",item.getLink());
            // A new cell is inflated on every call, and convertView is not reused.
            View layview = getLayoutInflater().inflate(R.layout.gv_item1, null);
            ImageView iv_item = layview.findViewById(R.id.iv_item);

            // Glide decodes the link as a bitmap into the cell's image view, with no placeholder
            // set.
            Glide.with(mContext).load(item.getLink()).asBitmap().into(iv_item);
            return layview;
        }
    }


}
