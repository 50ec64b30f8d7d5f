/*
 * Loads one record by id from the detail endpoint, shows it, and offers the actions its status
 * allows. The flow is onCreate, then intiView (finds views and wires listeners), then intData
 * (reads the launch extras and the host), then Getmhddetail, whose success callback fills the
 * views and picks which buttons are visible from hiddenStatus and the other flags. The actions are
 * saving the plan assignment, transferring to another user, two kinds of rollback, and viewing or
 * confirming the delay application. Each request sends the stored Blade-Auth header, and most
 * actions end by finishing the activity. State shared between steps lives in fields such as
 * datajson, mendUserid, listuploadphoto and listsqchek.
 */
package com.gallarix.hxkh.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gallarix.hxkh.Bean.sqchekItemBean;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.OnFastClickListener;
import com.gallarix.hxkh.View.PickTimeDialog;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles most button taps through the shared onClick switch. The save and delay-apply buttons
 * register their own OnFastClickListener instead, so they never reach that switch.
 */
public class MhdDetailsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the activity itself. It is used as the Context for toasts, dialogs, SPUtils lookups,
     * Glide and the Intents started from inside anonymous callbacks, where a bare this would mean
     * the callback object.
     */
    private MhdDetailsActivity mContext;
    private ImageView iv_back;
    private TextView tv_checkType, tv_finderId, tv_foundTime, tv_hazardLevel, tv_hazardType, tv_responsiblePerson, tv_hiddenDescribe, tv_hiddenTitle;
    private ImageView iv_hiddenStatus;
    private View rl_mendUser, rl_mendDate, rl_leader;
    private TextView tv_mendUser, tv_mendDate, tv_planDescribe, et_checkUnit, et_checkName, tv_tddoleader;
    private TextView tv_mendAmount;
    private EditText et_prePlan, et_primaryCause, et_indirectCause, et_primaryDescribe, et_indirectDescribe;
    private Button bt_pass, bt_nopass, bt_save;
    private View lay_zgfa, lay_zgje;
    /**
     * mendUserid starts from the detail response's mendUser and is replaced when the user picker
     * returns (request code 0). The save button requires it to be non-empty, and assignedhd sends
     * it as mendUser.
     */
    private String mendUserid, Mqr, responsiblePerson;
    private Button bt_zgresults, bt_yqresults;
    private Button bt_ht, bt_zbm, bt_delay_apply;
    /**
     * Empty Intent passed to setResult(1, data) by yhdep, yhht, yhqrpass and yhzy. Only the result
     * code 1 carries meaning, because nothing is ever put into this Intent.
     */
    private Intent data = new Intent();
    /**
     * id is the record id from the launch extras. It is sent by the detail, assign, fallback,
     * apply-list and rollback requests and is passed to the delay-apply and results screens. route
     * is compared against "我的隐患" and "我的确认" to gate the delay buttons.
     */
    private String id, route, mHost, mendAmount, todoId;
    /**
     * Launch extra that defaults to 0 and is read nowhere else in this class.
     */
    private int todoObj;
    private GridView gv_item;
    private photoAdapter adapter;
    /**
     * Stays null until the detail request succeeds. The bt_ht handler, yqpassDialog and yhzy read
     * it, and the buttons that lead to them are made visible inside that success branch.
     */
    private JSONObject datajson;
    /**
     * Backing list for photoAdapter. The grid click listener also indexes into it directly by
     * position.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<uploadphotoBean>();
    /**
     * Day-only pattern. It produces the default mend date and the "today" string that oncheckTime
     * compares a picked date against.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Filled by sqcheck and read by yqpassDialog at indices 0, 1 and 2.
     */
    private ArrayList<sqchekItemBean> listsqchek = new ArrayList<>();
    private ProgressDialog progressDialog;
    private View lay_1, lay_2, lay_1_point, lay_2_point;
    private LinearLayout ll_view;
    /**
     * When true, the success callback hides the save, rollback, transfer and delay-details buttons
     * after the status logic has run. The value is also forwarded to MzgResultsActivity.
     */
    private boolean isHySta;
    /**
     * The launching Intent. Getmhddetail also writes the loaded prePlan into it so the results
     * button can forward that value later. The local Intent declared in onClick shadows this
     * field, which is why that method reads it as this.intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: intiView must run before intData, because the detail callback writes
        // into the views and the adapter that intiView creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mhd_details);
        mContext = this;
        intiView();
        intData();
    }

    private void intData() {
        intent = getIntent();
        id = intent.getStringExtra("id");
        todoObj = intent.getIntExtra("todoObj", 0);
        Mqr = intent.getStringExtra("Mqr");
        route = intent.getStringExtra("route");
        todoId = intent.getStringExtra("todoId");
        isHySta = intent.getBooleanExtra("isHySta", false);
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        // Nothing on screen reflects the record until this asynchronous request succeeds.
        Getmhddetail();
    }

    /**
     * Fetches the record with a GET request that carries the auth header and the id. A response
     * whose success flag is true fills the screen. A false flag shows a toast with the numeric
     * code, and a transport failure shows the library's message.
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
                if (json.getBoolean("success")) {
                    // The data member is re-parsed from its string form and kept in datajson,
                    // because later handlers read fields the views do not show, such as tempId,
                    // delayMendTime and id.
                    datajson = JSONObject.parseObject(json.getString("data"));
                    tv_checkType.setText(datajson.getString("checkTypeName"));
                    tv_hiddenTitle.setText(datajson.getString("hiddenTitleName"));
                    tv_hiddenDescribe.setText(datajson.getString("hiddenDescribe"));
                    tv_hazardLevel.setText(datajson.getString("hazardLevelName"));
                    tv_hazardType.setText(datajson.getString("hazardTypeName"));
                    // These four rows are shown only when the hazard type name contains "指令开单".
                    // This is the same condition under which assignedhd makes primary cause and
                    // primary describe mandatory.
                    lay_1.setVisibility(tv_hazardType.getText().toString().contains("指令开单") ? View.VISIBLE : View.GONE);
                    lay_2.setVisibility(tv_hazardType.getText().toString().contains("指令开单") ? View.VISIBLE : View.GONE);
                    lay_1_point.setVisibility(tv_hazardType.getText().toString().contains("指令开单") ? View.VISIBLE : View.GONE);
                    lay_2_point.setVisibility(tv_hazardType.getText().toString().contains("指令开单") ? View.VISIBLE : View.GONE);
                    tv_responsiblePerson.setText(datajson.getString("responsiblePersonName"));
                    responsiblePerson = datajson.getString("responsiblePerson");
                    tv_tddoleader.setText(datajson.getString("todoUserName"));
                    tv_foundTime.setText(datajson.getString("discoveryTime"));
                    tv_finderId.setText(datajson.getString("discoveryUserName"));
                    tv_mendUser.setText(datajson.getString("mendUserName"));
                    mendUserid = datajson.getString("mendUser");
                    tv_planDescribe.setText(datajson.getString("planDescribe"));
                    et_checkUnit.setText(datajson.getString("checkUnit"));
                    et_primaryCause.setText(datajson.getString("primaryCause"));
                    et_indirectCause.setText(datajson.getString("indirectCause"));
                    et_primaryDescribe.setText(datajson.getString("primaryDescribe"));
                    et_indirectDescribe.setText(datajson.getString("indirectDescribe"));
                    et_prePlan.setText(datajson.getString("prePlan"));
                    // Copies the loaded plan into the launching Intent. The results button
                    // forwards this loaded value, not whatever is currently typed in et_prePlan.
                    intent.putExtra("prePlan", datajson.getString("prePlan"));
                    et_checkName.setText(datajson.getString("checkName"));
                    // A missing or empty mendAmount is shown as "0.00". Any other value is shown
                    // exactly as the server sent it.
                    if (TextUtils.isEmpty(datajson.getString("mendAmount"))) {
                        tv_mendAmount.setText("0.00");
                    } else {
                        tv_mendAmount.setText(datajson.getString("mendAmount"));
                    }
                    // This replaces the today's date that intiView set as the default, so the mend
                    // date shown is the server's value once loading succeeds.
                    tv_mendDate.setText(datajson.getString("mendDate"));
                    // The list is cleared before addAll so that a repeated load does not duplicate
                    // photos. A null attachment string leaves the grid empty. notifyDataSetChanged
                    // makes the grid re-query getCount and redraw.
                    listuploadphoto.clear();
                    if (datajson.getString("hiddenPicturesAttach") != null)
                        listuploadphoto.addAll(JSONObject.parseArray(datajson.getString("hiddenPicturesAttach"), uploadphotoBean.class));
                    adapter.notifyDataSetChanged();
                    // postpone is true when the server value is 1, and affirmStatus is true when
                    // it is 2. For example, in status 2 with postpone 1 and route "我的隐患", the
                    // delay-apply button is shown.
                    final boolean postpone = datajson.getInteger("postpone").equals(1);
                    final boolean affirmStatus = datajson.getInteger("affirmStatus").equals(2);
                    // Picks the status icon and the visible buttons. Cases 2 to 7 hide the save
                    // button, while case 1, and any value not listed, leaves it as laid out.
                    switch (datajson.getInteger("hiddenStatus")) {
                        case 1:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status1);
                            bt_ht.setVisibility(View.VISIBLE);
                            // The transfer button bt_zbm appears only when reportStatus is 0 or 3.
                            Integer reportStatus = datajson.getInteger("reportStatus");
                            if (reportStatus == 0 || reportStatus == 3)
                                bt_zbm.setVisibility(View.VISIBLE);
                            // A non-empty Mqr extra unlocks the results button here and in
                            // status 6 (the delay-details button in status 4), and it is passed on
                            // to MzgResultsActivity.
                            if (!TextUtils.isEmpty(Mqr))
                                bt_zgresults.setVisibility(View.VISIBLE);
                            // In status 1, the plan and amount sections are hidden.
                            lay_zgfa.setVisibility(View.GONE);
                            lay_zgje.setVisibility(View.GONE);
                            break;
                        case 2:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status2);
                            bt_save.setVisibility(View.GONE);
                            // In statuses 2 and 3, the delay-details button shows only when
                            // affirmStatus is 2, and the delay-apply button is toggled only on the
                            // "我的隐患" route.
                            bt_yqresults.setVisibility(affirmStatus ? View.VISIBLE : View.GONE);
                            if (route != null && route.equals("我的隐患"))
                                bt_delay_apply.setVisibility(postpone ? View.VISIBLE : View.GONE);
                            break;
                        case 3:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status3);
                            bt_save.setVisibility(View.GONE);
                            bt_yqresults.setVisibility(affirmStatus ? View.VISIBLE : View.GONE);
                            if (route != null && route.equals("我的隐患"))
                                bt_delay_apply.setVisibility(postpone ? View.VISIBLE : View.GONE);
                            break;
                        case 4:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status4);
                            bt_save.setVisibility(View.GONE);
                            // In status 4, the delay-details button is unlocked by a non-empty Mqr
                            // rather than by affirmStatus.
                            if (!TextUtils.isEmpty(Mqr))
                                bt_yqresults.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status5);
                            bt_save.setVisibility(View.GONE);
                            // In status 5, the results button is shown and relabelled "下一页"
                            // whatever Mqr holds. Status 6 does the same only when Mqr is
                            // non-empty.
                            bt_zgresults.setVisibility(View.VISIBLE);
                            bt_zgresults.setText("下一页");
                            break;
                        case 6:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status6);
                            bt_save.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(Mqr)) {
                                bt_zgresults.setVisibility(View.VISIBLE);
                                bt_zgresults.setText("下一页");
                            }
                            break;
                        case 7:
                            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status7);
                            bt_save.setVisibility(View.GONE);
                            // In status 7, the results button is shown and its label is left as
                            // laid out.
                            bt_zgresults.setVisibility(View.VISIBLE);
                            break;
                    }

                    // When the record's tempId equals the stored user_id, the save button is
                    // hidden even in status 1. The bt_ht handler uses the same comparison to
                    // decide whether to act.
                    if (!TextUtils.isEmpty(datajson.getString("tempId")))
                        if (SPUtils.getString(mContext, "user_id", "").equals(datajson.getString("tempId"))) {
                            bt_save.setVisibility(View.GONE);
                        }
                    // A checkType of "1" hides the leader row, and every other value shows it.
                    if (datajson.getString("checkType").equals("1")) {
                        rl_leader.setVisibility(View.GONE);
                    } else {
                        rl_leader.setVisibility(View.VISIBLE);
                    }
                    // This block runs last so that isHySta overrides the visibility the status
                    // switch chose.
                    if (isHySta) {
                        bt_save.setVisibility(View.GONE);
                        bt_ht.setVisibility(View.GONE);
                        bt_zbm.setVisibility(View.GONE);
                        bt_yqresults.setVisibility(View.GONE);
                    }
                    Log.e("listuploadphoto", listuploadphoto.toString());
                } else {
                    // Only the numeric code reaches the user. The full response is in the log line
                    // above.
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

    /**
     * Binds every view and registers the listeners. The mend date is set to today in yyyy-MM-dd
     * form here, so the field has a value before the detail arrives.
     */
    private void intiView() {
        lay_1_point = findViewById(R.id.lay_1_point);
        lay_2_point = findViewById(R.id.lay_2_point);

        lay_1 = findViewById(R.id.lay_1);
        lay_2 = findViewById(R.id.lay_2);
        ll_view = findViewById(R.id.ll_view);
        bt_pass = findViewById(R.id.bt_pass);
        bt_pass.setOnClickListener(this);
        bt_nopass = findViewById(R.id.bt_nopass);
        bt_nopass.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        lay_zgfa = findViewById(R.id.lay_zgfa);
        lay_zgje = findViewById(R.id.lay_zgje);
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
        iv_hiddenStatus = findViewById(R.id.iv_hiddenStatus);
        rl_mendUser = findViewById(R.id.rl_mendUser);
        rl_mendUser.setOnClickListener(this);
        tv_mendUser = findViewById(R.id.tv_mendUser);
        rl_mendDate = findViewById(R.id.rl_mendDate);
        rl_mendDate.setOnClickListener(this);
        tv_mendDate = findViewById(R.id.tv_mendDate);
        tv_mendDate.setText(format.format(new Date()));
        tv_planDescribe = findViewById(R.id.tv_planDescribe);
        et_checkUnit = findViewById(R.id.et_checkUnit);
        et_checkName = findViewById(R.id.et_checkName);
        et_prePlan = findViewById(R.id.et_prePlan);
        et_primaryCause = findViewById(R.id.et_primaryCause);
        et_indirectCause = findViewById(R.id.et_indirectCause);
        et_primaryDescribe = findViewById(R.id.et_primaryDescribe);
        et_indirectDescribe = findViewById(R.id.et_indirectDescribe);
        tv_mendAmount = findViewById(R.id.tv_mendAmount);
        gv_item = findViewById(R.id.gv_item);
        adapter = new photoAdapter();
        gv_item.setAdapter(adapter);
        // Opens the full-screen viewer for the tapped photo. It reads the link straight from
        // listuploadphoto, because the adapter's getItem returns null.
        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("image", listuploadphoto.get(i).getLink());
                intent.putExtra("Picasso", true);
                intent.setClass(mContext, PhotoViewActivity.class);
                startActivity(intent);
            }
        });
        bt_zgresults = findViewById(R.id.bt_zgresults);
        bt_zgresults.setOnClickListener(this);
        bt_yqresults = findViewById(R.id.bt_yqresults);
        bt_yqresults.setOnClickListener(this);
        bt_ht = findViewById(R.id.bt_ht);
        bt_ht.setOnClickListener(this);
        bt_zbm = findViewById(R.id.bt_zbm);
        bt_zbm.setOnClickListener(this);
        bt_save = findViewById(R.id.bt_save);
        // Checks the plan, the mend user and the mend date in that order, stopping at the first
        // empty one with a toast. assignedhd then applies the hazard-type-specific checks.
        bt_save.setOnClickListener(new OnFastClickListener(mContext) {
            @Override
            protected void onSingleClick() {
                if (TextUtils.isEmpty(et_prePlan.getText().toString())) {
                    Toast.makeText(mContext, "预案不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mendUserid)) {
                    Toast.makeText(mContext, "整改负责人未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tv_mendDate.getText().toString())) {
                    Toast.makeText(mContext, "整改期限未选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                assignedhd();
            }
        });
        bt_delay_apply = findViewById(R.id.bt_delay_apply);
        // Opens the delay application screen for this record id.
        bt_delay_apply.setOnClickListener(new OnFastClickListener(mContext) {
            @Override
            protected void onSingleClick() {
                MzgApplyActivity.startActivity(mContext, id);
            }
        });

    }

    /**
     * Submits the rectification assignment as a JSON POST containing the id, mend date, mend user,
     * plan and the four cause fields. The indirect fields may be empty.
     */
    private void assignedhd() {
        // For hazard types containing "指令开单", primary cause and primary describe are required.
        // isEmpty does not trim, so text made only of spaces passes this check.
        if(tv_hazardType.getText().toString().contains("指令开单")){
            if(et_primaryCause.getText().toString().isEmpty()){
                Toast.makeText(mContext, "指令开单项类型，必填：主要原因", Toast.LENGTH_SHORT).show();
                return;
            }
            if(et_primaryDescribe.getText().toString().isEmpty()){
                Toast.makeText(mContext, "指令开单项类型，必填：主要责任人描述", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/assign-user-mend";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        ob.put("id", id);
        ob.put("mendDate", tv_mendDate.getText().toString());
        ob.put("mendUser", mendUserid);
        ob.put("prePlan", et_prePlan.getText().toString());
        ob.put("primaryCause", et_primaryCause.getText().toString());
        ob.put("indirectCause", et_indirectCause.getText().toString());
        ob.put("primaryDescribe", et_primaryDescribe.getText().toString());
        ob.put("indirectDescribe", et_indirectDescribe.getText().toString());
        params.applicationJson(ob);
        Log.e("assignedhd", ob.toString());

        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

                // The dialog is created in onStart and dismissed in onFinish, so those two
                // callbacks bound its lifetime. It is created anew for each submit.
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("正在加载中");
                progressDialog.show();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("assignedhd", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    // On success this clears the picture selector's cached images and finishes
                    // without calling setResult, unlike the other actions here, which return 1.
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
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Asks whether to transfer the record to another department. Confirming opens DeptListActivity
     * with isdepthead set to true under request code 3, and onActivityResult hands the chosen
     * userId to yhzy. The negative button only dismisses the dialog.
     */
    private void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否转交其他部门");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("isdepthead", true);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 显示
        normalDialog.show();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_mendDate:
                oncheckTime();
                break;
            case R.id.rl_mendUser:
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_zgresults:
                intent.putExtra("id", id);
                intent.putExtra("prePlan", this.intent.getStringExtra("prePlan"));
                intent.putExtra("todoStatus", this.intent.getIntExtra("todoStatus", 0));
                intent.putExtra("isHySta", isHySta);
                if (!TextUtils.isEmpty(Mqr)) {
                    intent.putExtra("todoObj", todoObj);
                    intent.putExtra("Mqr", Mqr);
                    intent.putExtra("todoId", todoId);
                }
                intent.setClass(mContext, MzgResultsActivity.class);
                // Request code 1: if MzgResultsActivity returns result code 1, onActivityResult
                // closes this screen as well.
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_yqresults:
                sqcheck();
                break;
            case R.id.bt_ht:
                // Decides between three outcomes. A non-empty tempId that belongs to another user
                // triggers the direct fallback (yhdep). A tempId equal to the current user does
                // nothing. An empty tempId asks for a reason and then calls yhht.
                if (!TextUtils.isEmpty(datajson.getString("tempId"))) {
                    if (!SPUtils.getString(mContext, "user_id", "").equals(datajson.getString("tempId")))
                        yhdep();
                } else {
                    showInputDialog();
                }
                break;
            case R.id.bt_nopass:
                intent.putExtra("isdepthead", false);
                intent.setClass(mContext, DeptListActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.bt_zbm:
                showNormalDialog();
                break;
        }
    }

    /**
     * Collects a rollback reason in a plain EditText. Confirming sends the text as typed,
     * including empty text. There is no negative button, so the user cancels by dismissing the
     * dialog.
     */
    private void showInputDialog() {
        final EditText editText = new EditText(mContext);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext);
        inputDialog.setTitle("是否回退").setView(editText);
        inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yhht(editText.getText().toString());
            }
        }).show();
    }

    /**
     * POSTs only the id to the fallback endpoint. On success it returns result code 1 and closes.
     */
    private void yhdep() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/fallback";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("yhht", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("yhht", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the delay-approval entries for this record. The details dialog opens only after a
     * successful response has replaced listsqchek.
     */
    private void sqcheck() {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/get-apply-list";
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
                Log.e("sqcheck", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    listsqchek.clear();
                    // The list is replaced rather than appended to, so reopening the dialog shows
                    // only the latest entries.
                    listsqchek.addAll(JSONObject.parseArray(json.getString("data"), sqchekItemBean.class));
                    yqpassDialog();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("sqcheck", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * POSTs the id together with the user's rollbackReason to the initiate-fallback endpoint. On
     * success it returns result code 1 and closes.
     */
    private void yhht(String text) {
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/initiate-fallback";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("id", id);
        params.addFormDataPart("rollbackReason", text);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("yhht", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("yhht", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Builds the delay-details dialog. It needs at least three entries in listsqchek and a loaded
     * datajson. Each row shows "auditName:affirmUserName", with the status6 icon when that entry's
     * affirmStatus is 1 and the status7 icon otherwise.
     */
    private void yqpassDialog() {
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(mContext);
        final View dialogView = LayoutInflater.from(mContext)
                .inflate(R.layout.dalog_yqpass, null);
        ImageView iv_Status1 = dialogView.findViewById(R.id.iv_Status1);
        ImageView iv_Status2 = dialogView.findViewById(R.id.iv_Status2);
        ImageView iv_3 = dialogView.findViewById(R.id.iv_3);
        if (listsqchek.get(0).getAffirmStatus() == 1) {
            iv_Status1.setImageResource(R.mipmap.ic_hd_status6);
        } else {
            iv_Status1.setImageResource(R.mipmap.ic_hd_status7);
        }
        if (listsqchek.get(1).getAffirmStatus() == 1) {
            iv_Status2.setImageResource(R.mipmap.ic_hd_status6);
        } else {
            iv_Status2.setImageResource(R.mipmap.ic_hd_status7);
        }
        if (listsqchek.get(2).getAffirmStatus() == 1) {
            iv_3.setImageResource(R.mipmap.ic_hd_status6);
        } else {
            iv_3.setImageResource(R.mipmap.ic_hd_status7);
        }
        TextView tv_todoUserName = dialogView.findViewById(R.id.tv_todoUserName);
        TextView tv_safeboss = dialogView.findViewById(R.id.tv_safeboss);
        TextView tv_3 = dialogView.findViewById(R.id.tv_3);
        TextView tv_delayMendTime = dialogView.findViewById(R.id.tv_delayMendTime);
        TextView tv_delayMendCause = dialogView.findViewById(R.id.tv_delayMendCause);
        tv_todoUserName.setText(listsqchek.get(0).getAuditName() + ":" + listsqchek.get(0).getAffirmUserName());
        tv_safeboss.setText(listsqchek.get(1).getAuditName() + ":" + listsqchek.get(1).getAffirmUserName());
        tv_3.setText(listsqchek.get(2).getAuditName() + ":" + listsqchek.get(2).getAffirmUserName());
        // The delay time and cause come from the detail record, not from the apply-list entries.
        tv_delayMendTime.setText(datajson.getString("delayMendTime"));
        tv_delayMendCause.setText("延期原因：" + datajson.getString("delayMendCause"));
        customizeDialog.setTitle("延期申请详情");
        customizeDialog.setView(dialogView);
        // The confirm button is added only on the "我的确认" route. On other routes the dialog can
        // only be viewed and dismissed.
        if (route != null && route.equals("我的确认"))
            customizeDialog.setPositiveButton("延期确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            yhqrpass();
                        }
                    });
        customizeDialog.show();
    }

    private void yhqrpass() {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/todo-affirm";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        ob.put("todoId", todoId);
        ob.put("signature", "");
        params.applicationJson(ob);
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("yhqrpass", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("yhqrpass", errorCode + "");
                // Every transport failure shows the same already-confirmed message. The error code
                // is only written to the log.
                Toast.makeText(mContext, "当前已确认,请勿重复操作", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public static Date getNowDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        ParsePosition pos = new ParsePosition(8);
        return formatter.parse(dateString, pos);
    }

    /**
     * The picker starts at the current time. The chosen date is reduced to yyyy-MM-dd and compared
     * with today through getDays, and it is accepted only when the difference is above 0. For
     * example, tomorrow gives 1 and is accepted, while today gives 0 and is rejected with a toast.
     */
    private void oncheckTime() {
        PickTimeDialog timeDialog = new PickTimeDialog(mContext, 1);
        timeDialog.setTime(new Date());
        timeDialog.setTitle("整改期限");
        timeDialog.setOnTimeDialogClickListener(new PickTimeDialog.OnPickTimeDialogClickListener() {
            @Override
            public void onButtonClick(int button, Date date) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String DateTime = df.format(date);
                long diff = getDays(DateTime, format.format(new Date()));
                Log.e("diff", "" + diff);
                if (diff > 0)
                    tv_mendDate.setText(DateTime);
                else
                    Toast.makeText(mContext, "整改期限不能小于当前日期", Toast.LENGTH_SHORT).show();
            }
        });
        timeDialog.show();
    }

    /**
     * Returns the whole days from date2 to date1, both parsed as yyyy-MM-dd, and returns 0 when
     * either string is null or empty. The millisecond difference is divided by 86,400,000 and
     * integer division truncates it. For example, dates three days apart give 259,200,000 /
     * 86,400,000 = 3, and swapping them gives -3.
     */
    public static long getDays(String date1, String date2) {
        if (date1 == null || date1.equals(""))
            return 0;
        if (date2 == null || date2.equals(""))
            return 0;
        // 转换为标准时间
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date date = null;
        java.util.Date mydate = null;
        try {
            date = myFormatter.parse(date1);
            mydate = myFormatter.parse(date2);
        } catch (Exception e) {
        }
        long day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
        return day;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1)
                finish();
        } else {
            if (data != null) {
                if (requestCode == 0) {
                    tv_mendUser.setText(data.getStringExtra("realName"));
                    mendUserid = data.getStringExtra("userId");
                }
                if (requestCode == 3) {
                    yhzy(data.getStringExtra("userId"));
                }
            }
        }
    }

    /**
     * The record id is taken from datajson, and userId is the new responsible person. On success
     * it returns result 1 and closes.
     */
    private void yhzy(String userId) {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/report-other-user";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        ob.put("id", datajson.get("id"));
        ob.put("responsiblePerson", userId);
        params.applicationJson(ob);
        Log.e("yhzy", ob.toString());
        // On success, the data passed to setResult is the empty field, because yhzy has no
        // parameter of that name.
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("yhzy", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(1, data);
                    finish();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Log.e("yhht", msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Feeds the photo grid from listuploadphoto. getItem and getItemId return placeholders, so
     * callers must index the list themselves, as the grid click listener does.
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

        /**
         * Inflates gv_item1 for the cell and has Glide load the photo link into it as a bitmap.
         * The link is also logged on each call.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            uploadphotoBean item = listuploadphoto.get(i);
            Log.e("uploadphotoBean", item.getLink());
            View layview = getLayoutInflater().inflate(R.layout.gv_item1, null);
            ImageView iv_item = layview.findViewById((R.id.iv_item));
            Glide.with(mContext).load(item.getLink()).asBitmap().into(iv_item);
            return layview;
        }
    }
}
