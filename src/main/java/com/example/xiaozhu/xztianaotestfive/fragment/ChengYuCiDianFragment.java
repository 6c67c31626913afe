/*
 * Looks up the typed text in a remote idiom service and shows the eleven fields of its result in a
 * fixed panel. onCreateView inflates the layout, caches every widget in fields and makes the
 * search area call sousuo. sousuo checks the input, hides the keyboard, starts request_mingyang
 * and shows the shared LoadingDialog. The Retrofit callback parses the JSON by hand, writes each
 * field or a "~" placeholder, and only then reveals the panel. The callback reads ac and the
 * widget fields set in onCreateView, so a search can only start once the view exists, and every
 * path through the callback closes the loading dialog.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xiaozhu.xztianaotestfive.R;
import com.example.xiaozhu.xztianaotestfive.api.ApiService;
import com.example.xiaozhu.xztianaotestfive.view.LoadingDialog;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChengYuCiDianFragment extends Fragment {
    View view;
    /**
     * Host activity captured in onCreateView. It is the context for every toast, the loading
     * dialog and the input method lookup, including those run later from the network callback.
     */
    Activity ac;
    TextView tv_title;
    EditText ed_word_chengyucidian;
    RelativeLayout rela_sousuo_chengyucidian;
    /**
     * Holds all result rows. Only a lookup with error_code "0" sets it VISIBLE, and nothing here
     * hides it again, so a later failed search leaves the last result showing.
     */
    LinearLayout line_neirong_chengyucidian;
    TextView tv_bushou_chengyucidian;
    TextView tv_head_chengyucidian;
    TextView tv_pinyin_chengyucidian;
    TextView tv_chengyujs_chengyucidian;
    TextView tv_from__chengyucidian;
    TextView tv_example_chengyucidian;
    TextView tv_yufa_chengyucidian;
    TextView tv_ciyujs_chengyucidian;
    TextView tv_yinzhengjs_chengyucidian;
    TextView tv_tongyi_chengyucidian;
    TextView tv_fanyi_chengyucidian;
    /**
     * Sent as the first argument of getChengYuCiDian on every request.
     */
    String keys="YOUR_JUHE_CHENGYU_APPKEY";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view=inflater.inflate(R.layout.fg_chengyucidian, container, false);
        ac=this.getActivity();
        tv_title=(TextView)view.findViewById(R.id.tv_title);
        tv_title.setText("成语词典");
        ed_word_chengyucidian=(EditText)view.findViewById(R.id.ed_word_chengyucidian);
        rela_sousuo_chengyucidian=(RelativeLayout)view.findViewById(R.id.rela_sousuo_chengyucidian);
        // The whole search area is the tap target, and each tap runs a full search.
        rela_sousuo_chengyucidian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sousuo();
            }
        });

        // Result widgets are found once here and reused; each successful search overwrites all
        // eleven of them.
        line_neirong_chengyucidian=(LinearLayout)view.findViewById(R.id.line_neirong_chengyucidian);
        tv_bushou_chengyucidian=(TextView)view.findViewById(R.id.tv_bushou_chengyucidian);
        tv_head_chengyucidian=(TextView)view.findViewById(R.id.tv_head_chengyucidian);
        tv_pinyin_chengyucidian=(TextView)view.findViewById(R.id.tv_pinyin_chengyucidian);
        tv_chengyujs_chengyucidian=(TextView)view.findViewById(R.id.tv_chengyujs_chengyucidian);
        tv_from__chengyucidian=(TextView)view.findViewById(R.id.tv_from__chengyucidian);
        tv_example_chengyucidian=(TextView)view.findViewById(R.id.tv_example_chengyucidian);
        tv_yufa_chengyucidian=(TextView)view.findViewById(R.id.tv_yufa_chengyucidian);
        tv_ciyujs_chengyucidian=(TextView)view.findViewById(R.id.tv_ciyujs_chengyucidian);
        tv_yinzhengjs_chengyucidian=(TextView)view.findViewById(R.id.tv_yinzhengjs_chengyucidian);
        tv_tongyi_chengyucidian=(TextView)view.findViewById(R.id.tv_tongyi_chengyucidian);
        tv_fanyi_chengyucidian=(TextView)view.findViewById(R.id.tv_fanyi_chengyucidian);
        return view;
    }
    //搜索
    public void sousuo() {
        // Empty text only shows a prompt toast and sends nothing. Any other text, even only
        // spaces, is sent exactly as typed, and the keyboard is hidden in both cases.
        String word = ed_word_chengyucidian.getText().toString();
        if (word.equals("")) {
            Toast.makeText(ac, "请输入", Toast.LENGTH_LONG).show();
        } else {
            // Enqueuing before showing the dialog still works. Retrofit on Android delivers
            // callbacks on the main thread, which is busy in this method, so showDialogForLoading
            // returns before any callback can call cancelDialogForLoading.
            request_mingyang(word);
            LoadingDialog.showDialogForLoading(ac, "加载中...", true);
        }
        // Hides the soft keyboard through the search box's window token, whether or not a request
        // was sent.
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed_word_chengyucidian.getWindowToken(), 0);
        }
    }

    /**
     * Builds a new Retrofit client on every search. The call is typed as ResponseBody, which
     * Retrofit hands back unconverted, so the Gson factory is not used for it and the JSON is
     * parsed by hand with org.json below.
     */
    public void request_mingyang(String word) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://v.juhe.cn/chengyu/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.getChengYuCiDian(keys,word);
        // enqueue runs the request off the main thread and calls onResponse or onFailure once, on
        // the main thread, which is why the callbacks can touch views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 2xx responses are parsed. Any other status closes the dialog with a toast.
                if (response.isSuccessful()) {
                    // Any parse problem, such as a body that is not JSON or a missing key, throws
                    // into the catch below, which closes the dialog and shows a failure toast.
                    try {
                        //json解析
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        //返回的错误码
                        String error_code=jsonObject.getString("error_code");

                        // getString returns a numeric error_code as text, so a code of 0 matches
                        // "0". Any other code only shows a prompt toast and leaves the panel as it
                        // was.
                        if(error_code.equals("0")){
                            //结果
                            JSONObject json_result=jsonObject.getJSONObject("result");

                            // All eleven reads happen before any view is touched, so if one key is
                            // missing getString throws and no field changes. A JSON null is read
                            // as the text "null".
                            String bushou=json_result.getString("bushou");
                            String head=json_result.getString("head");
                            String pinyin=json_result.getString("pinyin");
                            String chengyujs=json_result.getString("chengyujs");
                            String from_=json_result.getString("from_");
                            String example=json_result.getString("example");
                            String yufa=json_result.getString("yufa");
                            String ciyujs=json_result.getString("ciyujs");
                            String yinzhengjs=json_result.getString("yinzhengjs");
                            String tongyi=json_result.getString("tongyi");
                            String fanyi=json_result.getString("fanyi");

                            // Each field shows "~" when its text is empty or "null". Example:
                            // "yufa": null reads as "null" and displays "~", while "yufa": "x"
                            // displays x.
                            if(bushou==null||bushou.equals("null")||bushou.equals("")){
                                tv_bushou_chengyucidian.setText("~");
                            }else{
                                tv_bushou_chengyucidian.setText(bushou);
                            }

                            if(head==null||head.equals("null")||head.equals("")){
                                tv_head_chengyucidian.setText("~");
                            }else{
                                tv_head_chengyucidian.setText(head);
                            }

                            if(pinyin==null||pinyin.equals("null")||pinyin.equals("")){
                                tv_pinyin_chengyucidian.setText("~");
                            }else{
                                tv_pinyin_chengyucidian.setText(pinyin);
                            }

                            if(chengyujs==null||chengyujs.equals("null")||chengyujs.equals("")){
                                tv_chengyujs_chengyucidian.setText("~");
                            }else{
                                tv_chengyujs_chengyucidian.setText(chengyujs);
                            }

                            if(from_==null||from_.equals("null")||from_.equals("")){
                                tv_from__chengyucidian.setText("~");
                            }else{
                                tv_from__chengyucidian.setText(from_);
                            }

                            if(example==null||example.equals("null")||example.equals("")){
                                tv_example_chengyucidian.setText("~");
                            }else{
                                tv_example_chengyucidian.setText(example);
                            }

                            if(yufa==null||yufa.equals("null")||yufa.equals("")){
                                tv_yufa_chengyucidian.setText("~");
                            }else{
                                tv_yufa_chengyucidian.setText(yufa);
                            }

                            if(ciyujs==null||ciyujs.equals("null")||ciyujs.equals("")){
                                tv_ciyujs_chengyucidian.setText("~");
                            }else{
                                tv_ciyujs_chengyucidian.setText(ciyujs);
                            }

                            if(yinzhengjs==null||yinzhengjs.equals("null")||yinzhengjs.equals("")){
                                tv_yinzhengjs_chengyucidian.setText("~");
                            }else{
                                tv_yinzhengjs_chengyucidian.setText(yinzhengjs);
                            }

                            if(tongyi==null||tongyi.equals("null")||tongyi.equals("")){
                                tv_tongyi_chengyucidian.setText("~");
                            }else{
                                tv_tongyi_chengyucidian.setText(tongyi);
                            }

                            if(fanyi==null||fanyi.equals("null")||fanyi.equals("")){
                                tv_fanyi_chengyucidian.setText("~");
                            }else{
                                tv_fanyi_chengyucidian.setText(fanyi);
                            }

                            // Revealed only after all eleven fields are written, so the panel
                            // never shows a half-written mix from this response.
                            line_neirong_chengyucidian.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(ac, "请输入正确的成语", Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the result branch and the error_code branch. The catch
                        // repeats it for the case where parsing stops early.
                        LoadingDialog.cancelDialogForLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.cancelDialogForLoading();
                        Toast.makeText(ac, "加载失败", Toast.LENGTH_LONG).show();
                    }
                } else {
                    LoadingDialog.cancelDialogForLoading();
                    Toast.makeText(ac, "加载失败", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors, timeouts and cancellation arrive here instead of onResponse. The
                // panel keeps whatever it showed before.
                LoadingDialog.cancelDialogForLoading();
                Toast.makeText(ac, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
