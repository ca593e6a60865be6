/*
 * Fetches interstitial ads and app-wall entries from a remote ad server and hands them to an
 * AdsCreatedListener. readAdsSummary supplies the app id that the params request needs, fills the
 * shared params with device details and sends an install-tracking request. create asks for ads
 * directly when params are valid and unexpired; otherwise it first downloads an XML params file,
 * copies it into params and calls itself once more. Replies arrive through OperationObserver
 * callbacks, their JSON becomes BluTrumpetAd or BluTrumpetAppWall objects, and each failure in
 * create passes null to the listener.
 */
package com.peldelix.sdk.ads.blutrumpet;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AdProvider;
import com.peldelix.sdk.ads.AdsCreatedListener;
import com.peldelix.sdk.ads.AdsSummaryReader;
import com.peldelix.sdk.ads.AppWallProvider;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Get;
import com.peldelix.sdk.resources.AdsSummary;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Implements the three provider roles over one shared params object, so ads and app walls reuse
 * the same fetched server settings.
 */
public class BluTrumpetProvider implements AdsSummaryReader, AdProvider, AppWallProvider {
    /**
     * Selects the ad unit id, the ad count (1 or 8), the cache preference and how creatives are
     * read.
     */
    public enum Type { InterstitialAd, AppWallAd }

    private static final String TAG = BluTrumpetProvider.class.getCanonicalName();

    /** BluTrumpet's hosts for the params files and the install tracker, the settings peldelix.ads.*. */
    static final String PARAMS_HOST = System.getProperty("peldelix.ads.paramsHost", "https://params.blutrumpet.com/");
    /**
     * Request paths are appended straight after these hosts, so an override must end with a slash
     * like the defaults; both values are read once when the class loads.
     */
    static final String TRACKER_HOST = System.getProperty("peldelix.ads.trackerHost", "https://tracker.blutrumpet.com/");

    /**
     * Shared by every request: readAdsSummary sets the app and device fields, readXmlParams sets
     * the server fields and the creation time.
     */
    protected BluTrumpetParams params = new BluTrumpetParams();

    /**
     * Filled by overridable factory methods during field initialization, so a subclass override
     * runs before that subclass's own fields are set.
     */
    protected XMLParamsProvider xmlParamsProvider = getDefaultXMLParamsProvider();
    protected JSONAdProvider jsonAdProvider = getDefaultJSONAdProvider();

    /**
     * False only while a params request is in flight; every outcome of that request sets it back,
     * and create calls arriving meanwhile get null at once.
     */
    protected boolean shouldRetry = true;
    /**
     * Set after the first app-wall reply is handled, even if it could not be parsed; from then on
     * app-wall requests prefer cached responses.
     */
    protected boolean appWallAdLoaded;

    /**
     * Returns false and leaves params untouched when the summary has no app id. Otherwise it
     * records ANDROID_ID, the OS release, the device model and the default locale's country, sends
     * the tracking request and returns true without waiting for it.
     */
    @Override
    public boolean readAdsSummary(Context context, AdsSummary adsSummary) {
        boolean result = false;
        if (!TextUtils.isEmpty(adsSummary.getBluTrumpetAppId())) {
            params.appId = adsSummary.getBluTrumpetAppId();
            params.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.userOs = Build.VERSION.RELEASE;
            params.userDevice = Build.MODEL;
            params.countryCode = Locale.getDefault().getCountry();
            // Sent on every call that has an app id, with no observer, so its reply is ignored.
            requestInstallationTracking();

            result = true;
        }
        return result;
    }

    @Override
    public void createAd(Context context, AdsCreatedListener adsCreatedListener) {
        create(context, adsCreatedListener, Type.InterstitialAd);
    }

    @Override
    public void createAppWall(Context context, AdsCreatedListener adsCreatedListener) {
        create(context, adsCreatedListener, Type.AppWallAd);
    }

    /**
     * Three branches: ads are requested when params fit the type and are unexpired; otherwise, if
     * no params fetch is running, params are fetched and create runs again; otherwise the listener
     * gets null.
     */
    protected void create(final Context context, final AdsCreatedListener adsCreatedListener, final Type type) {
        if (params.areValid(type) && !params.areExpired()) {
            requestAds(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    try {
                        JSONObject ad = jsonAdProvider.getAds(operation);
                        // Errors thrown by getAds, such as a reply without an ads object, land in
                        // the catch below; readJsonAd itself absorbs JSON errors and may return an
                        // empty list.
                        adsCreatedListener.onAdsCreated(readJsonAd(context, ad, type));
                    } catch (Exception e) {
                        Log.d(TAG, "An error occurred while creating Ads", e);
                        adsCreatedListener.onAdsCreated(null);
                    } finally {
                        if (type == Type.AppWallAd && !appWallAdLoaded) {
                            appWallAdLoaded = true;
                        }
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    Log.d(TAG, "Something went wrong while creating Ads because of a connectivity problem");
                    adsCreatedListener.onAdsCreated(null);
                }
            }, type);
        } else if (shouldRetry) {
            // Cleared before sending so a second create during the fetch falls to the last branch
            // instead of starting another fetch.
            shouldRetry = false;

            requestParams(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    try {
                        readXmlParams(xmlParamsProvider.getParams(operation));
                        // shouldRetry is still false here, so if the new params are still invalid
                        // or expired this call goes straight to the last branch and reports null
                        // rather than fetching params again in a loop.
                        create(context, adsCreatedListener, type);
                        shouldRetry = true;
                    } catch (Exception e) {
                        Log.d(TAG, "An error occurred while retrieving params", e);
                        shouldRetry = true;
                        adsCreatedListener.onAdsCreated(null);
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    Log.d(TAG, "Something went wrong while retrieving params because of a connectivity problem");
                    shouldRetry = true;
                    adsCreatedListener.onAdsCreated(null);
                }
            });
        } else {
            Log.d(TAG, "Something went wrong and you cannot load new params");
            adsCreatedListener.onAdsCreated(null);
        }
    }

    /**
     * Gets the creative index of the most suitable image for a given resolution. Note that the
     * closest image size to the resolution is selected, regardless of whether the image is higher
     * or lower in resolution, and such image is only considered suitable if there exists an image
     * matching the screen's orientation, e.g. for a portrait screen, portrait images are selected
     * instead of landscape ones.
     * @param displaySize Screen resolution
     * @param creatives Array of images
     * @return Creative index of the most suitable image for the screen resolution
     * @throws JSONException when there is an error reading from the JSONObject
     */
    protected int getCreativeIndex(Point displaySize, JSONArray creatives) throws JSONException {
        // Example for a 1080x1920 portrait screen with creatives 1280x720, 720x1280 and 1080x1920:
        // the first is skipped as landscape, the second becomes the pick with distance 360, the
        // third replaces it with distance 0, so 2 is returned.
        int result = -1;
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;
        int minDiff = Integer.MAX_VALUE;
        for (int i = 0; i < creatives.length(); i++) {
            JSONObject creative = creatives.getJSONObject(i);
            // Only widths are compared; heights only decide orientation.
            int diffTemp = Math.abs(displayWidth - creative.getInt("width"));
            // Strict comparison keeps the earlier creative when two are equally close.
            if (diffTemp < minDiff) {
                // Square screens and square creatives pass neither test, so they are never picked;
                // with no match, or an empty array, -1 is returned.
                if (displayWidth > displayHeight && creative.getInt("width") > creative.getInt("height") || // landscape screen
                        displayWidth < displayHeight && creative.getInt("width") < creative.getInt("height")) { // portrait screen
                    minDiff = diffTemp;
                    result = i;
                }
            }
        }
        return result;
    }

    private void requestParams(OperationObserver operationObserver) {
        Get get = new Get();
        get.preferCache = false;
        // Fetched fresh each time; the app id is URL-encoded into the file name.
        get.url = PARAMS_HOST + Uri.encode(params.appId) + ".params.xml";
        get.setObserver(operationObserver);
        OperationHandler.getInstance().sendOperation(get);
    }

    private void requestInstallationTracking() {
        Get get = new Get();
        get.preferCache = false;
        get.url = TRACKER_HOST + "conversion?app_guid=" + Uri.encode(params.appId) + "&udid=" + Uri.encode(params.deviceId);
        OperationHandler.getInstance().sendOperation(get);
    }

    /**
     * Sends nothing, and never calls the observer, when params do not fit the type; create only
     * calls it after the same check passed.
     */
    private void requestAds(OperationObserver operationObserver, Type type) {
        if (params.areValid(type)) {
            // The query is built as name=value pairs, each followed by & except the last, e.g. an
            // interstitial request reads
            // ...arj?auid=<interstitialAuid>&count=1&c.useros=...&country_code=<country>. Values
            // taken from params are URL-encoded, the fixed ones are written as they are.
            String url = params.baseServerUrl + "/ma/1.0/arj?";
            boolean shouldPreferCache = false;

            if (type == Type.InterstitialAd) {
                url += "auid=" + Uri.encode(params.interstitialAuid) + "&";
                url += "count=1&";
                shouldPreferCache = false;
            } else if (type == Type.AppWallAd) {
                url += "auid=" + Uri.encode(params.iconAuid) + "&";
                url += "count=8&";
                // Interstitials always go to the network; app walls use a cached reply once one
                // has been loaded.
                shouldPreferCache = appWallAdLoaded;
            }

            url += "c.useros=" + Uri.encode(params.userOs) + "&";
            url += "c.sdk_version=api-1.0&";
            url += "c.app_wall_type=external&";
            url += "c.userdevice=" + Uri.encode(params.userDevice) + "&";
            url += "c.app_id=" + Uri.encode(params.appId) + "&";
            url += "c.userplatform=" + Uri.encode(params.platform) + "&";
            url += "xid=" + Uri.encode(params.deviceId) + "&";
            url += "country_code=" + Uri.encode(params.countryCode);

            Get get = new Get();
            get.preferCache = shouldPreferCache;
            get.url = url;
            get.setObserver(operationObserver);
            OperationHandler.getInstance().sendOperation(get);
        }
    }

    /**
     * Takes the first element of each tag. A missing tag makes item(0) null and a non-numeric
     * expiry fails Long.parseLong; either exception reaches create's catch, and fields assigned
     * before it stay changed while created keeps its old value.
     */
    private void readXmlParams(Document xmlDoc) {
        params.baseServerUrl = xmlDoc.getElementsByTagName("base-server-url").item(0).getTextContent();
        params.interstitialAuid = xmlDoc.getElementsByTagName("interstitial-auid").item(0).getTextContent();
        params.iconAuid = xmlDoc.getElementsByTagName("icon-auid").item(0).getTextContent();
        params.platform = xmlDoc.getElementsByTagName("platform").item(0).getTextContent();
        params.fileExpiryInterval = Long.parseLong(xmlDoc.getElementsByTagName("file-expiry-interval").item(0).getTextContent());
        params.created = System.currentTimeMillis();
    }

    /**
     * Get a list of ads from a JSONObject.
     * @param context Context for this method to use
     * @param source JSONObject containing ads
     * @param type Type of ad to read
     * @return List of Ads/AppWalls, depending on the type parameter passed to this method. Note
     * the list can be empty
     */
    protected List<Ad> readJsonAd(Context context, JSONObject source, Type type) {
        // Only ads whose type is image, in any letter case, are used. A missing count or ad array
        // ends reading with what has been collected; an error inside one ad skips just that ad. A
        // count of zero or less returns an empty list, and a positive count is not checked against
        // the array length.
        List<Ad> result = new ArrayList<Ad>();
        try {
            if (source.getInt("count") > 0) {
                JSONArray adArray = source.getJSONArray("ad");
                for (int i = 0; i < adArray.length(); i++) {
                    try {
                        JSONObject ad = adArray.getJSONObject(i);

                        if ("image".equalsIgnoreCase(ad.getString("type"))) {
                            switch (type) {
                                case InterstitialAd:
                                    JSONArray creatives = ad.getJSONArray("creative");
                                    int idx = getCreativeIndex(CompatibilityManager.getDisplaySize(context), creatives);
                                    // -1 means no creative matches the screen orientation, so this
                                    // ad is dropped.
                                    if (idx != -1) {
                                        JSONObject creative = (JSONObject) creatives.get(idx);
                                        result.add(new BluTrumpetAd(
                                                context,
                                                creative.getString("media"),
                                                creative.getJSONObject("tracking").getString("impression"),
                                                creative.getJSONObject("tracking").getString("click")));
                                    }
                                    break;
                                case AppWallAd:
                                    JSONArray appWallCreatives = ad.getJSONArray("creative");
                                    // App walls always use the first creative; an empty array
                                    // throws and the ad is skipped.
                                    JSONObject creative = appWallCreatives.getJSONObject(0);
                                    BluTrumpetAppWall aw = new BluTrumpetAppWall(
                                            context,
                                            creative.getString("media"),
                                            creative.getJSONObject("tracking").getString("impression"),
                                            creative.getJSONObject("tracking").getString("click"));
                                    // Title and text are required; a missing one throws and drops
                                    // this entry, since aw is added only after both are set.
                                    aw.setTitle(decodeHtmlEntities(creative.getString("title")));
                                    aw.setText(decodeHtmlEntities(creative.getString("text")));
                                    result.add(aw);
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        // ignore the current one and move on to the next ad, if there is any
                    }
                }
            }
        } catch (JSONException e) {
            // not much we can do about it, not aside from returning the current state of the list
        }
        return result;
    }

    protected XMLParamsProvider getDefaultXMLParamsProvider() {
        return new XMLParamsProvider() {
            // Parses the raw response bytes of the Get as a DOM document; parse errors and a
            // non-Get operation throw to create's catch.
            @Override
            public org.w3c.dom.Document getParams(OperationBase operationBase) throws Exception {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // keep the parser from resolving external entities
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // the platform parser doesn't support these features
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                return db.parse(new ByteArrayInputStream(((Get) operationBase).communication.getResponseBody()));
            }
        };
    }

    protected JSONAdProvider getDefaultJSONAdProvider() {
        return new JSONAdProvider() {
            // Expects a JSON reply with a top-level ads object; anything else throws to create's
            // catch.
            @Override
            public JSONObject getAds(OperationBase operationBase) throws Exception {
                return ((Get) operationBase).communication.getResponseBodyAsJSONObject().getJSONObject("ads");
            }
        };
    }

    /**
     * Html.fromHtml turns entities into characters and drops tags, e.g. "A &amp; B" becomes "A &
     * B".
     */
    protected static String decodeHtmlEntities(String string) {
        return Html.fromHtml(string).toString();
    }

    /**
     * Seams for reading the params document and the ads object out of a finished operation; any
     * exception they throw is caught in create and reported as null.
     */
    interface XMLParamsProvider {
        public Document getParams(OperationBase operationBase) throws Exception;
    }

    interface JSONAdProvider {
        public JSONObject getAds(OperationBase operationBase) throws Exception;
    }
}
