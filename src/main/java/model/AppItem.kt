package model

/**
 * One row of the other-apps list, read from res/raw/apps.json.
 */
data class AppItem(
    val title: String?,
    val iconName: String?,
    val imageUrl: String?,
    val appPackage: String?,
    val appLink: String?
)
