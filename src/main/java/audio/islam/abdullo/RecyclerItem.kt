/*
 * Mutable data for one track row; duration defaults to an empty string.
 */
package audio.islam.abdullo

class RecyclerItem(
    var assetName: String,
    var title: String,
    var imgId: Int,
    var duration: String = ""
)
