/*
 * Drives MainActivity under Robolectric, starting it from the manifest's launcher intent. Setup
 * gives every track a 2000 ms length and records each data source as its asset offset. It also
 * resets the static companion state so each test begins at track 0 with no ad tap counted.
 * assertPlaying checks the loaded asset, the play state and position, and that only the chosen row
 * is highlighted with its play icon visible. The tests cover the initial list, row taps that
 * alternate with an ad when one is ready, the play/pause button and user seeking.
 */
package audio.islam.abdullo

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.InterstitialAd

import org.jetbrains.anko.backgroundColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var rec: RecyclerView

    @Before
    fun start() {
        // The device's part: every track lasts two seconds, and a data source is its asset's offset
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // The data source is turned into the asset's start offset, so comparing sources tells
        // which lectureN.mp3 was loaded.
        DataSource.setFileDescriptorTransform { _, offset -> "$offset" }
        // Companion fields are static and keep their values between tests, so they are reset
        // before each activity is built.
        MainActivity.countAdClick = 0
        MainActivity.position = 0
        // Started as the launcher starts it, from the manifest's launcher entry
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<MainActivity>
        activity = Robolectric.buildActivity(launcher, launch).setup().get()
        rec = activity.findViewById(R.id.recycler)
    }

    /**
     * This only returns holders for rows that are laid out. All three rows are expected to be on
     * screen.
     */
    private fun row(pos: Int) = rec.findViewHolderForAdapterPosition(pos) as MyAdapter.ViewHolder

    private fun tap(pos: Int) {
        row(pos).rel.performClick()
        // Running queued main-looper work lets any state the tap posts settle before assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertPlaying(pos: Int, playing: Boolean) {
        val asset = activity.assets.openFd("lecture${pos + 1}.mp3").startOffset
        assertEquals(DataSource.toDataSource("$asset"), shadowOf(MainActivity.mediaPlayer).dataSource)
        assertEquals(playing, MainActivity.mediaPlayer.isPlaying)
        assertEquals(pos, MainActivity.position)
        for (i in 0..2) {
            val color = if (i == pos) R.color.bt_accent else R.color.white
            assertEquals(ContextCompat.getColor(activity, color), row(i).cv.backgroundColor)
            assertEquals(if (i == pos) View.VISIBLE else View.INVISIBLE, row(i).imgItemPlay.visibility)
        }
    }

    @Test
    fun showsTracksWithFirstReady() {
        assertEquals(3, rec.adapter!!.itemCount)
        assertEquals("2-ma'ruza", row(1).txtTitle.text)
        assertEquals("0:02", row(1).tvDuration.text)
        assertPlaying(0, false)
        assertEquals(2000, activity.findViewById<SeekBar>(R.id.seekBar).max)
    }

    @Test
    fun rowTapPlaysThatTrackAndEverySecondShowsReadyAdInstead() {
        // In this trace the first tap plays track 2. The second tap shows the ready ad, and
        // playback of track 2 resumes when it closes. The third tap switches to track 0 and plays
        // it. The fourth tap shows an ad again, so track 0 stays paused.
        tap(2)
        assertPlaying(2, true)
        tap(1)
        assertPlaying(2, true)
        activity.pauseMp3()
        tap(0)
        assertPlaying(0, true)
        activity.pauseMp3()
        tap(1)
        assertPlaying(0, false)
        // No ad ready: the second tap switches the track
        MainActivity.mInterstitialAd = InterstitialAd(activity)
        MainActivity.countAdClick = 1
        tap(1)
        assertPlaying(1, true)
    }

    @Test
    fun playPauseButtonAndSeekBar() {
        val button = activity.findViewById<Button>(R.id.btnPlay)
        val seekBar = activity.findViewById<SeekBar>(R.id.seekBar)
        button.performClick()
        assertTrue(MainActivity.mediaPlayer.isPlaying)
        assertEquals("Pause", button.text)
        // The runnable posted in onCreate reposts with a 1000 ms delay. Advancing one second runs
        // it once while the player is playing, so progress moves past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(seekBar.progress > 0)
        // The listener is called directly with fromUser true, which is the only path that seeks
        // the player.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 1500, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1500, MainActivity.mediaPlayer.currentPosition)
        button.performClick()
        assertFalse(MainActivity.mediaPlayer.isPlaying)
        assertEquals("Play", button.text)
    }
}
