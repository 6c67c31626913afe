/*
 * Searches a remote service for sayings matching the typed text and lists each question and answer
 * pair. onCreateView makes the search area call sousuo and binds a ListFAdapter, which reads the
 * lists field on every call. sousuo checks the input, hides the keyboard, starts request_mingyang
 * and shows the loading dialog. The callback replaces lists with newly parsed XiehouyuEntity
 * objects and calls notifyDataSetChanged. Because the adapter reads the field rather than a saved
 * reference, that assignment is all the list needs to show the new rows.
 */
package com.example.xiaozhu.xztianaotestfive.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xiaozhu.xztianaotestfive.R;
import com.example.xiaozhu.xztianaotestfive.api.ApiService;
import com.example.xiaozhu.xztianaotestfive.utils.ListViewForScrollView;
import com.example.xiaozhu.xztianaotestfive.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class XieHouYuFragment extends Fragment {
    View view;
    Activity ac;
    TextView tv_title;
    EditText ed_sousuo_xinhuazidian;
    RelativeLayout rela_sousuo_xinhuazidian;
    private ListFAdapter adapters;
    ListViewForScrollView lv;
    /**
     * Shared by the callback, which replaces it, and ListFAdapter, which reads it. It starts
     * empty, so the list shows no rows before the first search.
     */
    List<XiehouyuEntity> lists;
    /**
     * Overwritten by getView for every row built, so after a redraw these refer to the last row's
     * views.
     */
    TextView question;
    TextView answer;
    String keys = "YOUR_AVATARDATA_APPKEY";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fg_xiehouyu, container, false);
        ac = this.getActivity();
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("歇后语查询");
        ed_sousuo_xinhuazidian = (EditText) view.findViewById(R.id.ed_sousuo_xinhuazidian);
        rela_sousuo_xinhuazidian = (RelativeLayout) view.findViewById(R.id.rela_sousuo_xinhuazidian);
        rela_sousuo_xinhuazidian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sousuo();
            }
        });
        lv = (ListViewForScrollView) view.findViewById(R.id.lsitview_id);
        // Created before setAdapter because the ListView asks getCount, which calls lists.size(),
        // as soon as the adapter is attached.
        lists = new ArrayList<>();
        adapters = new ListFAdapter();
        lv.setAdapter(adapters);

        return view;
    }

    //搜索
    public void sousuo() {
        String juzi = ed_sousuo_xinhuazidian.getText().toString();
        // Empty text only shows a prompt toast. Anything else is sent as typed, and the keyboard
        // is hidden either way.
        if (juzi.equals("")) {
            Toast.makeText(ac, "请输入", Toast.LENGTH_LONG).show();
        } else {
            request_mingyang(juzi);
            LoadingDialog.showDialogForLoading(ac, "加载中...", true);
        }
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed_sousuo_xinhuazidian.getWindowToken(), 0);
        }
    }

    /**
     * Builds a new Retrofit client per search and asks getSearch for the raw ResponseBody, which
     * is parsed by hand below.
     */
    public void request_mingyang(String juzi) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.avatardata.cn/XieHouYu/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.getSearch(keys, juzi);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // There is no isSuccessful check here. For a non-2xx status Retrofit's body() is
                // null, so the dereference throws and the catch shows the failure toast.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    String total = jsonObject.getString("total");
                    // A total of "0" means no match: a not-found toast shows and the previous rows
                    // stay. Any other total rebuilds the list from result, even if that array is
                    // empty.
                    if (total.equals("0")) {
                        Toast.makeText(ac, "未找到相关词汇", Toast.LENGTH_LONG).show();
                        LoadingDialog.cancelDialogForLoading();
                    } else {
                        JSONArray result = jsonObject.getJSONArray("result");
                        // Each search replaces the rows wholesale. For a result array of three
                        // objects, lists ends with three entities in array order.
                        lists = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            // Each element must carry both question and answer. A missing key
                            // throws, and the whole search ends in the catch.
                            JSONObject jsonIndex = new JSONObject(result.get(i).toString());
                            String question = jsonIndex.getString("question");
                            String answer = jsonIndex.getString("answer");
                            XiehouyuEntity bean = new XiehouyuEntity();
                            bean.setQuestion(question);
                            bean.setAnswer(answer);
                            lists.add(bean);
                        }
                        // Makes the ListView call getCount and getView again against the new
                        // lists.
                        adapters.notifyDataSetChanged();
                        LoadingDialog.cancelDialogForLoading();
                    }
                } catch (Exception e) {
                    LoadingDialog.cancelDialogForLoading();
                    Toast.makeText(ac, "加载失败", Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LoadingDialog.cancelDialogForLoading();
                Toast.makeText(ac, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adapter over the lists field. The position is both the index into lists and the item id.
     */
    class ListFAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, so convertView is never reused.
            View view1 = View.inflate(ac, R.layout.item_listf_view, null);
            question = (TextView) view1.findViewById(R.id.question_listview);
            answer = (TextView) view1.findViewById(R.id.answer_listview);
            // position comes from the ListView and stays below getCount, so these lookups stay
            // within lists.
            question.setText(lists.get(position).getQuestion());
            answer.setText(lists.get(position).getAnswer());
            return view1;
        }


    }

    /**
     * Holder for one parsed pair. As an inner class, each instance also keeps a reference to the
     * fragment.
     */
    class XiehouyuEntity {
        String question;
        String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
