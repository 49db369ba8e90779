/*
 * Plays the lecture MP3s bundled as assets. onCreate lists the tracks through MyAdapter, loads the
 * track at the shared position into the player without starting it, wires the seek bar and
 * play/pause button, and loads an interstitial ad. The player, ad, position and tap counter live
 * in the companion object so other code can reach them. When the ad closes, playback resumes if
 * playAfterAd is set and a new ad is loaded. A main-looper runnable copies the play position into
 * the seek bar each second until onDestroy removes it and then releases the player.
 */
package audio.islam.abdullo

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The player: the lectures from the assets, a seek bar and a play/pause button. MyAdapter switches
 * the track on a row tap.
 */
class MainActivity : AppCompatActivity() {
    /**
     * The list index of each entry is the track position shared with MyAdapter. The last field is
     * a fixed duration label that the list displays as given.
     */
    private val tracks = listOf(
        RecyclerItem("lecture1.mp3", "1-ma'ruza", R.drawable.app_icon, "0:01"),
        RecyclerItem("lecture2.mp3", "2-ma'ruza", R.drawable.app_icon, "0:02"),
        RecyclerItem("lecture3.mp3", "3-ma'ruza", R.drawable.app_icon, "0:03")
    )
    private lateinit var seekBar: SeekBar
    private lateinit var btnPlay: Button
    private val handler = Handler(Looper.getMainLooper())

    // Moves the seek bar along with playback once a second.
    private val updateSeekBar = object : Runnable {
        override fun run() {
            // The units match because initializeSeekBar sets max to the track duration in
            // milliseconds. A 2000 ms track therefore spans progress 0 to 2000.
            seekBar.progress = mediaPlayer.currentPosition
            // The runnable reposts itself, so this loop runs until onDestroy removes it.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The player is assigned before the adapter, listeners and initializeSeekBar, because all
        // of them go through this companion reference.
        mediaPlayer = MediaPlayer()

        val rec = findViewById<RecyclerView>(R.id.recycler)
        rec.layoutManager = LinearLayoutManager(this)
        val adapter = MyAdapter(tracks, this)
        rec.adapter = adapter
        adapter.itemChange(position)

        seekBar = findViewById(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // updateSeekBar's programmatic progress changes also reach this listener. The
                // fromUser check keeps each tick from seeking the player to where it already is.
                if (fromUser) mediaPlayer.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        btnPlay = findViewById(R.id.btnPlay)
        btnPlay.setOnClickListener { if (mediaPlayer.isPlaying) pauseMp3() else playMp3() }
        findViewById<Button>(R.id.btnApps).setOnClickListener {
            startActivity(Intent(this, AppsActivity::class.java))
        }

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-3940256099942544/1033173712"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                // After the ad is shown it is no longer loaded, so a new one is requested for the
                // next show.
                if (playAfterAd) playMp3()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        // This needs seekBar assigned above. It prepares the track at position but leaves it
        // paused.
        initializeSeekBar(position)
        handler.post(updateSeekBar)
    }

    override fun onDestroy() {
        handler.removeCallbacks(updateSeekBar)
        // The callbacks are removed before release, so the runnable never reads a released player.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Loads track pos into the stopped mediaPlayer; the seek bar spans the track's length.
     */
    fun initializeSeekBar(pos: Int) {
        // reset returns the player to the idle state, so setDataSource is allowed even when a
        // track was already loaded. prepare() is synchronous, so duration is ready on the next
        // lines.
        mediaPlayer.reset()
        val afd = assets.openFd(tracks[pos].assetName)
        mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        mediaPlayer.prepare()
        seekBar.max = mediaPlayer.duration
        seekBar.progress = 0
    }

    fun playMp3() {
        mediaPlayer.start()
        btnPlay.setText(R.string.pause)
    }

    fun pauseMp3() {
        mediaPlayer.pause()
        btnPlay.setText(R.string.play)
    }

    /**
     * These are static fields shared by every MainActivity instance and by MyAdapter. They keep
     * their values across activity re-creation.
     */
    companion object {
        var countAdClick = 0
        lateinit var mInterstitialAd: InterstitialAd
        lateinit var mediaPlayer: MediaPlayer
        var playAfterAd = false
        var position = 0
    }
}
