/*
 * Shows one washer's profile and the reviews users left for them. onCreate binds the views and
 * calls usereval, which posts the "w_id" extra to the evaluation endpoint. When ResultManager
 * reports flag 1, the data is parsed with Gson into a map. Its "map" entry fills the header
 * (years, review count, name, stars, photo), and its "list" entry is stored in the list field.
 * MyAdapter reads that field, so it is attached to lv_pinglun only after onResponse has set it.
 * Each review row splits its comma-separated content into up to three tag labels and maps its
 * level to a star drawable.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.R;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.OkHttpClientManager.Param;
import com.eldaria.utils.OkHttpClientManager.ResultCallback;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.CircleImageView;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_WasherInfo extends Activity implements OnClickListener{
    private ImageLoader imageLoader=ImageLoader.getInstance();
    private TextView tv_year, tv_name;
    private TextView tv_pinlun;
    private ImageView im_back,im_1;
    private ListView lv_pinglun;
    private LinearLayout ll_title;
    /**
     * Review rows from the server. The field is replaced in onResponse, and MyAdapter.getCount
     * reads it directly, so the adapter must not be created before the field is assigned.
     */
    private List<Map<String, Object>> list;
    private DisplayImageOptions options;
    private List<Integer> list2;
    private ImageView imageView1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_washerinfo);
        this.getActionBar().hide();
        ll_title=(LinearLayout)findViewById(R.id.ll_title);
        //重设标题栏的高度
        int status = MyWindowUtil.getTop(this);
        // Pads the title bar down by the offset MyWindowUtil.getTop returns, so its content starts
        // below that offset after the action bar is hidden.
        ll_title.setPadding(0, status, 0, 0);
        findViews();
        init();
        listeners();
        // Built after init() has already issued the asynchronous request; the header photo in
        // onResponse reads options when the response arrives.
        options=ImageLoaderManager.setImageLoder(imageLoader, this, R.drawable.noimage1);

    }
    /**
     * 关联视图
     */
    void findViews(){
        ll_title=(LinearLayout)findViewById(R.id.ll_title);
        im_back=(ImageView) this.findViewById(R.id.im_back);
        tv_name=(TextView) this.findViewById(R.id.tv_name);
        tv_year=(TextView) this.findViewById(R.id.tv_year);
        im_1=(ImageView) this.findViewById(R.id.im_1);
        imageView1=(ImageView) this.findViewById(R.id.imageView1);
        tv_pinlun=(TextView) findViewById(R.id.tv_pinlun);
        lv_pinglun=(ListView) findViewById(R.id.lv_pinglun);
    }
    /**
     * 初始化
     */
    void init(){
        usereval();
    }
    /**
     * 监听器
     */
    void listeners(){
        im_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                finish();
                break;

            default:
                break;
        }
    }
    /**
     * 查询洗车工信息及用户评价
     */
    void usereval() {
        if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())){
            Mytoast.show(this, "无网络连接");
        }else {
            String wid=getIntent().getStringExtra("w_id");
            // The extra arrives as a decimal string (Activity_WasherList sends a Double as text),
            // so it is parsed as double and truncated: "12.0" becomes 12. A missing extra makes
            // parseDouble throw.
            double w=Double.parseDouble(wid);
            final int w_id=(int)w;
            LoadDialog.start(this);
            OkHttpClientManager.postAsyn("http://carwash-server.example:8080/xc/api/mobileGetEvaluation.shtml" ,new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    LoadDialog.stop();
                    L.e(e.toString());
                    Mytoast.show(Activity_WasherInfo.this, "网络不给力");
                }
                @Override
                public void onResponse(String response) {
                    Activity_WasherInfo.this.list=new ArrayList<Map<String, Object>>();
                    Map<String, Object> map=new HashMap<String, Object>();
                    Map<String, Object> map2=new HashMap<String, Object>();
                    LoadDialog.stop();
                    L.i(response.toString());
                    ResultManager manager=new ResultManager(response);
                    // Flags -2 and -1 both show the network toast, 0 shows the no-record toast, 1
                    // fills the screen, and any other flag does nothing.
                    switch (manager.getFlag()) {
                        case -2:
                            Mytoast.show(Activity_WasherInfo.this, "网络不给力");
                            break;
                        case -1:
                            Mytoast.show(Activity_WasherInfo.this, "网络不给力");
                            break;
                        case 0:
                            Mytoast.show(Activity_WasherInfo.this, "无记录");
                            break;
                        case 1:
                            Gson gson = new Gson();
                            Type type = new TypeToken<Map<String, Object>>() {}.getType();  
                            // With a Map<String, Object> target, Gson turns every JSON number into
                            // a Double, hence the Double casts and int truncation below: a w_year
                            // of 3.0 is shown as "3年".
                            map = gson.fromJson(manager.getData(), type);  
                            list=(List<Map<String, Object>>) map.get("list");
                            map2=(Map<String, Object>) map.get("map");
                            double year=(Double) map2.get("w_year");
                            int w_year=(int) year;
                            tv_year.setText(w_year+"年");
                            double numble=(Double) map2.get("num");
                            int num=(int) numble;
                            tv_pinlun.setText("用户评分("+num+"条)");
                            tv_name.setText(map2.get("w_name").toString());
                            double score=(Double) map2.get("score");
                            // The score is compared exactly against half steps from 5 down to 0.5.
                            // A value such as 4.3 or 0 matches none, and im_1 keeps the image it
                            // already had.
                            if (score==5) {
                                im_1.setImageResource(R.drawable.star5);
                            }else if (score==4.5) {
                                im_1.setImageResource(R.drawable.star45);
                            }else if (score==4) {
                                im_1.setImageResource(R.drawable.star4);
                            }else if (score==3.5) {
                                im_1.setImageResource(R.drawable.star35);
                            }else if (score==3) {
                                im_1.setImageResource(R.drawable.star3);
                            }else if (score==2.5) {
                                im_1.setImageResource(R.drawable.star25);
                            }else if (score==2) {
                                im_1.setImageResource(R.drawable.star2);
                            }else if (score==1.5) {
                                im_1.setImageResource(R.drawable.star15);
                            }else if (score==1) {
                                im_1.setImageResource(R.drawable.star1);
                            }else if (score==0.5) {
                                im_1.setImageResource(R.drawable.star05);
                            }
                            String photo=(String) map2.get("w_photo");
                            if (photo!=null&&photo.length()>=1) {
                                // Backslashes become forward slashes before the server base path
                                // is prefixed, so "img\w1.jpg" becomes ".../xc/img/w1.jpg".
                                photo=photo.replace("\\", "/");
                                String server_path="http://carwash-server.example:8080/xc/"+photo;
                                if(server_path!=null&&server_path.length()>1){
                                    imageLoader.displayImage(server_path,imageView1, options);
                                }
                            }
                            // The adapter is attached only in this branch, after list has been
                            // assigned a few lines above.
                            lv_pinglun.setAdapter(new MyAdapter());
                            break;
                        default:
                            break;
                    }
                }
            },new Param("w_id", w_id+""));
        }
    }
    /**
     * Counts rows from the outer list field. getItem and getItemId return placeholders, so rows
     * are identified only by position in getView.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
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
            Holder  holder=null;
            // Inflates a row only when there is no recycled view, and caches its child views in a
            // Holder tag so that later binds skip findViewById.
            if (convertView==null) {
                convertView=getLayoutInflater().inflate(R.layout.item_pinglun, parent, false);
                holder=new Holder();
                holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_1=(TextView) convertView.findViewById(R.id.tv_1);
                holder.tv_2=(TextView) convertView.findViewById(R.id.tv_2);
                holder.tv_3=(TextView) convertView.findViewById(R.id.tv_3);
                holder.imageView1=(ImageView) convertView.findViewById(R.id.imageView1);
                holder.circleImageView1=(CircleImageView) convertView.findViewById(R.id.circleImageView1);
                convertView.setTag(holder);
            }else {
                holder=(Holder) convertView.getTag();
            }
            Map<String, Object> map=new HashMap<String, Object>();
            map=list.get(position);
            holder.tv_name.setText(map.get("m_phone")+"");
            // A null e_content becomes an empty string, and the tag block below is then skipped.
            String content=(map.get("e_content")==null?"":map.get("e_content"))+"";
            if (content!="") {
                // Splits at most three tags from the content. For "fast,clean", ret1 is "fast",
                // ret2 is "clean", and spStr[2] throws, so ret3 becomes "" and tv_3 is hidden.
                String[] spStr = content.split(",");
                String ret1,ret2,ret3;
                try {
                    ret1 = spStr[0];

                } catch (Exception e) {
                    ret1 = "";
                    e.printStackTrace();
                }

                try {
                    ret2 = spStr[1];
                } catch (Exception e) {
                    ret2 = "";
                    e.printStackTrace();
                }

                try {
                    ret3 = spStr[2];
                } catch (Exception e) {
                    ret3 = "";
                    e.printStackTrace();
                }
                // Visibility is set in both directions because rows are recycled. A row with fewer
                // tags must hide labels that an earlier row made visible.
                if(TextUtils.isEmpty(ret1)){
                    holder.tv_1.setVisibility(View.GONE);
                }else {
                    holder.tv_1.setVisibility(View.VISIBLE);
                }
                if(TextUtils.isEmpty(ret2)){
                    holder.tv_2.setVisibility(View.GONE);
                }else {
                    holder.tv_2.setVisibility(View.VISIBLE);
                }
                if(TextUtils.isEmpty(ret3)){
                    holder.tv_3.setVisibility(View.GONE);
                }else {
                    holder.tv_3.setVisibility(View.VISIBLE);
                }
                holder.tv_1.setText(ret1);
                holder.tv_2.setText(ret2);
                holder.tv_3.setText(ret3);
            }
            String photo=(String) map.get("m_photo");
            if (photo!=null&&photo.length()>=1) {
                photo=photo.replace("\\", "/");
                String server_path="http://carwash-server.example:8080/xc/"+photo;
                if(server_path!=null&&server_path.length()>1){
                    // No options are passed here, so the loader's own defaults apply to review
                    // avatars, not the noimage1 options used for the header.
                    imageLoader.displayImage(server_path,holder.circleImageView1);
                }
            }
            // e_level is cast from Double and mapped with the same exact half-step test. A value
            // that matches nothing leaves whatever star image the recycled view already shows.
            double score=(Double) map.get("e_level");
                if (score==5) {
                    holder.imageView1.setImageResource(R.drawable.star5);
                }else if (score==4.5) {
                    holder.imageView1.setImageResource(R.drawable.star45);
                }else if (score==4) {
                    holder.imageView1.setImageResource(R.drawable.star4);
                }else if (score==3.5) {
                    holder.imageView1.setImageResource(R.drawable.star35);
                }else if (score==3) {
                    holder.imageView1.setImageResource(R.drawable.star3);
                }else if (score==2.5) {
                    holder.imageView1.setImageResource(R.drawable.star25);
                }else if (score==2) {
                    holder.imageView1.setImageResource(R.drawable.star2);
                }else if (score==1.5) {
                    holder.imageView1.setImageResource(R.drawable.star15);
                }else if (score==1) {
                    holder.imageView1.setImageResource(R.drawable.star1);
                }else if (score==0.5) {
                    holder.imageView1.setImageResource(R.drawable.star05);
                }

            return convertView;
        }
        /**
         * Caches one review row's child views; it is stored as the row's tag and reused on
         * recycle.
         */
        class Holder {
            public TextView tv_name,tv_1,tv_2,tv_3;
            public ImageView imageView1;
            public CircleImageView circleImageView1;

        }

    }
}
