package com.fenterex.player.data

/**
 * Configurația transmisă de panel.
 */
data class PanelConfig(
    val appName: String,
    val minVersion: Int,
    val latestVersion: Int,
    val latestVersionName: String,
    val updateNotes: String,
    val forceUpdate: Boolean,
    val updateUrl: String,
    val supportUrl: String,
    val detectedCountry: String?,
    val dnsServers: List<DnsServer>,
    val announcements: List<Announcement>,
    // Pragurile (în zile) pentru avertismentul de expirare
    val expiryWarningDays: List<Int>,
    // Cuvinte-cheie pentru filtrul adult
    val adultKeywords: List<String>,
    // URL test viteză
    val speedtestUrl: String,
)
