/*
 * Tests MyFirebaseMessagingService.onMessageReceived by passing RemoteMessages built from data
 * maps. Results are read back from the "app" preferences and from the notifications posted via
 * Robolectric's NotificationManager shadow. The expectations are as follows. Data is stored as
 * sent. The notification uses the data's title and message. Type "package" opens the store listing
 * for app_url, "url" opens app_url itself, and other types open MainActivity. The large icon comes
 * from the image URL, or is the app icon when fetching fails.
 */
package audio.islam.abdullo

import android.app.Notification
import android.app.NotificationManager
import android.net.Uri

import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    /**
     * This is a getter, so each read sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications

    private fun receive(data: Map<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").setData(data).build())

    private fun opens(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun packageMessageIsStoredAndNotified() {
        // A 5x3 PNG is encoded in memory. A large icon 5 pixels wide shows the image really came
        // from this server.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Port 0 lets the system pick a free port, which is read back from server.address to build
        // the image URL.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/p.png") { it.sendResponseHeaders(200, png.size().toLong()); it.responseBody.use(png::writeTo) }
        server.start()
        val data = mapOf(
            "type" to "package", "title" to "New app", "message" to "Listen now", "app_url" to "audio.islam.x",
            "image" to "http://localhost:${server.address.port}/p.png", "bottom_title" to "Bottom"
        )
        // The server is stopped in finally even if receive throws. The image must be fetched
        // before receive returns, because the server is gone afterwards.
        try {
            receive(data)
        } finally {
            server.stop(0)
        }
        // Every entry is expected in the preferences exactly as sent, with no extra keys.
        assertEquals(data, service.getSharedPreferences("app", 0).all)
        val notification = notifications.single()
        assertEquals("channel_id_abdullo_domla", notification.channelId)
        assertEquals("New app", shadowOf(notification).contentTitle)
        assertEquals("Listen now", shadowOf(notification).contentText)
        assertEquals(Uri.parse("market://details?id=audio.islam.x"), opens(notification).data)
        assertEquals(5, notification.getLargeIcon().bitmap.width)
    }

    @Test
    fun typeChoosesWhatTheNotificationOpens() {
        val data = mapOf("type" to "url", "title" to "T", "message" to "M", "app_url" to "https://example.org/a", "image" to "")
        receive(data)
        assertEquals(Uri.parse("https://example.org/a"), opens(notifications.single()).data)
        // An image that can't be fetched leaves the app icon as the large icon
        assertEquals(48, notifications.single().getLargeIcon().bitmap.width)

        // single() expects this message's notification to replace the previous one rather than add
        // a second.
        receive(data + ("type" to ""))
        assertEquals(MainActivity::class.java.name, opens(notifications.single()).component!!.className)
        assertEquals("T", shadowOf(notifications.single()).contentTitle)
        // With an empty type, the stored title is expected to be empty even though the
        // notification still shows "T".
        assertEquals("", service.getSharedPreferences("app", 0).getString("title", null))
    }

    @Test
    fun messageWithoutTextOrImageIsStoredAndNotified() {
        // Neither "message" nor "image" is present. Storage and the notification are still
        // expected to happen.
        receive(mapOf("type" to "url", "title" to "T", "app_url" to "https://example.org/a"))
        assertEquals("T", service.getSharedPreferences("app", 0).getString("title", null))
        assertEquals("T", shadowOf(notifications.single()).contentTitle)
    }
}
