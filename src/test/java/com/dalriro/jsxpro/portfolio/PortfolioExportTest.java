/*
 * Exports holdings from the Portfolio tab and checks both the file the app writes and the intents
 * it then starts to share or open that file. setUp gives a fresh user a holding bought and then
 * partly sold, plus a second holding. It also moves external storage to the Download folder's
 * parent, so files saved to Downloads fall under a root that FileProvider will serve. Each test
 * waits for the export dialog, checks its message, presses a button and reads the chooser that
 * follows. The last test deletes a holding on the server first to get a failed export.
 */
package com.dalriro.jsxpro.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Export: the stand-in's sheet of the holdings saved as a file, then shared or saved to Downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Pf.SCREEN)
public class PortfolioExportTest {
    /**
     * Holder written inside the chooser lambda so the caught intent can be read after the wait.
     */
    private final Intent[] next = new Intent[1];

    @Before
    public void setUp() throws Exception {
        Pf.newUser();
        Pf.holding("BBCA", 2, 1000, "2024-01-02");
        // buysell 2 is a sale here: one of the two lots is sold at 1100, which appears as a SELL
        // line in the sheet.
        Pf.trx("BBCA", 2, 1, 1100, 0.15, "2024-01-03");
        Pf.holding("TLKM", 1, 2000, "2024-01-02");
        // a phone's Download folder lies in its external storage (the host keeps them apart) and
        // exists; FileProvider's roots are read afresh as in a new process
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Makes the Download folder lie inside what the framework reports as external storage.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // FileProvider keeps its parsed path roots in a static cache; clearing it makes the next
        // lookup rebuild them against the storage directory set above instead of reusing roots
        // from an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private Intent chooser() throws InterruptedException {
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null));
        // Sharing goes through a chooser, whose wrapped intent carries the real action.
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        return next[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void allHoldingsAreExportedAndShared() throws Exception {
        MainMenuActivity tab = Pf.openTab(3);
        AlertDialog dialog = Pf.after(() -> shadowOf(tab).clickMenuItem(R.id.action_export));
        assertTrue(Pf.message(dialog), Pf.message(dialog).startsWith("Name: export_all.xls\nSize: "));

        String sheet = new String(Files.readAllBytes(new File(tab.getExternalCacheDir(), "export_all.xls").toPath()), StandardCharsets.UTF_8);
        // Values follow from setUp: 2 lots bought at 1000 with 0.15% brokerage average 1000 ×
        // 1.0015 = 1001.50, and the one remaining lot of 100 shares is worth 100150.00.
        assertTrue(sheet, sheet.contains("BBCA\tBank Central Asia Tbk.\t1\t1001.50\t100150.00\t") && sheet.contains("\t9685.00\t"));
        assertTrue(sheet, sheet.contains("TLKM\t") && sheet.contains("2024-01-03 10:00\tBBCA\tSELL\t1\t1100.00"));

        Pf.press(dialog, Pf.OK);
        Intent send = chooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Portfolio Export", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is built from the provider authority and the download path name, so the file
        // must lie under the Download root set up above.
        assertEquals("content://com.dalriro.jsxpro.provider/download/export_all.xls", stream.toString());
    }

    @Test
    public void oneHoldingIsExportedAndSavedToDownloads() throws Exception {
        MainMenuActivity tab = Pf.openTab(3);
        // Adapter position 1 is the first holding's row, as the file name asserted next confirms.
        View row = Pf.list(tab).findViewHolderForAdapterPosition(1).itemView;
        AlertDialog dialog = Pf.after(() -> Pf.popup(row.findViewById(R.id.popup_menu), R.id.action_export));
        assertTrue(Pf.message(dialog), Pf.message(dialog).startsWith("Name: export_BBCA.xls"));

        // The export dialog's negative button saves a copy to Downloads and brings up a second
        // dialog naming its path.
        AlertDialog saved = Pf.after(() -> dialog.getButton(Pf.NEGATIVE).performClick());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "export_BBCA.xls");
        assertEquals("Saved at: " + copy.getPath(), Pf.message(saved));
        String sheet = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8);
        // A single-holding export must not include the other holding.
        assertTrue(sheet, sheet.contains("BBCA\t") && !sheet.contains("TLKM"));

        Pf.press(saved, Pf.OK);
        Intent view = chooser();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Opening the saved file uses a view intent typed with the spreadsheet MIME type.
        assertEquals("application/vnd.ms-excel", view.getType());
    }

    @Test
    public void exportRefusedByTheServerClosesTheWaitAndSaysSo() throws Exception {
        MainMenuActivity tab = Pf.openTab(3);
        // the holding is gone on the server while the list still shows it
        Pf.get("/jpv1/api.php?q=portfoliodel&userid=" + Pf.userid + "&delid=" + Pf.pid("BBCA"));
        View row = Pf.list(tab).findViewHolderForAdapterPosition(1).itemView;
        AlertDialog dialog = Pf.after(() -> Pf.popup(row.findViewById(R.id.popup_menu), R.id.action_export));
        assertTrue(dialog != null && Pf.message(dialog).startsWith("Error: Unexpected code"));
        // No progress dialog may still be showing after the failure, so the wait indicator must
        // have been dismissed.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
