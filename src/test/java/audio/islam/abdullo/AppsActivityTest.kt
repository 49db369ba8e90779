/*
 * Checks with Robolectric that MainActivity's Apps button starts AppsActivity and that its list
 * shows nine apps, each with an icon and title. A row tap should open the market: listing, and
 * when nothing resolves that intent it should fall back to the https listing.
 */
package audio.islam.abdullo

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.Button
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class AppsActivityTest {
    @Test
    fun opensStoreListingOfTappedApp() {
        // MainActivity prepares a track in onCreate, so the shadow player needs media info for any
        // data source. Here every track lasts 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.btnApps).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(AppsActivity::class.java.name, started.component!!.className)
        val apps = Robolectric.buildActivity(AppsActivity::class.java, started).setup().get()
        val adapter = apps.findViewById<RecyclerView>(R.id.recApps).adapter as AppsActivity.AppsAdapter
        assertEquals(9, adapter.itemCount)
        // Each holder is created and bound by hand for positions 0 to 8, so every row can be
        // checked without a RecyclerView layout pass.
        val rows = (0..8).map { adapter.createViewHolder(FrameLayout(apps), 0).apply { adapter.bindViewHolder(this, it) } }
        rows.forEach { assertNotNull(it.imgApp.drawable) }
        assertEquals("Sahobai kiromlar (1-qism)- Abdullo Domla Mp3", rows[0].txtTitle.text)
        assertEquals("Русча - Ўзбекча Аудио - Диалоглар (Офлайн)", rows[8].txtTitle.text)

        // Without activity checking, Robolectric records any started intent, so the market: URI is
        // what gets opened.
        rows[6].root.performClick()
        assertEquals(Uri.parse("market://details?id=samplecoder.tj.taomlar"), shadowOf(apps).nextStartedActivity.data)

        // No store app: market: resolves to nothing, and the web listing opens instead
        val web = Uri.parse("https://play.google.com/store/apps/details?id=samplecoder.tj.taomlar")
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(apps.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, web), browser)
        // From here on, startActivity fails for intents that no activity resolves. Only the https
        // intent was registered, so the market: attempt fails and the fallback has to run.
        shadowOf(apps.application).checkActivities(true)
        rows[6].root.performClick()
        assertEquals(web, shadowOf(apps).nextStartedActivity.data)
    }
}
