// The library's example: plays the app's part under Robolectric. It serves a config and the hosts
// given as -Dhosts="host=ip,ip;host=ip" from the server stand-in, starts the SDK against it,
// resolves each host, prints what the analytics stand-in received, then clicks a reward view.
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.vivo.analytics.VivoSDKTracker;
import com.vivo.analytics.core.event.Event;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import analytics.collect.EventParams;
import analytics.collect.Monitor;
import app.ads.base.config.AdConfig;
import app.ads.core.model.AdData;
import app.ads.core.model.AdInfo;
import app.ads.core.ui.view.listener.AdClickHandler;
import reward.dialog.RewardDialogView;
import standin.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Map<String, String[]> hosts = new LinkedHashMap<>();
        // -Dhosts must be set: without it the default "" splits into one empty entry, and parts[1]
        // fails, as it does for any entry without "=".
        for (String entry : System.getProperty("hosts", "").split(";")) {
            // The limit of 2 splits on the first "=" only, so any later "=" stays in the value.
            String[] parts = entry.split("=", 2);
            hosts.put(parts[0].trim(), parts[1].trim().split(","));
        }
        JSONObject config = new JSONObject().put("accountId", "1001").put("secret", "example-secret")
                .put("firstEnable", 2).put("expireTime", 60).put("monitorSwitch", true)
                .put("preParseSwitch", true).put("preParseDomains", new JSONArray(hosts.keySet()));
        DnsServer server = new DnsServer(config, hosts);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so the server address is stored before Monitor.send starts the
        // SDK.
        context.getSharedPreferences("http-dns-config_example", 0).edit()
                .putString("httpServerIps", server.getAddress()).commit();

        Monitor.send(context, new EventParams.Builder().setTag("example").build());
        // the config fetch, then the pre-parse 500 ms later
        while (server.getRequests().isEmpty()) {
            // Polls every 20 ms, with no time limit, until the server has seen its first request.
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // Moves Robolectric's clock on by 500 ms rather than sleeping through the delay.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // Waits at most 100 × 20 ms, about 2 s, for more requests than hosts; with two hosts that
        // means at least three.
        for (int i = 0; i < 100 && server.getRequests().size() <= hosts.size(); i++) {
            Thread.sleep(20);
        }
        for (String host : hosts.keySet()) {
            // A null protocol is neither "local" nor "http", so each host is resolved by the
            // config's own strategy.
            System.out.println(host + " -> " + Arrays.toString(Monitor.resolve(host, null)));
        }
        for (Event event : VivoSDKTracker.takeEvents()) {
            System.out.println("analytics event: " + event.getParams().get("monitor"));
        }
        server.stop();

        RewardDialogView view = new RewardDialogView(context);
        // Bottom style, full screen and background clicks enabled.
        view.setup(new AdConfig(AdConfig.STYLE_BOTTOM, true, true), new AdData("Reward", "Watch to earn", "Claim"), "slot-1", 1080, 1920);
        view.setTouchHandler(new AdClickHandler() {
            @Override
            public void onButtonClick(AdInfo info, int source) {
                System.out.println("button click: slot " + info.getSlotId() + " at " + info.getClickX() + "," + info.getClickY() + " source " + source);
            }

            @Override
            public void onAreaClick(AdInfo info, int source) {
                System.out.println("area click: slot " + info.getSlotId() + " source " + source);
            }
        });
        view.onPrepare();
        // Attaching the view to an activity that has been set up lets it be measured and laid out
        // before the click.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        ArrayList<View> buttons = new ArrayList<>();
        // Finds the button by the "Claim" label given in AdData; get(0) fails if no view carries
        // that label.
        view.findViewsWithText(buttons, "Claim", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }
}
