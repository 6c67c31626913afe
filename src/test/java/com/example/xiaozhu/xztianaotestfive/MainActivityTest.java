package com.example.xiaozhu.xztianaotestfive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs each lookup as a user does, from MainActivity's tabs to the stand-in server of stubs/, which
 * the JVM reaches as its HTTP proxy while the app keeps its URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static Process stub;
    MainActivity activity;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/LookupStub.java", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabsSwitchScreens() {
        assertEquals("成语词典", text(R.id.tv_title));
        tab(R.id.rb_xinhuazidian);
        assertEquals("新华字典", text(R.id.tv_title));
        tab(R.id.rb_xiehouyu);
        assertEquals("歇后语查询", text(R.id.tv_title));
        tab(R.id.rb_chengyucidian);
        assertEquals("成语词典", text(R.id.tv_title));
    }

    @Test
    public void idiomLookup() throws Exception {
        assertFalse(activity.findViewById(R.id.line_neirong_chengyucidian).isShown());
        search(R.id.ed_word_chengyucidian, R.id.rela_sousuo_chengyucidian, "亡羊补牢");
        assertFields("chengyu.tsv", "亡羊补牢", R.id.tv_bushou_chengyucidian, R.id.tv_head_chengyucidian,
                R.id.tv_pinyin_chengyucidian, R.id.tv_chengyujs_chengyucidian, R.id.tv_from__chengyucidian,
                R.id.tv_example_chengyucidian, R.id.tv_yufa_chengyucidian, R.id.tv_ciyujs_chengyucidian,
                R.id.tv_yinzhengjs_chengyucidian, R.id.tv_tongyi_chengyucidian, R.id.tv_fanyi_chengyucidian);
        assertEquals("~", text(R.id.tv_yinzhengjs_chengyucidian));
        assertTrue(activity.findViewById(R.id.line_neirong_chengyucidian).isShown());

        search(R.id.ed_word_chengyucidian, R.id.rela_sousuo_chengyucidian, "一二三四");
        assertEquals("请输入正确的成语", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void characterLookup() throws Exception {
        tab(R.id.rb_xinhuazidian);
        search(R.id.ed_sousuo_xinhuazidian, R.id.rela_sousuo_xinhuazidian, "水");
        assertFields("xhzd.tsv", "水", R.id.tv_zi_xinhuazidian, R.id.tv_py_xinhuazidian,
                R.id.tv_pinyin_xinhuazidian, R.id.tv_wubi_xinhuazidian, R.id.tv_bushou_xinhuazidian,
                R.id.tv_bihua_xinhuazidian, R.id.tv_jijie_xinhuazidian, R.id.tv_xiangjie_xinhuazidian);
        assertEquals("~", text(R.id.tv_xiangjie_xinhuazidian));
        assertTrue(activity.findViewById(R.id.line_neirong_xinhuazidian).isShown());

        search(R.id.ed_sousuo_xinhuazidian, R.id.rela_sousuo_xinhuazidian, "龘");
        assertEquals("请输入正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sayingsSearch() throws Exception {
        tab(R.id.rb_xiehouyu);
        search(R.id.ed_sousuo_xinhuazidian, R.id.rela_sousuo_xinhuazidian, "和尚");
        ListView list = activity.findViewById(R.id.lsitview_id);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        String[][] expected = {{"和尚打伞", "无法无天"}, {"丈二和尚", "摸不着头脑"}};
        for (int i = 0; i < expected.length; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.question_listview)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.answer_listview)).getText().toString());
        }

        search(R.id.ed_sousuo_xinhuazidian, R.id.rela_sousuo_xinhuazidian, "老虎");
        assertEquals("未找到相关词汇", ShadowToast.getTextOfLatestToast());
    }

    /** On each screen, a non-2xx answer, one without the expected keys, and a refused connection. */
    @Test
    public void failedLookupsCloseTheDialog() throws Exception {
        int[] status = {500};
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status[0], 2);
            exchange.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        broken.start();
        String stubPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        int[][] screens = {{R.id.rb_chengyucidian, R.id.ed_word_chengyucidian, R.id.rela_sousuo_chengyucidian},
                {R.id.rb_xinhuazidian, R.id.ed_sousuo_xinhuazidian, R.id.rela_sousuo_xinhuazidian},
                {R.id.rb_xiehouyu, R.id.ed_sousuo_xinhuazidian, R.id.rela_sousuo_xinhuazidian}};
        try {
            for (int answer : new int[] {500, 200, 0}) {
                status[0] = answer;
                if (answer == 0) {
                    broken.stop(0);
                }
                for (int[] screen : screens) {
                    tab(screen[0]);
                    ShadowToast.reset();
                    search(screen[1], screen[2], "水");
                    assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            broken.stop(0);
            System.setProperty("http.proxyPort", stubPort);
        }
    }

    @Test
    public void emptyFieldSendsNothing() {
        activity.findViewById(R.id.rela_sousuo_chengyucidian).performClick();
        assertEquals("请输入", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    void tab(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types text, taps the search row, and waits, a bounded while, for the loading dialog to go. */
    void search(int field, int row, String text) throws InterruptedException {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(row).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        for (int i = 0; i < 400 && loading.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }

    /** The views show the word's fields from the stub's data file, in order, "~" for an empty one. */
    void assertFields(String file, String word, int... views) throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs", file), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (fields[0].equals(word)) {
                for (int i = 0; i < views.length; i++) {
                    assertEquals(fields[i + 1].isEmpty() ? "~" : fields[i + 1], text(views[i]));
                }
                return;
            }
        }
        throw new AssertionError(word + " is not in " + file);
    }
}
