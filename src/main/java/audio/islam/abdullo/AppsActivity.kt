/*
 * Shows a fixed list of other apps in a vertical list, and tapping a row opens that app's store
 * page. onCreate inflates the layout, gives the RecyclerView a LinearLayoutManager, and sets an
 * AppsAdapter built with this activity as its context. The adapter fills its list once, in its
 * init block, so the count and order never change afterwards. Each bound row reads its title, icon
 * and package id from the MyApps entry at its position. A tap first tries a market: URI, and if
 * nothing can handle that, it opens the same package id on the store's web page.
 */
package audio.islam.abdullo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AppsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apps)
        val rec = findViewById<RecyclerView>(R.id.recApps)
        // Without a layout manager the RecyclerView lays out no rows.
        rec.layoutManager = LinearLayoutManager(this)
        // The adapter starts its store intents through this activity context.
        rec.adapter = AppsAdapter(this)
    }

    /**
     * Binds the MyApps entries to rows of the apps_it layout, one row per entry, in list order.
     */
    class AppsAdapter(private val mContext: Context) :
        RecyclerView.Adapter<AppsAdapter.ViewHolder>() {
        /**
         * Assigned only in the init block at the end of the class, and each entry's index is its
         * row position.
         */
        private val listItem: MutableList<MyApps>
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.apps_it, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.txtTitle.text = listItem[position].title
            holder.imgApp.setImageResource(listItem[position].img)

            // The listener captures the bind-time position, which stays correct because the list
            // never changes after construction.
            holder.root.setOnClickListener {
                try {
                    // The market: scheme needs a store app to handle it, and when none is
                    // installed startActivity throws ActivityNotFoundException.
                    mContext.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + listItem[position].packageId)
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    // The fallback uses the same package id as a web page, which a browser can
                    // open.
                    mContext.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + listItem[position].packageId)
                        )
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            // This is always nine, the number of entries added in the init block.
            return listItem.size
        }

        /**
         * Looks up the three child views once per holder, so binding does not search the view tree
         * again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtTitle: TextView
            var root: View
            val imgApp: ImageView

            init {
                txtTitle = itemView.findViewById(R.id.tvTitleApp)
                root = itemView.findViewById(R.id.relroot)
                imgApp = itemView.findViewById(R.id.imgApp)
            }
        }

        /**
         * The order of the add calls here is the display order, and this block is the only place
         * that sets what the screen lists.
         */
        init {
            listItem = ArrayList()
            listItem.add(
                MyApps(
                    "Sahobai kiromlar (1-qism)- Abdullo Domla Mp3",
                    R.drawable.ic_sah1,
                    "audio.islam.sahobai_kiromlar"
                )
            )
            listItem.add(
                MyApps(
                    "Sahobai kiromlar (2-qism)- Abdullo Domla Mp3",
                    R.drawable.ic_sah2,
                    "audio.islam.sahobai_kiromlar2"
                )
            )
            listItem.add(
                MyApps(
                    "Sahobai kiromlar (3-qism)- Abdullo Domla Mp3",
                    R.drawable.ic_sah3,
                    "audio.islam.sahobai_kiromlar3"
                )
            )
            listItem.add(
                MyApps(
                    "Buyuklarning Sirlari (1-qism)- Abdulloh Domla",
                    R.drawable.ic_buyuklar1,
                    "audio.islam.buyuklarning_sirlari"
                )
            )
            listItem.add(
                MyApps(
                    "Buyuklarning Sirlari (2-qism)- Abdulloh Domla",
                    R.drawable.ic_buyuklar2,
                    "audio.islam.buyuklar_sirlari_2"
                )
            )
            listItem.add(
                MyApps(
                    "Shayx Muhammad Sodiq Muhammad Yusuf maruzalari MP3",
                    R.drawable.ic_shayx,
                    "audio.islam.shayx_muhammad_sodiq"
                )
            )
            listItem.add(
                MyApps(
                    "Taomlar Retsepti 2020",
                    R.drawable.ic_taomlar,
                    "samplecoder.tj.taomlar"
                )
            )
            listItem.add(
                MyApps(
                    "Ruscha - O'zbekcha So'zlashgich (+ darslar)",
                    R.drawable.ic_ru_uz_phrasebook, "tj.samplecoder.rusuzphrasebook"
                )
            )
            listItem.add(
                MyApps(
                    "Русча - Ўзбекча Аудио - Диалоглар (Офлайн)",
                    R.drawable.ic_ruuz_audio, "uz.samplecoder.ruuzaudio"
                )
            )
        }
    }

    /**
     * img is a drawable resource id; packageId holds a package name such as
     * "audio.islam.sahobai_kiromlar".
     */
    data class MyApps(val title: String, val img: Int, val packageId: String)
}
