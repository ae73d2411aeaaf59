package com.dalriro.jsxpro;

import com.dalriro.jsxpro.object.BrokerObject;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.StockIndexObject;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and in-memory caches. Every base URL derives from one server root
 * (R.string.server_root), applied by setServerRoot; callers append the paths ("/quote/",
 * "/jpv1/api.php?q=..." ...).
 */
public class AppConstants {

    // base URLs, all assigned by setServerRoot
    public static String emptyText;
    public static String defaultSearch;
    public static String baseUrl;
    public static String baseServerUrl;
    public static String baseUrlRTDB;
    public static String rawDataUrl;
    public static String PremUrl;
    public static String QUOTE_BASE_URL;
    public static String API_BASE_URL;
    public static String URL_SEARCH;
    public static String URL_SEARCH_STOCK;

    // query credentials: sent as company=, ver=, email=, serial=, machine_id= (charts)
    public static final String loginPassword = "dalriro";
    public static final String appVersion = "1.0";
    public static final String loginEmail = "app@dalriro.example";
    public static final String clientSecret = "jsxpro";
    public static final String clientKey = "jsxpro-chart";

    // in-memory caches
    public static ArrayList<BrokerObject> brokers = new ArrayList<>();
    // codes of /code/?q=stock (stocks) and of /code/ without q (every code, indices too)
    public static ArrayList<CompanyObject> companies = new ArrayList<>();
    public static ArrayList<CompanyObject> companyCodes = new ArrayList<>();
    public static ArrayList<CompanyCheckObject> watchedCompanies = new ArrayList<>();
    public static ArrayList<CompanyCheckObject> selectedCompanies = new ArrayList<>();
    public static ArrayList<StockIndexObject> stockIndexCache = new ArrayList<>();
    public static ArrayList<StockIndexObject> stockIndexes = new ArrayList<>();
    public static List<String> sectorNames = new ArrayList<>();
    public static List<String> industryNames = new ArrayList<>();
    public static String featuredStocks = "";
    public static String sessionToken = "";
    public static boolean notificationsEnabled = true;

    // timers (ms)
    public static final long alertIntervalMs = 60 * 1000;
    public static final long refreshIntervalMs = 60 * 1000;
    public static final int splashDelayMs = 60 * 1000;
    public static final int syncIntervalMs = 15 * 60 * 1000;

    // "action" extras of notification intents, read by ActivityNotificationLoading
    public static final String notificationChannel = "com.jsxpro.dalriro.action.notification";
    public static final String priceAlertChannel = "com.jsxpro.dalriro.action.price_alert";
    public static final String formulaAlertChannel = "com.jsxpro.dalriro.action.fba_alert";
    public static final String newsAlertChannel = "com.jsxpro.dalriro.action.news";
    public static final String stockAlertChannel = "com.jsxpro.dalriro.action.saham";
    public static final String newsUrlKey = "com.jsxpro.dalriro.action.newsurl";

    // preference key of the stored user (saveUserProfile with key "" means this one)
    public static final String profileKeyName = "com.jsxpro.dalriro.user.profile";
    // launcher shortcut action = prefix + stock code
    public static final String shortcutCodePrefix = "com.jsxpro.dalriro.shortcut.code.";

    public static void setServerRoot(String root) {
        emptyText = root;
        defaultSearch = root;
        baseUrl = root;
        baseServerUrl = root;
        baseUrlRTDB = root;
        rawDataUrl = root;
        PremUrl = root;
        QUOTE_BASE_URL = root;
        API_BASE_URL = root;
        URL_SEARCH = root;
        URL_SEARCH_STOCK = root;
    }
}
