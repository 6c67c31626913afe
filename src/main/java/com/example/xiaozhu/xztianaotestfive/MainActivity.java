package com.example.xiaozhu.xztianaotestfive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.example.xiaozhu.xztianaotestfive.fragment.ChengYuCiDianFragment;
import com.example.xiaozhu.xztianaotestfive.fragment.XieHouYuFragment;
import com.example.xiaozhu.xztianaotestfive.fragment.XinHuaZiDianFragment;

/**
 * The app's start: one lookup screen at a time, switched by the three tabs.
 */
public class MainActivity extends FragmentActivity {
    RadioGroup rg_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment fragment;
                if (checkedId == R.id.rb_xinhuazidian) {
                    fragment = new XinHuaZiDianFragment();
                } else if (checkedId == R.id.rb_xiehouyu) {
                    fragment = new XieHouYuFragment();
                } else {
                    fragment = new ChengYuCiDianFragment();
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, fragment).commit();
            }
        });
        // opens on 成语词典
        rg_main.check(R.id.rb_chengyucidian);
    }
}
