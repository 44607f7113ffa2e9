package com.dorlevel.idujing.mine;

import com.dorlevel.idujing.AppRun;
import com.dorlevel.idujing.UserInfo;
import com.dorlevel.idujing.util.LocalData;
import com.dorlevel.idujing.util.ShareData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test setup: a user logged in as the login screens leave it (SignInTest goes through those screens). */
public final class SignedIn {
    private SignedIn() {
    }

    /** Posts k=v&k=v to the stand-in server's Api path and returns the answer. */
    public static JsonObject post(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void as(String phone, String password) {
        JsonObject answer = post("Api/Public/loginByPwd", "phone=" + phone + "&password=" + password);
        UserInfo user = new Gson().fromJson(answer.get("info"), UserInfo.class);
        LocalData.saveUserInfo(AppRun.app(), user);
        ShareData.setShareStringData("token", user.token);
    }
}
