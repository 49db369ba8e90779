/*
 * Receives Firebase Cloud Messaging pushes and turns their data payload into a system
 * notification. onMessageReceived reads six string fields from the data map, saves them to the
 * "app" SharedPreferences, and passes them on to sendNotification. sendNotification chooses the
 * tap target from type and uses a downloaded image as the large icon, falling back to the app
 * icon. It ensures the channel exists on Android 8 and later, then posts the notification under a
 * fixed id, so each push replaces the previous notification.
 */
package audio.islam.abdullo

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // Called when the messaging library issues a new token or rotates the old one.
        Log.d("fcm", "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        // Only logs the token; nothing is sent anywhere
        Log.d("fcm", "send the token to server: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)


        Log.d("fcm", "data is not null")
        // A key missing from the data map yields null here.
        val type = remoteMessage.data["type"]
        val title = remoteMessage.data["title"]
        val message = remoteMessage.data["message"]
        val appUrl = remoteMessage.data["app_url"]
        val img = remoteMessage.data["image"]
        val bottomTitle = remoteMessage.data["bottom_title"]

        // Each message overwrites the previous one under the same keys.
        val sp = this.getSharedPreferences("app", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString("type", type)
        editor.putString("title", title)
        editor.putString("message", message)
        editor.putString("app_url", appUrl)
        editor.putString("image", img)
        editor.putString("bottom_title", bottomTitle)

        // Only an empty-string type clears the stored title; for example, type "" with title "Hi"
        // stores an empty title. A missing type, which is null, leaves the title as received.
        if (type == "") {
            editor.putString("title", "")
        }
        // apply writes asynchronously, so posting the notification does not wait for the disk.
        editor.apply()

        // A missing message, title, app_url, image or type is passed on as empty; bottom_title may
        // be absent.
        sendNotification(message.orEmpty(), title.orEmpty(), appUrl.orEmpty(), img.orEmpty(), type.orEmpty())

    }

    private fun sendNotification(strBody: String, title: String, appUrl: String, img: String, type: String) {

        val intent: Intent
        // For "package", appUrl is treated as a package id and opened through market:. For "url",
        // it is used as a full URI. Any other type, including empty, opens MainActivity.
        if (type == "package") {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appUrl"))
        } else {
            intent = if (type == "url") {
                Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
            } else {
                Intent(this, MainActivity::class.java)
            }
        }
        val activity = PendingIntent.getActivity(this, 0, intent, 0)


        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // This channel id must match the channel created below, because on Android 8 and later a
        // notification posted to a channel that does not exist is not shown.
        val notificationBuilder = NotificationCompat.Builder(this, "channel_id_abdullo_domla")
                .setContentTitle(title)
                .setContentText(strBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId("channel_id_abdullo_domla")
                .setSmallIcon(R.drawable.app_icon)
                .setColorized(true)
                .setContentIntent(activity)
                .setLargeIcon(getBitmapFromURL(img) ?: BitmapFactory.decodeResource(this.resources, R.drawable.app_icon))

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a channel with an id that already exists is accepted by the system, so this
        // step can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("channel_id_abdullo_domla", "FCM Channel Abdullo Domla", NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableVibration(true)
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(this.applicationContext, R.color.colorPrimary)
            manager.createNotificationChannel(channel)
        }

        // Id 0 is fixed, so each new notification replaces the one already shown.
        manager.notify(0, notificationBuilder.build())

    }

    /**
     * Returns null on any IOException. For example, an empty img makes URL("") throw
     * MalformedURLException, which is an IOException, so the caller falls back to the app icon.
     * decodeStream also gives null when the bytes are not an image.
     */
    fun getBitmapFromURL(src: String): Bitmap? {
        try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // use closes the stream even if decoding throws, and disconnect runs only after a
            // successful decode.
            return input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
        } catch (e: IOException) {
            return null
        }

    }
}
