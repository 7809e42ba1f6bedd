package com.torberio.bagibagi.fragment;

import android.Manifest;
import android.widget.ListView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class MissionListFragmentTest extends AppTestBase {

    private void logIn(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/bagibagi/api/v1/auth/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("phone_number=" + phone.replace("+", "%2B") + "&is_need_verification=false").getBytes("UTF-8"));
        }
        String body;
        try (InputStream in = c.getInputStream()) {
            body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        AuthManager auth = new AuthManager(app);
        auth.saveUser(new JSONObject(body));
        auth.setVerified(true);
    }

    @Test
    public void explore() throws Exception {
        long t0=System.currentTimeMillis();
        logIn("+6281234567890");
        System.out.println("T login "+(System.currentTimeMillis()-t0));
        grant(Manifest.permission.PACKAGE_USAGE_STATS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        System.out.println("T setup "+(System.currentTimeMillis()-t0));
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        idleUntil("tab", () -> true);
        final ListView list = (ListView) main.findViewById(R.id.list_event);
        idleUntil("missions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        System.out.println("T list "+(System.currentTimeMillis()-t0));
        System.out.println("COUNT " + list.getAdapter().getCount());
    }
}
