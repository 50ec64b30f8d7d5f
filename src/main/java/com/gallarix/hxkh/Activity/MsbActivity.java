/*
 * Shows hazard reports in two tabs: an online list paged from the server's my-send-page endpoint
 * with a title search, and an offline list read from a JSON array file on external storage. The
 * refresh layout drives GetMhdList, which fills listmhd for MyAdapter. Opening the offline tab
 * parses the file into listmlhd for MyAdapter2. Tapping an offline row offers to sync it: any
 * pictures go first through UploadPhoto, and Addhd then posts the entry with the attachment ids
 * the upload returned. The photo lists are state shared by those calls and are refilled on every
 * sync.
 */
package com.gallarix.hxkh.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gallarix.hxkh.BaseActivity;
import com.gallarix.hxkh.Bean.mhditemBean;
import com.gallarix.hxkh.Bean.mlhditemBean;
import com.gallarix.hxkh.Bean.uploadphotoBean;
import com.gallarix.hxkh.MyHttpCycleContext;
import com.gallarix.hxkh.R;
import com.gallarix.hxkh.Utils.NetWorkUtils;
import com.gallarix.hxkh.Utils.SPUtils;
import com.gallarix.hxkh.View.refreshlayout.BGANormalRefreshViewHolder;
import com.gallarix.hxkh.View.refreshlayout.BGARefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 描述：隐患上报类.
 */
public class MsbActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
    private MsbActivity mContext;
    /**
     * Holds the activity's own launching intent, which onItemClick reuses to open the detail
     * screen, so any extras it arrived with travel along.
     */
    private Intent intent;
    /**
     * Base address that every request URL is built on; it is set in intData before onResume starts
     * the first refresh.
     */
    private String mHost;
    private ImageView iv_back;
    /**
     * One-based page number sent as "current"; a refresh resets it to 1 and each load-more raises
     * it by one.
     */
    private int PageIndex = 1;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_item1;
    private ListView lv_item2;
    private MyAdapter adapter;
    /**
     * Server rows shown by MyAdapter; a refresh replaces them and a load-more appends a page.
     */
    private ArrayList<mhditemBean> listmhd = new ArrayList<mhditemBean>();
    /**
     * Offline rows shown by MyAdapter2, parsed from the local file in the same order the file
     * stores them; Addhd relies on that order.
     */
    private ArrayList<mlhditemBean> listmlhd = new ArrayList<mlhditemBean>();
    private SearchView sv_item;
    private View lay_online;
    private View lay_offline;
    private TextView tv_online;
    private TextView tv_offline;
    private MyAdapter2 adapter2;
    private Button bt_clear;
    /**
     * Network state is read once in intData and not checked again, so later changes in
     * connectivity do not unlock or lock syncing.
     */
    private boolean isNet;
    /**
     * Files built from listphotopath for the multipart upload.
     */
    private List<File> listfile = new ArrayList<>();
    private ArrayList<String> listphotopath = new ArrayList<String>();
    /**
     * Attachment records returned by the upload; Addhd turns their attach ids into the entry's
     * hiddenPictures.
     */
    private List<uploadphotoBean> listuploadphoto = new ArrayList<>();
    /**
     * Search text sent as hiddenTitle; it stays null until the user submits or clears a query.
     */
    private String hiddenTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msb);
        mContext = this;
        // Views are bound before intData runs, and onResume follows onCreate, so mHost is already
        // set when the first request goes out.
        intiView();
        intData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1 of the online list through the refresh
        // delegate, which calls GetMhdList.
        mRefreshLayout.beginRefreshing();
    }

    /**
     * 初始化数据.
     */
    private void intData() {
        intent = getIntent();
        // SPUtils supplies the saved host; the given address is used only when no value has been
        // saved yet.
        mHost = SPUtils.getString(mContext, "mHost", "http://203.0.113.10:8098");
        isNet = NetWorkUtils.isNetworkConnected(mContext);
    }

    /**
     * 初始化UI.
     */
    private void intiView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.listview_refresh);
        mRefreshLayout.setDelegate(mContext);
        mRefreshLayout.setIsShowLoadingMoreView(true);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setSpringDistanceScale(0.2f);
        refreshViewHolder.setLoadingMoreText("正在加载更多");
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        lv_item1 = findViewById(R.id.lv_item1);
        adapter = new MyAdapter();
        lv_item1.setAdapter(adapter);
        lv_item1.setOnItemClickListener(this);

        sv_item = findViewById(R.id.sv_item);
        // Submitting a query stores it and reloads from page 1. Typing alone does not search; only
        // clearing the box to empty text resets the filter and reloads.
        sv_item.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                hiddenTitle = s;
                PageIndex = 1;
                mRefreshLayout.beginRefreshing();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.length() == 0) {
                    hiddenTitle = "";
                    PageIndex = 1;
                    mRefreshLayout.beginRefreshing();
                }
                return false;
            }
        });

        lay_online = findViewById(R.id.lay_online);
        lay_offline = findViewById(R.id.lay_offline);
        tv_online = findViewById(R.id.tv_online);
        tv_online.setOnClickListener(this);
        tv_offline = findViewById(R.id.tv_offline);
        tv_offline.setOnClickListener(this);

        lv_item2 = findViewById(R.id.lv_item2);
        adapter2 = new MyAdapter2();
        lv_item2.setAdapter(adapter2);

        // Offline rows get their own listener because the activity's onItemClick indexes listmhd,
        // the online list.
        lv_item2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mlhditemBean item = listmlhd.get(position);
                // isNet reflects the state when the screen was created, so a device that was
                // offline at start cannot sync until the activity is recreated.
                if (isNet) {
                    showNormalDialog(item);
                } else {
                    Toast.makeText(mContext, "离线状态无法操作", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bt_clear = findViewById(R.id.bt_clear);
        bt_clear.setOnClickListener(this);
    }

    /**
     * Asks for confirmation before syncing one offline entry. On confirm, an entry without
     * pictures is posted straight away. Otherwise its local picture paths become files for
     * UploadPhoto, and only a successful upload reaches Addhd.
     */
    private void showNormalDialog(mlhditemBean item) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否同步服务器");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listphotopath.clear();
                        listphotopath.addAll(item.getHiddenPictures());
                        // An earlier entry's attachment ids must not go with this one.
                        listuploadphoto.clear();
                        // With no pictures, listuploadphoto is still empty from the clear above,
                        // so Addhd leaves hiddenPictures out of the request.
                        if (listphotopath.size() == 0) {
                            Addhd(item);
                        } else {
                            listfile.clear();
                            // Each stored path becomes a File as it stands; the path is not
                            // checked for existence here.
                            for (int i = 0; i < listphotopath.size(); i++) {
                                File file = new File(listphotopath.get(i));
                                listfile.add(file);
                            }
                            UploadPhoto(item);
                        }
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

    /**
     * Sends all files in listfile as one multipart POST under the part name "files", with the
     * saved Blade-Auth token as a header. Only a reply whose "success" is true moves on to Addhd.
     * Any other reply, or a transport failure, shows a toast and leaves the entry and its pictures
     * in place.
     */
    private void UploadPhoto(mlhditemBean item) {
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
                // The server's "data" array is parsed into attachment beans, one per uploaded
                // file, and replaces anything left from an earlier sync.
                if (json.getBoolean("success")) {
                    listuploadphoto.clear();
                    listuploadphoto.addAll(JSONObject.parseArray(json.getString("data"), uploadphotoBean.class));
                    Addhd(item);
                } else {
                    // Shows the server's numeric code; the entry stays offline so the user can try
                    // again.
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
     * Posts one entry as JSON. On success this entry and its pictures leave the local store and the
     * screen closes. On failure, or on a reply without success, nothing local is deleted.
     */
    private void Addhd(mlhditemBean item) {
        JSONObject ob = new JSONObject();
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/add";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        // Attachment ids are sent in the order the upload returned them; with no upload the key is
        // omitted, not sent as an empty array.
        if (listuploadphoto.size() > 0) {
            ArrayList<String> attachment = new ArrayList<String>();
            for (int i = 0; i < listuploadphoto.size(); i++) {
                attachment.add(listuploadphoto.get(i).getAttachId());
            }
            ob.put("hiddenPictures", attachment);
        }
        ob.put("discoveryTime", item.getDiscoveryTime());
        ob.put("hazardLevel", item.getHazardLevel());
        ob.put("hazardType", item.getHazardType());
        ob.put("hiddenDescribe", item.getHiddenDescribe());
        ob.put("hiddenTitle", item.getHiddenTitle());
        ob.put("responsiblePerson", item.getResponsiblePerson());
        ob.put("checkType", item.getCheckType());
        ob.put("checkUnit", item.getCheckUnit());
        ob.put("checkName", item.getCheckName());
        // The entry goes as a JSON body, not as form fields, unlike the paging request.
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
                if (json.getBoolean("success")) {
                    Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                    String dailyhdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sbyh/dailyhd.txt";
                    // Only this entry leaves the offline file: the others are written back as the
                    // same JSON array, and the file goes when none is left.
                    File saveFile = new File(dailyhdpath);
                    JSONArray rest = JSONObject.parseArray(getofflinehd());
                    // The index comes from listmlhd because that list was parsed from this same
                    // file in the same order. Example: tapping the second of three rows removes
                    // index 1 from the array, and two entries are written back.
                    rest.remove(listmlhd.indexOf(item));
                    try {
                        if (rest.isEmpty()) {
                            saveFile.delete();
                        } else {
                            FileOutputStream outStream = new FileOutputStream(saveFile);
                            outStream.write(rest.toJSONString().getBytes());
                            outStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Picture files are deleted only after the server has accepted the entry, so a
                    // failed sync keeps them for a retry.
                    for (int i = 0; i < item.getHiddenPictures().size(); i++) {
                        String picpath = item.getHiddenPictures().get(i);
                        File picFile = new File(picpath);
                        picFile.delete();
                    }
                    // The in-memory row is removed too, so the list matches the rewritten file
                    // until the screen closes.
                    listmlhd.remove(item);
                    adapter2.notifyDataSetChanged();
                    // The screen closes right after this entry is taken off the offline list.
                    finish();
                } else {
                    // A reply that parses but has success false shows only the code; nothing local
                    // changes.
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
            }
        });
    }

    /**
     * Confirm dialog that wipes the whole offline store. It deletes the JSON file and empties the
     * list. Picture files named in the entries stay on disk, unlike the single-entry path in
     * Addhd, which deletes them.
     */
    private void showNormalDialog2() {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(mContext);
        normalDialog.setTitle("是否清除本地数据");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String dailyhdpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sbyh/dailyhd.txt";
                        File saveFile = new File(dailyhdpath);
                        saveFile.delete();
                        listmlhd.clear();
                        adapter2.notifyDataSetChanged();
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
    public void onClick(View view) {
        // Dispatches clicks from the back arrow, the two tab labels and the clear button by view
        // id.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_online:
                // The tabs switch by toggling the visibility of the two layouts and swapping the
                // label colours.
                lay_online.setVisibility(View.VISIBLE);
                lay_offline.setVisibility(View.GONE);
                tv_online.setTextColor(getResources().getColor(R.color.text_main));
                tv_offline.setTextColor(getResources().getColor(R.color.text_normal));
                break;
            case R.id.tv_offline:
                lay_online.setVisibility(View.GONE);
                lay_offline.setVisibility(View.VISIBLE);
                tv_online.setTextColor(getResources().getColor(R.color.text_normal));
                tv_offline.setTextColor(getResources().getColor(R.color.text_main));
                // The offline list is reparsed from the file each time its tab is opened, so
                // changes made elsewhere show up.
                String offlinehd = getofflinehd();
                // When the file is missing or empty, listmlhd keeps whatever it already held
                // instead of being cleared.
                if (!TextUtils.isEmpty(offlinehd)) {
                    Log.e("getofflinehd", "" + offlinehd);
                    listmlhd.clear();
                    listmlhd.addAll(JSONObject.parseArray(offlinehd, mlhditemBean.class));
                    adapter2.notifyDataSetChanged();
                }
                break;
            case R.id.bt_clear:
                showNormalDialog2();
                break;
        }
    }

    /**
     * Reads the whole offline file into memory and returns its text. A buffer sized to the file
     * length receives it in one read call and is decoded as UTF-8. Any exception, such as a
     * missing file, shows a toast and returns null, which callers must allow for.
     */
    private String getofflinehd() {
        String result = null;
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sbyh/dailyhd.txt");
            int length = (int) f.length();
            byte[] buff = new byte[length];
            FileInputStream fin = new FileInputStream(f);
            fin.read(buff);
            fin.close();
            result = new String(buff, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "没有找到指定文件", Toast.LENGTH_SHORT).show();
        }
        return result;
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A pull-down always starts again from page 1 with the current search text.
        PageIndex = 1;
        GetMhdList(hiddenTitle, false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The page is raised before the request. GetMhdList lowers it again on a transport
        // failure. Example: after page 3, a failed load-more goes to 4 and back to 3, so the next
        // attempt asks for page 4 again.
        PageIndex++;
        GetMhdList(hiddenTitle, true);
        return true;
    }

    /**
        @hiddenTitle 隐患标题（搜索框）.
     **/
    private void GetMhdList(String hiddenTitle, boolean ismore) {
        // Fetches one page of 20 records with the token header and the search title as query
        // fields. Refreshes replace listmhd and load-mores append to it.
        RequestParams params = new RequestParams(new MyHttpCycleContext());
        String url = mHost + "/hidden-perils/my-send-page";
        params.addHeader("Blade-Auth", SPUtils.getString(mContext, "Blade-Auth", ""));
        params.addFormDataPart("current", PageIndex);
        params.addFormDataPart("size", "20");
        params.addFormDataPart("hiddenTitle", hiddenTitle);
        Log.e("GetMhdList", url);
        HttpRequest.get(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                Log.e("GetMhdList", s);
                JSONObject json = JSONObject.parseObject(s);
                if (json.getBoolean("success")) {
                    JSONObject datajson = JSONObject.parseObject(json.getString("data"));
                    // A refresh clears the old rows only once a good reply arrives, so a failed
                    // refresh leaves the previous list on screen.
                    if (!ismore) {
                        listmhd.clear();
                    }
                    // Rows come from data.records; the other paging fields in data are not read.
                    listmhd.addAll(JSONObject.parseArray(datajson.getString("records"), mhditemBean.class));
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "" + json.getInteger("code"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                // Only a load-more rolls the page back; a refresh has already set it to 1.
                if (ismore) {
                    PageIndex--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are closed whichever one started the request, and for every
                // outcome, since onFinish follows success and failure alike.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows are looked up by position in listmhd, because MyAdapter's getItem gives null.
        mhditemBean item = listmhd.get(i);
        // The server id is the only value passed to MsbDetailsActivity; that screen loads the rest
        // itself.
        intent.putExtra("id", item.getId());
        intent.setClass(mContext, MsbDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Renders offline entries with the same row layout as the online list.
     */
    class MyAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return listmlhd.size();
        }

        @Override
        public Object getItem(int i) {
            // Both adapters return null and 0 here; click handlers index the backing lists
            // directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            mlhditemBean item = listmlhd.get(i);
            // A new row is inflated on every call and the recycled view argument is not used.
            View viewlay = getLayoutInflater().inflate(R.layout.lv_mhditem, null);
            TextView tv_hiddenTitle = viewlay.findViewById(R.id.tv_hiddenTitle);
            tv_hiddenTitle.setText(item.getHiddenTitleName());
            TextView tv_hazardTypeName = viewlay.findViewById(R.id.tv_hazardTypeName);
            tv_hazardTypeName.setText(item.getHazardTypeName());
            TextView tv_hazardLevelName = viewlay.findViewById(R.id.tv_hazardLevelName);
            tv_hazardLevelName.setText(item.getHazardLevelName());
            TextView tv_discoveryTime = viewlay.findViewById(R.id.tv_discoveryTime);
            tv_discoveryTime.setText(item.getDiscoveryTime());
            TextView tv_checkTypeName = viewlay.findViewById(R.id.tv_checkTypeName);
            tv_checkTypeName.setText(item.getCheckTypeName());
            TextView tv_hiddenDescribe = viewlay.findViewById(R.id.tv_hiddenDescribe);
            tv_hiddenDescribe.setText(item.getHiddenDescribe());
            TextView tv_rollbackReason = viewlay.findViewById(R.id.tv_rollbackReason);
            // Offline entries have no rollback reason, so that line is always hidden.
            tv_rollbackReason.setVisibility(View.GONE);
            // Throws NullPointerException when an offline entry has no hazard level, so every
            // stored entry must carry one for its row to draw.
            Objects.requireNonNull(item.getHazardLevel());
            ImageView iv_hiddenStatus = viewlay.findViewById(R.id.iv_hiddenStatus);
            // All offline rows show the same status icon, whatever fields the entry holds.
            iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status8);
            return viewlay;
        }
    }


    /**
     * Renders server records. It adds the current assignee, shows a rollback reason when one is
     * present, and picks a status icon.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listmhd.size();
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
            mhditemBean item = listmhd.get(i);
            View viewlay = getLayoutInflater().inflate(R.layout.lv_mhditem, null);
            TextView tv_hiddenTitle = viewlay.findViewById(R.id.tv_hiddenTitle);
            tv_hiddenTitle.setText(item.getHiddenTitleName());
            TextView tv_nowTodoUser = viewlay.findViewById(R.id.tv_nowTodoUser);
            tv_nowTodoUser.setText("当前代办人:" + item.getNowTodoUser());
            TextView tv_hazardTypeName = viewlay.findViewById(R.id.tv_hazardTypeName);
            tv_hazardTypeName.setText(item.getHazardTypeName());
            TextView tv_hazardLevelName = viewlay.findViewById(R.id.tv_hazardLevelName);
            tv_hazardLevelName.setText(item.getHazardLevelName());
            TextView tv_discoveryTime = viewlay.findViewById(R.id.tv_discoveryTime);
            tv_discoveryTime.setText(item.getDiscoveryTime());
            TextView tv_checkTypeName = viewlay.findViewById(R.id.tv_checkTypeName);
            tv_checkTypeName.setText(item.getCheckTypeName());
            TextView tv_hiddenDescribe = viewlay.findViewById(R.id.tv_hiddenDescribe);
            tv_hiddenDescribe.setText(item.getHiddenDescribe());
            TextView tv_rollbackReason = viewlay.findViewById(R.id.tv_rollbackReason);
            // The rollback line is shown only for a non-empty reason; otherwise it is hidden.
            if (TextUtils.isEmpty(item.getRollbackReason())) {
                tv_rollbackReason.setVisibility(View.GONE);
            } else {
                tv_rollbackReason.setText("回退原因:" + item.getRollbackReason());
            }
            ImageView iv_hiddenStatus = viewlay.findViewById(R.id.iv_hiddenStatus);
            // Statuses 0 to 7 each pick their own icon. Any other value leaves the icon from the
            // layout, with no default branch.
            switch (item.getHiddenStatus()) {
                case 0:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status0);
                    break;
                case 1:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status1);
                    break;
                case 2:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status2);
                    break;
                case 3:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status3);
                    break;
                case 4:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status4);
                    break;
                case 5:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status5);
                    break;
                case 6:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status6);
                    break;
                case 7:
                    iv_hiddenStatus.setImageResource(R.mipmap.ic_hd_status7);
                    break;
            }
            return viewlay;
        }
    }
}
