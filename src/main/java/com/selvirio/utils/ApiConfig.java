/*
 * Holds process-wide configuration and shared state as static members: API endpoint strings,
 * in-memory model lists, layout sizes, flags, paging values and ad identifiers. The base address
 * comes from the "hdthemes.api" system property, with a built-in default, and is read once when
 * the class loads. Every endpoint string is computed from it at that same moment, so later changes
 * to baseUrl do not reach them. Most endpoints end in "=" or "page=", so callers append an id,
 * page number or search text.
 */
package com.selvirio.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class ApiConfig implements Serializable {

   /**
    * The default ends with a slash, so each constant below appends its path straight on. Java runs
    * static initialisers in declaration order, so this field must stay above the constants that
    * read it.
    */
   private static String baseUrl = System.getProperty("hdthemes.api", "https://wallpapers.example/panelios/HDwallpaper/php_web_services/");

    public static final String homeUrl = baseUrl + "api2.php?home";
    /**
     * Paged list endpoint. For example, latestWallpapersUrl + 2 requests the second page.
     */
    public static final String latestWallpapersUrl = baseUrl + "api2.php?latest&page=";
    public static final String latestThemesUrl = baseUrl + "api2.php?latest_theme&page=";
    public static final String latestGifsUrl = baseUrl + "api2.php?latest_gif&page=";
    public static final String wallpaperMostViewedUrl = baseUrl + "api2.php?get_wallpaper_most_viewed&page=";
    public static final String themeMostViewedUrl = baseUrl + "api2.php?get_theme_most_viewed&page=";
    public static final String wallpaperMostDownloadedUrl = baseUrl + "api2.php?get_wallpaper_most_downloaded&page=";
    public static final String themeMostDownloadedUrl = baseUrl + "api2.php?get_theme_most_downloaded&page=";
    public static final String gifWallpaperMostViewedUrl = baseUrl + "api2.php?get_gif_wallpaper_most_viewed&page=";
    public static final String wallpaperMostRatedUrl = baseUrl + "api2.php?get_wallpaper_most_rated&page=";
    public static final String themeMostRatedUrl = baseUrl + "api2.php?get_theme_most_rated&page=";
    public static final String gifWallpaperMostRatedUrl = baseUrl + "api2.php?get_gif_wallpaper_most_rated&page=";
    /**
     * The caller appends a category id. The id, download, search and rate endpoints below work the
     * same way.
     */
    public static final String categoryUrl = baseUrl + "api2.php?cat_id=";
    public static final String wallpaperDownloadUrl = baseUrl + "api2.php?wallpaper_download_id=";
    public static final String themeDownloadUrl = baseUrl + "api2.php?theme_download_id=";
    public static final String gifDownloadUrl = baseUrl + "api2.php?gif_download_id=";
    public static final String searchWallpaperUrl = baseUrl + "api2.php?search_text=";
    public static final String searchThemeUrl = baseUrl + "api2.php?search_theme_text=";
    public static final String searchGifUrl = baseUrl + "api2.php?gif_search_text=";
    public static final String categoryListUrl = baseUrl + "api2.php?cat_list";
    public static final String rateWallpaperUrl = baseUrl + "api2.php?wallpaper_rate&post_id=";
    public static final String rateThemeUrl = baseUrl + "api2.php?theme_rate&post_id=";
    public static final String rateGifUrl = baseUrl + "api2.php?gif_rate&post_id=";
    public static final String getWallpaperRateUrl = baseUrl + "api2.php?get_wallpaper_rate&post_id=";
    /**
     * This holds exactly the same string as getWallpaperRateUrl.
     */
    public static final String getWallpaperRatingUrl = baseUrl + "api2.php?get_wallpaper_rate&post_id=";
    public static final String getGifRateUrl = baseUrl + "api2.php?get_gif_rate&post_id=";
    /**
     * This is the bare script address with no query string.
     */
    public static final String apiUrl = baseUrl + "api2.php";
    public static final String wallpaperIdUrl = baseUrl + "api2.php?wallpaper_id=";
    public static final String themeIdUrl = baseUrl + "api2.php?theme_id=";
    public static final String gifIdUrl = baseUrl + "api2.php?gif_id=";
    /**
     * This points at the images folder beside the script, not at the API script.
     */
    public static final String imagesUrl = baseUrl + "images/";

    /**
     * These are public mutable lists that any code can replace or modify. They live for the whole
     * process.
     */
    public static ArrayList<com.selvirio.models.Wallpaper> wallpapers = new ArrayList<>();
    public static ArrayList<com.selvirio.models.Theme> themes = new ArrayList<>();
    public static ArrayList<com.selvirio.models.Gif> gifs = new ArrayList<>();
    /**
     * Both stay 0 until some caller assigns a measured cell size.
     */
    public static int cellWidth = 0;
    public static int cellHeight = 0;
    public static Boolean isRefreshing = false;
    public static String searchQuery = "";
    public static Boolean showAds = true;
    public static Boolean notificationsEnabled = true;
    /**
     * Paging values start at a size of 5 and an index of 0.
     */
    public static int pageSize = 5;
    public static int lastPageIndex = 0;

    public static String adAppId = "pub-0000000000000000";
    public static String adUnitIdBanner = "ca-app-pub-0000000000000000/0000000000";
    public static String adUnitIdInterstitial = "ca-app-pub-0000000000000000/1111111111";
    /**
     * This stays null until an ad is assigned.
     */
    public static com.selvirio.models.AdItem interstitialAd = null;

}
