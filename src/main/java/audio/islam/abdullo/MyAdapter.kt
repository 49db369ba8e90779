/*
 * Drives the track list: each RecyclerItem becomes a card showing its title, image and duration.
 * The row at lastSelectedPosition gets the accent colour and a visible play icon. Selection
 * changes from outside through itemChange or from a row click, and both call notifyDataSetChanged
 * so every visible row rebinds. A row click works with static state on MainActivity. It either
 * shows an interstitial ad, or stops the player and has MainActivity set up and play the clicked
 * track. The click path casts the context to MainActivity.
 */
package audio.islam.abdullo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.github.siyamed.shapeimageview.RoundedImageView

import org.jetbrains.anko.backgroundColor

class MyAdapter(
    private val listItems: List<RecyclerItem>,
    internal val mContext: Context
) : RecyclerView.Adapter<MyAdapter.ViewHolder>() {


    /**
     * Starts at 0, so the first item is highlighted before any click.
     */
    internal var lastSelectedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.recycler_it, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyAdapter.ViewHolder, position: Int) {
        val item = listItems[position]
        holder.txtTitle.text = item.title
        // Exactly one row matches: with lastSelectedPosition 2, rows 0, 1 and 3 get white cards
        // and an INVISIBLE play icon. INVISIBLE still keeps the icon's space.
        val selected = position == lastSelectedPosition
        holder.imgItemPlay.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        // Both branches set a colour because a recycled holder would otherwise keep the previous
        // row's background.
        holder.cv.backgroundColor = if (selected) ContextCompat.getColor(mContext, R.color.bt_accent) else ContextCompat.getColor(mContext, R.color.white)
        holder.img.setImageResource(item.imgId)
        holder.tvDuration.text = item.duration
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    fun itemChange(pos: Int) {
        lastSelectedPosition = pos
        // A full refresh is used so that both the old and the new selected rows rebind.
        notifyDataSetChanged()
    }

    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var cv: CardView = itemView.findViewById(R.id.cv)
        internal var txtTitle: TextView = itemView.findViewById(R.id.tvTitle)
        internal var rel: RelativeLayout = itemView.findViewById(R.id.rel)
        internal var img: RoundedImageView = itemView.findViewById(R.id.im)
        internal var imgItemPlay: ImageView = itemView.findViewById(R.id.imgItemPlay)
        internal var tvDuration: TextView = itemView.findViewById(R.id.tvDurationItem)

        init {
            rel.setOnClickListener {
                // Every second click shows a loaded interstitial instead of switching the track
                MainActivity.countAdClick++
                if (MainActivity.mInterstitialAd.isLoaded && MainActivity.countAdClick % 2 == 0) {
                    if (MainActivity.mediaPlayer.isPlaying) {
                        (mContext as MainActivity).pauseMp3()
                        // Records whether playback was running when the ad appeared.
                        MainActivity.playAfterAd = true
                    } else {
                        MainActivity.playAfterAd = false
                    }
                    MainActivity.mInterstitialAd.show()
                } else {

                    // The order matters: stop the current track, set up the seek bar for the
                    // clicked position, then start playback.
                    MainActivity.mediaPlayer.stop()
                    (mContext as MainActivity).initializeSeekBar(adapterPosition)
                    mContext.playMp3()
                    MainActivity.position = adapterPosition
                    // adapterPosition is read at click time, so it gives the holder's current row
                    // rather than the row it was bound for.
                    lastSelectedPosition = adapterPosition
                    notifyDataSetChanged()
                }
            }
        }
    }

    companion object {
        internal var id: Int = 0
    }
}
