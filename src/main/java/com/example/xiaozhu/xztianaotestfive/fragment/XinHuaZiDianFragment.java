/*
 * Looks up the typed text in a remote dictionary service and shows the eight fields of its result
 * in a fixed panel. onCreateView inflates the layout, caches the widgets and makes the search area
 * call sousuo. sousuo checks the input, hides the keyboard, starts request_mingyang and shows the
 * shared LoadingDialog. The Retrofit callback parses the JSON by hand, writes each field or a "~"
 * placeholder and then reveals the panel. It relies on ac and the widget fields from onCreateView,
 * and every path through it closes the loading dialog.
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

public class XinHuaZiDianFragment extends Fragment{
    View view;
    /**
     * Host activity from onCreateView. It is used as the context for toasts, the loading dialog
     * and the input method lookup, including from the network callback.
     */
    Activity ac;
    TextView tv_title;
    EditText ed_sousuo_xinhuazidian;
    RelativeLayout rela_sousuo_xinhuazidian;
    /**
     * Result panel. Only a lookup with error_code "0" makes it VISIBLE, and nothing here hides it,
     * so a later failed search leaves the last result showing.
     */
    LinearLayout line_neirong_xinhuazidian;
    TextView tv_zi_xinhuazidian;
    TextView tv_py_xinhuazidian;
    TextView tv_pinyin_xinhuazidian;
    TextView tv_wubi_xinhuazidian;
    TextView tv_bushou_xinhuazidian;
    TextView tv_bihua_xinhuazidian;
    TextView tv_jijie_xinhuazidian;
    TextView tv_xiangjie_xinhuazidian;
    /**
     * Passed as the first argument of getXinHuaZiDian on every request.
     */
    String keys="YOUR_JUHE_XHZD_APPKEY";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fg_xinhuazidian, container, false);
        ac=this.getActivity();
        tv_title=(TextView)view.findViewById(R.id.tv_title);
        tv_title.setText("新华字典");
        ed_sousuo_xinhuazidian=(EditText)view.findViewById(R.id.ed_sousuo_xinhuazidian);
        rela_sousuo_xinhuazidian=(RelativeLayout)view.findViewById(R.id.rela_sousuo_xinhuazidian);
        // Tapping anywhere in the search area runs a full search.
        rela_sousuo_xinhuazidian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sousuo();
            }
        });

        // Eight result widgets, found once and overwritten by each successful search.
        line_neirong_xinhuazidian=(LinearLayout)view.findViewById(R.id.line_neirong_xinhuazidian);
        tv_zi_xinhuazidian=(TextView)view.findViewById(R.id.tv_zi_xinhuazidian);
        tv_py_xinhuazidian=(TextView)view.findViewById(R.id.tv_py_xinhuazidian);
        tv_pinyin_xinhuazidian=(TextView)view.findViewById(R.id.tv_pinyin_xinhuazidian);
        tv_wubi_xinhuazidian=(TextView)view.findViewById(R.id.tv_wubi_xinhuazidian);
        tv_bushou_xinhuazidian=(TextView)view.findViewById(R.id.tv_bushou_xinhuazidian);
        tv_bihua_xinhuazidian=(TextView)view.findViewById(R.id.tv_bihua_xinhuazidian);
        tv_jijie_xinhuazidian=(TextView)view.findViewById(R.id.tv_jijie_xinhuazidian);
        tv_xiangjie_xinhuazidian=(TextView)view.findViewById(R.id.tv_xiangjie_xinhuazidian);
        return view;
    }

    //搜索
    public void sousuo() {
        String word = ed_sousuo_xinhuazidian.getText().toString();
        // Empty text only shows a prompt toast and sends nothing. Other text, even only spaces, is
        // sent as typed, and the keyboard is hidden in both cases.
        if (word.equals("")) {
            Toast.makeText(ac, "请输入", Toast.LENGTH_LONG).show();
        } else {
            // The dialog is shown after enqueue. Retrofit on Android calls back on the main
            // thread, which is still running this method, so showDialogForLoading returns before
            // any callback can cancel it.
            request_mingyang(word);
            LoadingDialog.showDialogForLoading(ac, "加载中...", true);
        }
        InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed_sousuo_xinhuazidian.getWindowToken(), 0);
        }
    }

    /**
     * Creates a new Retrofit client per search. Because the call yields a raw ResponseBody,
     * Retrofit skips the Gson factory and the body is parsed with org.json.
     */
    public void request_mingyang(String word) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://v.juhe.cn/xhzd/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<ResponseBody> call = service.getXinHuaZiDian(keys,word);
        // onResponse or onFailure runs once, on the main thread, so both may update views
        // directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx responses are not parsed. They close the dialog with a toast.
                if (response.isSuccessful()) {
                    // A body that is not JSON throws into the catch, which closes the dialog and
                    // shows a failure toast.
                    try {
                        //json解析
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        //返回的错误码
                        String error_code=jsonObject.getString("error_code");

                        // A numeric error_code is read as text, so 0 matches "0". Any other code
                        // shows a prompt toast and leaves the panel unchanged.
                        if(error_code.equals("0")){
                            //结果
                            JSONObject json_result=jsonObject.getJSONObject("result");

                            // All eight keys are read before any view changes, so one missing key
                            // throws and nothing on screen is updated. A JSON null arrives as the
                            // text "null".
                            String zi=json_result.getString("zi");
                            String py=json_result.getString("py");
                            String pinyin=json_result.getString("pinyin");
                            String wubi=json_result.getString("wubi");
                            String bushou=json_result.getString("bushou");
                            String bihua=json_result.getString("bihua");
                            String jijie=json_result.getString("jijie");
                            String xiangjie=json_result.getString("xiangjie");
                            
                            // Empty text or "null" is shown as "~". Example: "bihua": null reads
                            // as "null" and displays "~", while "bihua": "9" displays 9.
                            if(zi==null||zi.equals("null")||zi.equals("")){
                                tv_zi_xinhuazidian.setText("~");
                            }else{
                                tv_zi_xinhuazidian.setText(zi);
                            }

                            if(py==null||py.equals("null")||py.equals("")){
                                tv_py_xinhuazidian.setText("~");
                            }else{
                                tv_py_xinhuazidian.setText(py);
                            }

                            if(pinyin==null||pinyin.equals("null")||pinyin.equals("")){
                                tv_pinyin_xinhuazidian.setText("~");
                            }else{
                                tv_pinyin_xinhuazidian.setText(pinyin);
                            }

                            if(wubi==null||wubi.equals("null")||wubi.equals("")){
                                tv_wubi_xinhuazidian.setText("~");
                            }else{
                                tv_wubi_xinhuazidian.setText(wubi);
                            }

                            if(bushou==null||bushou.equals("null")||bushou.equals("")){
                                tv_bushou_xinhuazidian.setText("~");
                            }else{
                                tv_bushou_xinhuazidian.setText(bushou);
                            }

                            if(bihua==null||bihua.equals("null")||bihua.equals("")){
                                tv_bihua_xinhuazidian.setText("~");
                            }else{
                                tv_bihua_xinhuazidian.setText(bihua);
                            }

                            if(jijie==null||jijie.equals("null")||jijie.equals("")){
                                tv_jijie_xinhuazidian.setText("~");
                            }else{
                                tv_jijie_xinhuazidian.setText(jijie);
                            }

                            if(xiangjie==null||xiangjie.equals("null")||xiangjie.equals("")){
                                tv_xiangjie_xinhuazidian.setText("~");
                            }else{
                                tv_xiangjie_xinhuazidian.setText(xiangjie);
                            }

                            // Made visible only after all eight fields hold this response's
                            // values.
                            line_neirong_xinhuazidian.setVisibility(View.VISIBLE);
                        }else{
                            Toast.makeText(ac, "请输入正确", Toast.LENGTH_LONG).show();
                        }

                        // Runs after both the result branch and the error_code branch. The catch
                        // repeats it when parsing stops early.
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
                // Network errors, timeouts and cancellation end here. The panel keeps what it
                // showed before.
                LoadingDialog.cancelDialogForLoading();
                Toast.makeText(ac, "加载失败", Toast.LENGTH_LONG).show();
            }
        });
    }
}
