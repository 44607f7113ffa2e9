/*
 * Drives NetTask end to end with ClientParams built as the app's screens build them, against
 * AppRun's local server, and checks the parsed ResponseBody objects. send bridges the asynchronous
 * call: a main-looper Handler stores msg.obj in a one-element array, and AppRun.waitFor polls
 * until it is set. login, collected and collect build the three request kinds tested: a sorted
 * form call parsed into a class, a list call parsed through a Gson TypeToken, and a RESTful POST
 * or DELETE. The last test points HttpUrlConnectionLoader.baseUrl at a local HttpServer to see how
 * failures reach the handler, then calls AppRun.server() again.
 */
package com.dorlevel.idujing.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.UserInfo;
import com.dorlevel.idujing.playutil.service.DocumentInfo;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The request path as the screens use it: NetTask + ClientParams built the way the screens build
 * them, parsed into the screens' pojos, against the content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTaskTest {

    @Before
    public void setUp() {
        AppRun.reset();
        AppRun.server();
        // Each test starts logged out; the collection test logs in and saves the user itself.
        LocalData.loginOut();
    }

    /** Sends the request as a screen does and returns what its handler gets in msg.obj. */
    private static ResponseBody send(ClientParams params, Type typeToken, Class<? extends ResponseBody> clazz) {
        // A one-element array lets the anonymous handler store a result that the lambda passed to
        // waitFor can read, since that lambda may only capture effectively final locals.
        final Object[] got = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg.obj;
            }
        };
        // A class makes NetTask parse into that class, otherwise the TypeToken is used; the
        // helpers here always pass exactly one of the two.
        if (clazz != null) {
            new NetTask(handler.obtainMessage(0), params, clazz).execution();
        } else {
            new NetTask(handler.obtainMessage(0), params, typeToken).execution();
        }
        // Waits up to 20000 ms, and on failure the message names the params that got no answer.
        assertTrue("no answer for " + params, AppRun.waitFor(() -> got[0] != null, 20000));
        ResponseBody body = (ResponseBody) got[0];
        // Success and error answers alike arrive with base filled in, which the error test relies
        // on when it reads code and message.
        assertNotNull(body.base);
        return body;
    }

    /** PswLoginActivity.login(). */
    private static UserInfo login(String phone, String password) {
        ClientParams params = new ClientParams();
        params.domain = "https://api.example/";
        params.url = "Api/Public/loginByPwd";
        params.params = CommonTools.sortStringArray(new String[]{"phone=" + phone, "password=" + password});
        return (UserInfo) send(params, null, UserInfo.class);
    }

    /** AlbumActivity.load() for type "collect": the ids of the user's collected documents. */
    private static List<String> collected() {
        ClientParams params = new ClientParams();
        params.domain = "https://app.reader.example/";
        // Besides the two paging values, ShareData.getOnline() supplies one more parameter string,
        // and the whole array is sorted like the others.
        params.params = CommonTools.sortStringArray(new String[]{"pagesize=10", "pagenum=1", ShareData.getOnline()});
        params.url = "Api/Recommend/mycollect";
        ResponseBody body = send(params, new TypeToken<List<DocumentInfo>>() {
        }.getType(), null);
        assertEquals("200", body.base.code);
        List<String> ids = new ArrayList<>();
        // The TypeToken makes each element of body.list a DocumentInfo, so the cast holds for
        // every row.
        for (Object info : body.list) {
            ids.add(((DocumentInfo) info).id);
        }
        return ids;
    }

    /** AlbumItemActivity.collect(): POST to collect, DELETE to take it back. */
    private static ResponseBody collect(String docuId, boolean isCollect) {
        ClientParams params = new ClientParams();
        params.isRestFul = true;
        // isCollect names the current state: false means not yet collected, so a POST carries
        // album_id; true means collected, so a DELETE addresses user id and document id in the
        // path and sends no params.
        if (!isCollect) {
            params.params = CommonTools.sortStringArray(new String[]{"album_id=" + docuId});
            params.url = "Rbapi/Collection/Album";
        } else {
            params.http_method = "DELETE";
            params.url = "Rbapi/Collection/Album/" + LocalData.getUserId() + "/" + docuId;
        }
        return send(params, null, ResponseBody.class);
    }

    @Test
    public void passwordLoginGivesTheUserAndAWrongPasswordTheServersMessage() {
        UserInfo user = login("13800000001", "123456");
        assertEquals("200", user.base.code);
        assertEquals("1", user.id);
        assertEquals("13800000001", user.phone);
        assertEquals("0", user.level);
        assertFalse(user.token.isEmpty());

        UserInfo wrong = login("13800000001", "654321");
        assertEquals("0", wrong.base.code);
        assertEquals("密码错误", wrong.base.message);
    }

    @Test
    public void restCollectThenDeleteChangesTheUsersCollection() {
        // Saving the user gives LocalData.getUserId() the id that collect puts into the DELETE
        // path.
        LocalData.saveUserInfo(AppRun.app(), login("13800000001", "123456"));
        assertFalse(collected().contains("102"));

        ResponseBody created = collect("102", false);
        assertEquals("200", created.base.code);
        assertTrue(collected().contains("102"));

        ResponseBody deleted = collect("102", true);
        assertEquals("200", deleted.base.code);
        assertFalse(collected().contains("102"));

        // A REST error keeps its status and the server's message.
        ResponseBody again = collect("102", true);
        // Deleting a collection that no longer exists gives the REST status 404 as the code
        // instead of a success.
        assertEquals("404", again.base.code);
        assertEquals("not collected", again.base.message);
    }

    @Test
    public void anApiErrorStatusAndAnEmptyAnswerReachTheHandlerAsErrors() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress() for the
        // base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Api/Broken/status", x -> {
            // A length of -1 sends no body: this context answers 500 and the next one 200, both
            // empty.
            x.sendResponseHeaders(500, -1);
            x.close();
        });
        server.createContext("/Api/Broken/empty", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        try {
            // baseUrl is static and affects every later request, so the finally block calls
            // AppRun.server() again once the test is done; these params set no domain.
            HttpUrlConnectionLoader.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Type list = new TypeToken<List<DocumentInfo>>() {
            }.getType();
            ClientParams status = new ClientParams();
            status.url = "Api/Broken/status";
            ResponseBody failed = send(status, list, null);
            assertEquals("500", failed.base.code);
            assertEquals("网络异常，请稍后重试", failed.base.message);

            ClientParams empty = new ClientParams();
            empty.url = "Api/Broken/empty";
            ResponseBody nothing = send(empty, list, null);
            // A 200 with no body is reported with an empty code and a message of its own,
            // different from the one for an error status.
            assertEquals("", nothing.base.code);
            assertEquals("网络不给力,请检查", nothing.base.message);
        } finally {
            server.stop(0);
            AppRun.server();
        }
    }
}
