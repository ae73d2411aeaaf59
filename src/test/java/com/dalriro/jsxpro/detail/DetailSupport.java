package com.dalriro.jsxpro.detail;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.server;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The stock detail tests' shared steps: a quote as the app reads it, the detail screen it opens. */
final class DetailSupport {
    private DetailSupport() {
    }

    /** GET on the server stand-in, as text. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The /quote/ reply of a code routed by the app's quote routing, and the screen it starts. */
    static ActivityMarketDetailContainer open(String code) throws Exception {
        server();
        String quote = get(AppConstants.emptyText + "/quote/?code=" + code);
        CommonUtils.openQuoteDetail(RuntimeEnvironment.getApplication(), quote);
        ActivityMarketDetailContainer activity = launch(nextStarted());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return activity;
    }

    /**
     * Like AppTestSupport.waitFor, but also moves the main looper's clock on, so the screens'
     * postDelayed steps (100-500 ms) run: up to about 10 s.
     */
    static boolean settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 350; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(30);
        }
        return false;
    }

    /** The added fragment of a class (tabs and overview children). */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }
}
