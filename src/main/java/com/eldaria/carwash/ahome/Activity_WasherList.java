/*
 * Lists nearby washers and lets the user pick one. worklist posts the device latitude and
 * longitude from LBSManager together with the "c_id" extra. On success it appends a 0 flag to
 * list2 for each washer and attaches MyAdapter. Rows show name, order count, estimated wait,
 * rounded distance, photo and stars. Tapping a row opens Activity_WasherInfo for that washer,
 * while the checkbox keeps at most one flag at 1 and records the chosen id and name in s and name.
 * tv_sure hands those back to the caller with Activity_WashOut.RESULT_CODE2.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.R;
import com.eldaria.carwash.lbs.LBSManager;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.OkHttpClientManager.Param;
import com.eldaria.utils.OkHttpClientManager.ResultCallback;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_WasherList extends Activity implements OnClickListener{
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private TextView tv_sure;
    private ImageView im_back;
    private ListView lv_washer;
    private LinearLayout ll_title;
    /**
     * Selection flags indexed by row position, 1 for checked and 0 otherwise. getView reads
     * list2.get(position), so it needs an entry for every row.
     */
    private List<Integer> list2;
    private DisplayImageOptions options;
    /**
     * s holds the selected washer id as Double text (for example "7.0") and name holds its name.
     * Both are null after the checked box is cleared and stay null until a box is checked.
     */
    private String s,name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_washerlist);
        this.getActionBar().hide();
        ll_title=(LinearLayout)findViewById(R.id.ll_title);
        //重设标题栏的高度
        int status = MyWindowUtil.getTop(this);
        ll_title.setPadding(0, status, 0, 0);
        findViews();
        init();
        listeners();
        options=ImageLoaderManager.setImageLoder(imageLoader, this, R.drawable.noimage1);

    }
    /**
     * 关联视图
     */
    void findViews(){
        im_back=(ImageView) findViewById(R.id.im_back);
        ll_title=(LinearLayout)findViewById(R.id.ll_title);
        im_back=(ImageView) findViewById(R.id.im_back);
        tv_sure=(TextView) findViewById(R.id.tv_sure);
        lv_washer=(ListView) findViewById(R.id.lv_washer);
    }
    /**
     * 初始化
     */
    void init(){
        // Created before worklist runs because onResponse appends to it.
        list2=new ArrayList<Integer>();
        worklist();
    }
    /**
     * 监听器
     */
    void listeners(){
        im_back.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_sure:
                // Reuses the launching intent, so the result carries its original extras plus w_id
                // and name. Both may be null if nothing was checked.
                Intent intent=getIntent();
                intent.putExtra("w_id",s);
                intent.putExtra("name",name);
                setResult(Activity_WashOut.RESULT_CODE2, intent);
                finish();
                break;
            default:
                break;
        }
    }
    void worklist() {
        if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())){
            Mytoast.show(this, "无网络连接");
        }else {
            String w_lat=new LBSManager(Activity_WasherList.this).getLat();
            String w_long=new LBSManager(Activity_WasherList.this).getLong();
            String a=getIntent().getExtras().getString("c_id");
            // c_id arrives as decimal text and is truncated: "5.0" becomes 5.
            double d=Double.parseDouble(a);
            final int c_id=(int)d;
            LoadDialog.start(this);
            OkHttpClientManager.postAsyn("http://carwash-server.example:8080/xc/api/workerlist.shtml" ,new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LoadDialog.stop();
                    L.e(e.toString());
                    Mytoast.show(Activity_WasherList.this, "网络不给力");
                }
                @Override
                public void onResponse(String response) {
                    List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
                    Map<String, Object> map=new HashMap<String, Object>();
                    LoadDialog.stop();
                    L.i(response.toString());
                    ResultManager manager=new ResultManager(response);
                    switch (manager.getFlag()) {
                        case -2:
                            Mytoast.show(Activity_WasherList.this, "网络不给力");
                            break;
                        case -1:
                            Mytoast.show(Activity_WasherList.this, "网络不给力");
                            break;
                        case 0:
                            Mytoast.show(Activity_WasherList.this, "无记录");
                            break;
                        case 1:
                            Gson gson = new Gson();
                            Type type = new TypeToken<Map<String, Object>>() {}.getType();  
                            map = gson.fromJson(manager.getData(), type);  
                            list=(List<Map<String, Object>>) map.get("list");
                            // Appends one 0 flag per washer, so every row starts unchecked and has
                            // a flag at its position.
                            for (int j = 0; j < list.size(); j++) {
                                list2.add(0);
                            }
                            lv_washer.setAdapter(new MyAdapter(list));
                            break;
                        default:
                            break;
                    }
                }
            }, new Param("w_lat", w_lat), new Param("w_long", w_long), new Param("c_id",c_id+""));
        }
    }
    /**
     * Binds the washer list passed in from onResponse. Selection state lives in the outer list2
     * and fields, not in the adapter.
     */
    class MyAdapter extends BaseAdapter{
        List<Map<String, Object>>  list;
        public MyAdapter(List<Map<String, Object>>  list) {
            this.list=list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=null;
            if (convertView==null) {
                convertView=getLayoutInflater().inflate(R.layout.item_washer, parent, false);
                holder=new Holder();
                holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
                holder.cb_1=(CheckBox) convertView.findViewById(R.id.cb_1);
                holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_wiattime=(TextView) convertView.findViewById(R.id.tv_wiattime);
                holder.im_1=(ImageView) convertView.findViewById(R.id.im_1);
                holder.imageView1=(ImageView) convertView.findViewById(R.id.imageView1);
                holder.ll_item=(LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_mm=(TextView) convertView.findViewById(R.id.tv_mm);
                convertView.setTag(holder);
            }else {
                holder=(Holder) convertView.getTag();
            }
            // The checkbox state is reset from list2 on every bind because recycled rows would
            // otherwise keep a previous row's check mark.
            if(list2.get(position)==0){
                holder.cb_1.setChecked(false);
            }else {
                holder.cb_1.setChecked(true);
            }
            Map<String, Object> map=new HashMap<String, Object>();
            map=list.get(position);
            final String w_name=(String) map.get("w_name");
            holder.tv_name.setText(w_name);
            // Gson yields w_id as a Double, so its text is "7.0" rather than "7".
            // Activity_WasherInfo parses it back as a double for that reason.
            Double ii=(Double) map.get("w_id");final String w_id=ii+"";
            double c = (Double) map.get("counts");
            int num = (int) c;
            holder.tv_num.setText(num+"单");
            // Estimates half an hour per pending order: 3 orders gives "1.5小时".
            String  waittime =  ((num * 0.5))+"";
            holder.tv_wiattime.setText(waittime + "小时");

            String distance = null;
            // A missing distance shows as 0. Otherwise it is rounded to whole kilometres but kept
            // as a double, so 2.6 shows as "3.0KM".
            if (map.get("distance") == null){
                distance = "0";
            }else {
                double d = (Double) map.get("distance");
                double round = Math.round(d);
                distance = round + "";
            }
            holder.tv_mm.setText("距离: " + distance + "KM");
            final CheckBox checkBox=holder.cb_1;
            String m_photo=map.get("w_photo")+"";
            m_photo=m_photo.replace("\\", "/");
            String photo="http://carwash-server.example:8080/xc/"+ m_photo;
            imageLoader.displayImage(photo, holder.imageView1);
            // Rounds the score to the nearest half: 4.3 doubles to 8.6, rounds to 9 and gives 4.5,
            // while 4.2 gives 8 and 4.0. Anything outside the half steps, including 0, falls to
            // star0.
            double score=Math.round((Double) map.get("score")*2)/2.0;
            if (score==5) {
                holder.im_1.setImageResource(R.drawable.star5);
            }else if (score==4.5) {
                holder.im_1.setImageResource(R.drawable.star45);
            }else if (score==4) {
                holder.im_1.setImageResource(R.drawable.star4);
            }else if (score==3.5) {
                holder.im_1.setImageResource(R.drawable.star35);
            }else if (score==3) {
                holder.im_1.setImageResource(R.drawable.star3);
            }else if (score==2.5) {
                holder.im_1.setImageResource(R.drawable.star25);
            }else if (score==2) {
                holder.im_1.setImageResource(R.drawable.star2);
            }else if (score==1.5) {
                holder.im_1.setImageResource(R.drawable.star15);
            }else if (score==1) {
                holder.im_1.setImageResource(R.drawable.star1);
            }else if (score==0.5) {
                holder.im_1.setImageResource(R.drawable.star05);
            }else {
                holder.im_1.setImageResource(R.drawable.star0);
            }
            // Row taps open the detail screen; the checkbox has its own listener below, so
            // checking a box does not navigate.
            holder.ll_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(Activity_WasherList.this, Activity_WasherInfo.class);
                    intent.putExtra("w_id",w_id);
                    startActivity(intent);
                }
            });
            // A fresh listener is set on every bind so that it captures this row's position, id
            // and name, not those of the row the view was recycled from.
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 单选：只保留当前项为选中状态
                    if (checkBox.isChecked()) {
                        // Checking a box sets this position's flag to 1 and every other flag to 0.
                        // With flags [1,0,0], checking row 2 gives [0,0,1].
                        for (int i = 0; i < list2.size(); i++) {
                            if (i==position) {
                                list2.set(i, 1);
                            }else {
                                list2.set(i, 0);
                            }
                        }
                    }else {
                        list2.set(position, 0);
                    }
                    // Redraws all rows so the boxes of previously checked rows are cleared from
                    // list2.
                    MyAdapter.this.notifyDataSetChanged();
                    // Records this row's id and name when it is now checked, or clears both when
                    // it was just unchecked.
                    s=checkBox.isChecked()?w_id:null;
                    name=checkBox.isChecked()?w_name:null;
                }
            });

            return convertView;
        }
        /**
         * Caches one washer row's child views; it is stored as the row's tag and reused on
         * recycle.
         */
        class Holder {
            public TextView tv_name,tv_num,tv_wiattime,tv_mm;
            public CheckBox cb_1;
            public ImageView im_1,imageView1;
            public LinearLayout ll_item;
        }
    }
}
