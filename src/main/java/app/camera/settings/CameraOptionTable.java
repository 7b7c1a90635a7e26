/*
 * Translates camera option values between the text the camera sends in its XML replies and the
 * integer codes the app uses, and gives subclasses a common base for handling camera messages.
 * Each option has a static String-to-Integer table that the first instance's constructor fills,
 * and later instances reuse. Each parse method looks a string up in its table, and each format
 * method scans the same table for the key holding a given value. All tables are static, so every
 * subclass shares them, and they are filled before any instance method can run. parseResultCode
 * reads the rst element of a reply and maps the camera's negative result code onto the app's
 * status code.
 */
package app.camera.settings;

import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

import app.ability.Protocol.DisconnectEvent;
import app.log.Logger;
import app.wifi.control.RequestSender;
import app.wifi.control.WifiXmlProcess;

/**
 * Abstract base for camera message handlers; it holds the XML client and request sender that they
 * use.
 */
abstract class CameraOptionTable {

    /**
     * Process-wide RequestSender that the constructor takes from getInstance; subclasses send
     * camera requests through it.
     */
    protected RequestSender sender = null;
    /**
     * The XML client passed in by the subclass; sendInitMessage posts through its event sink, so
     * it must not be null when that runs.
     */
    protected WifiXmlProcess client = null;

    /**
     * Static so the static mapResultCode can call it; passes message and level unchanged to
     * Logger. Callers in this class pass 0 for errors and 1 for warnings.
     */
    protected static void log(String msg, int level){
        Logger.log(msg, level);
    }

    /** Handles one camera XML message; a handler for a group of them overrides this. */
    public boolean processMessage(Message msg) throws IOException {
        // The base handles nothing and returns false for every message.
        return false;
    }

    protected void sendInitMessage(){
        // Posts a fresh DisconnectEvent on the client's event sink; with a null client this throws
        // NullPointerException.
        DisconnectEvent event = new DisconnectEvent();
        client.getEventSink().post(event);
    }

    /**
     * Reads the rst element and maps it through the result-code table: rst "-7" becomes the int -7
     * and then status 6, and rst "-6" becomes 255.
     */
    public int parseResultCode(Document doc) {
        int rst = 0;
        String rstStr = XmlUtil.getValue(doc, "rst");
        // A reply with no rst element is treated as status 255, the same status the table gives to
        // -6 and -19.
        if(rstStr == null) {
            log("WARNING!! Can't trans string to int fo null String", 1);
            return 255;
        }
        // Integer.valueOf throws NumberFormatException for text that is not a whole number, such
        // as "ok" or "-7 " with a trailing space; that exception is not caught here.
        rst = Integer.valueOf(rstStr);
        // mapResultCode relies on resultCodes having been filled by the constructor.
        return mapResultCode(rst);
    }

    /**
     * Case-insensitive match on "on": "ON" and "On" give true, while null, "off" and any other
     * text give false.
     */
    protected boolean isOn(String str) {
        if(str == null ){
            return false;
        }
        return str.equalsIgnoreCase("on");
    }

    /**
     * Shared by every instance; filled once by initIso and not changed afterwards.
     */
    private static Map<String, Integer> isoValues = null;
    /**
     * The null check makes each later call return at once, so constructing many handlers builds
     * the table only once.
     */
    private void initIso(){
        if(isoValues != null){
            return;
        }

        isoValues = new HashMap<String, Integer>();
        // "auto" is stored as 1, which no numeric ISO entry uses, so it round-trips:
        // parseIso("auto") gives 1 and formatIso(1) gives "auto".
        isoValues.put("auto", 1);
        isoValues.put("100", 100);
        isoValues.put("125", 125);
        isoValues.put("200", 200);
        isoValues.put("400", 400);
        isoValues.put("800", 800);
        isoValues.put("1600", 1600);
        isoValues.put("3200", 3200);
        isoValues.put("6400", 6400);
        isoValues.put("12800", 12800);
        isoValues.put("25600", 25600);
    }

    /**
     * Exact-match lookup: "400" gives 400, but "ISO400" or "Auto" are not keys and fall back to 0
     * after an error log. A null input also misses, since no key is null.
     */
    protected int parseIso(String input){
        Integer value = isoValues.get(input);
        if(value == null){
            log("ERROR!! input " + input + " not element", 0);
            return 0;
        }
        return value;
    }

    /**
     * Reverse lookup by linear scan over the entries. The int input is boxed to Integer, so equals
     * compares by value and formatIso(800) returns "800". All values in this table are distinct,
     * so at most one key can match and HashMap's iteration order does not change the result. A
     * value not in the table, such as 0, yields null after an error log.
     */
    protected String formatIso(int input){
        Iterator entries = isoValues.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    /**
     * Levels "1" to "6" map to the same numbers 1 to 6.
     */
    private static Map<String, Integer> sharpnessLevels = null;
    private void initSharpness(){
        if(sharpnessLevels != null){
            return;
        }

        sharpnessLevels = new HashMap<String, Integer>();
        sharpnessLevels.put("1", 1);
        sharpnessLevels.put("2", 2);
        sharpnessLevels.put("3", 3);
        sharpnessLevels.put("4", 4);
        sharpnessLevels.put("5", 5);
        sharpnessLevels.put("6", 6);
    }

    /**
     * Unlike most parsers here, a miss returns 1, the lowest level, so an input such as "7" or
     * null reads as level 1.
     */
    protected int parseSharpness(String input){
        Integer value = sharpnessLevels.get(input);
        if(value == null){
            log("ERROR!! input " + input + " not element", 0);
            return 1;
        }
        return value;
    }

    /**
     * Reverse of parseSharpness; an input outside 1 to 6, such as 0 or 7, gives null.
     */
    protected String formatSharpness(int input){
        Iterator entries = sharpnessLevels.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> cameraFacings = null;
    private void initCameraFacing(){
        if(cameraFacings != null){
            return;
        }

        cameraFacings = new HashMap<String, Integer>();
        cameraFacings.put("frontview", 0);
        cameraFacings.put("rearview", 1);
    }

    /**
     * A miss falls back to 0, the same value "frontview" maps to, so unknown input reads as
     * frontview.
     */
    protected int parseCameraFacing(String input){
        Integer value = cameraFacings.get(input);
        if(value == null){
            log("ERROR!! input " + input + " not element", 0);
            return 0;
        }
        return value;
    }

    /**
     * Returns "frontview" for 0, "rearview" for 1 and null for any other value.
     */
    protected String formatCameraFacing(int input){
        Iterator entries = cameraFacings.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> networkTypes = null;
    private void initNetworkType(){
        if(networkTypes != null){
            return;
        }

        networkTypes = new HashMap<String, Integer>();
        networkTypes.put("ethernet", 0);
        networkTypes.put("wifi", 1);
    }

    /**
     * A miss returns 0, the value of "ethernet".
     */
    protected int parseNetworkType(String input){
        Integer value = networkTypes.get(input);
        if(value == null){
            log("ERROR!! input " + input + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatNetworkType(int input){
        Iterator entries = networkTypes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> imageSizes = null;
    /**
     * This table is read only in the format direction: codes 0 to 4 map back to the five size
     * names.
     */
    private void initImageSize(){
        if(imageSizes != null){
            return;
        }
        imageSizes = new HashMap<String, Integer>();
        imageSizes.put("LRG", 0);
        imageSizes.put("SM", 1);
        imageSizes.put("TN", 2);
        imageSizes.put("ORG", 3);
        imageSizes.put("CUT", 4);
    }

    /**
     * formatImageSize(3) returns "ORG"; 5 or higher gives null.
     */
    protected String formatImageSize(int input){
        Iterator entries = imageSizes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> wifiStates = null;
    /**
     * Codes run from 0 to 7, with even codes for the _off names and odd codes for the _on names;
     * for example, 5 is "wifi_autonomous_on".
     */
    private void initWifiState(){
        if(wifiStates != null){
            return;
        }
        wifiStates = new HashMap<String, Integer>();
        wifiStates.put("wifi_off", 0);
        wifiStates.put("wifi_on", 1);
        wifiStates.put("wifi_station_off", 2);
        wifiStates.put("wifi_station_on", 3);
        wifiStates.put("wifi_autonomous_off", 4);
        wifiStates.put("wifi_autonomous_on", 5);
        wifiStates.put("wifi_negotiate_off", 6);
        wifiStates.put("wifi_negotiate_on", 7);
    }

    /**
     * Format direction only: formatWifiState(3) gives "wifi_station_on" and 8 gives null.
     */
    protected String formatWifiState(int input){
        Iterator entries = wifiStates.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> dhcpClientStates = null;
    private void initDhcpClient(){
        if(dhcpClientStates != null){
            return;
        }
        dhcpClientStates = new HashMap<String, Integer>();
        dhcpClientStates.put("dhcp_client_off", 0);
        dhcpClientStates.put("dhcp_client_on", 1);
    }

    protected String formatDhcpClient(int input){
        Iterator entries = dhcpClientStates.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> dhcpServerStates = null;
    private void initDhcpServer(){
        if(dhcpServerStates != null){
            return;
        }
        dhcpServerStates = new HashMap<String, Integer>();
        dhcpServerStates.put("dhcp_server_off", 0);
        dhcpServerStates.put("dhcp_server_on", 1);
    }

    protected String formatDhcpServer(int input){

        Iterator entries = dhcpServerStates.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> securityTypes = null;
    /**
     * Codes 0 to 7 are consecutive, 8 has no entry and "UNKOWN" is 9.
     */
    private void initSecurity(){
        if(securityTypes != null){
            return;
        }
        securityTypes = new HashMap<String, Integer>();
        securityTypes.put("OPEN", 0);
        securityTypes.put("WEP_OPEN", 1);
        securityTypes.put("WEP_SHARED", 2);
        securityTypes.put("WPA_AES_PSK", 3);
        securityTypes.put("WPA_TKIP_PSK", 4);
        securityTypes.put("WPA2_AES_PSK", 5);
        securityTypes.put("WPA2_TKIP_PSK", 6);
        securityTypes.put("WPA2_MIXED_PSK", 7);
        securityTypes.put("UNKOWN", 9);
    }

    private static Map<String, Integer> ethernetStates = null;
    private void initEthernetState(){
        if(ethernetStates != null){
            return;
        }
        ethernetStates = new HashMap<String, Integer>();
        ethernetStates.put("ethernet_off", 0);
        ethernetStates.put("ethernet_on", 1);
    }

    protected String formatEthernetState(int input){

        Iterator entries = ethernetStates.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> cameraPositions = null;
    /**
     * Holds the same two view names as cameraFacings, shifted up by one, with "off" taking 0:
     * "rearview" is 1 as a facing but 2 as a position.
     */
    private void initCameraPosition(){
        if(cameraPositions != null){
            return;
        }
        cameraPositions = new HashMap<String, Integer>();
        cameraPositions.put("off", 0);
        cameraPositions.put("frontview", 1);
        cameraPositions.put("rearview", 2);
    }

    /**
     * A miss returns 0, which is the code of "off".
     */
    protected int parseCameraPosition(String str){
        Integer value = cameraPositions.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;

    }

    protected String formatCameraPosition(int input){

        Iterator entries = cameraPositions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> resolutions = null;
    /**
     * The keys use a capital X, so "3840x1920" with a lower-case x misses in parseResolution.
     */
    private void initResolution() {
        if(resolutions != null){
            return;
        }

        resolutions = new HashMap<String, Integer>();
        resolutions.put("3840X1920", 0);
        resolutions.put("1440X720", 1);
    }

    /**
     * Returns 0 both for "3840X1920" and for any unknown string.
     */
    protected int parseResolution(String str){

        Integer value = resolutions.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatResolution(int input){
        Iterator entries = resolutions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> filters = null;
    /**
     * Filter names map to 0 to 8, with "original" at 0, which is also what parseFilter returns for
     * an unknown name.
     */
    private void initFilter(){
        if(filters != null){
            return;
        }
        filters = new HashMap<String, Integer>();
        filters.put("original", 0);
        filters.put("ueno", 1);
        filters.put("fairy", 2);
        filters.put("blacktea", 3);
        filters.put("nightingale", 4);
        filters.put("aqua", 5);
        filters.put("bronze", 6);
        filters.put("bw", 7);
        filters.put("yogurt", 8);
    }

    protected int parseFilter(String str){

        Integer value = filters.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatFilter(int input){

        Iterator entries = filters.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> sourceApps = null;
    /**
     * Codes start at 1; 0 has no name, so formatSourceApp(0) gives null.
     */
    private void initSourceApp(){
        if(sourceApps != null){
            return;
        }
        sourceApps = new HashMap<String, Integer>();
        sourceApps.put("remote", 1);
        sourceApps.put("gallery", 2);
        sourceApps.put("setup", 3);
        sourceApps.put("camera", 4);
        sourceApps.put("action", 5);
        sourceApps.put("app_broadcast", 6);
        sourceApps.put("camera_broadcast", 7);
    }

    /**
     * A miss returns 2, the code of "gallery", not 0.
     */
    protected int parseSourceApp(String str){

        Integer value = sourceApps.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 2;
        }
        return value;
    }

    protected String formatSourceApp(int input){

        Iterator entries = sourceApps.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> photoModes = null;
    /**
     * "photo_none" holds 0, which is also the value parsePhotoMode returns for unknown text.
     */
    private void initPhotoMode(){
        if(photoModes != null){
            return;
        }
        photoModes = new HashMap<String, Integer>();
        photoModes.put("photo_none", 0);
        photoModes.put("photo_single", 1);
        photoModes.put("photo_burst", 2);
        photoModes.put("photo_timelapse", 3);
    }

    protected int parsePhotoMode(String str){

        Integer value = photoModes.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatPhotoMode(int input){

        Iterator entries = photoModes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> videoModes = null;
    private void initVideoMode(){
        if(videoModes != null){
            return;
        }
        // Code 3 is skipped: "video_quick" is 4, so formatVideoMode(3) gives null.
        videoModes = new HashMap<String, Integer>();
        videoModes.put("video_none", 0);
        videoModes.put("video_normal", 1);
        videoModes.put("video_loop", 2);
        videoModes.put("video_quick", 4);
    }

    protected int parseVideoMode(String str){

        Integer value = videoModes.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatVideoMode(int input){

        Iterator entries = videoModes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> videoResolutions = null;
    private void initVideoResolution(){
        if(videoResolutions != null){
            return;
        }
        // Codes step by 16: QVGA 0, VGA 16, HD 32, FHD 48, UHD 64; a code between steps, such as
        // 20, has no name.
        videoResolutions = new HashMap<String, Integer>();
        videoResolutions.put("QVGA", 0);
        videoResolutions.put("VGA", 16);
        videoResolutions.put("HD", 32);
        videoResolutions.put("FHD", 48);
        videoResolutions.put("UHD", 64);
    }

    /**
     * The lookup is case-sensitive, so "hd" misses and reads as 0, the QVGA code.
     */
    protected int parseVideoResolution(String str){

        Integer value = videoResolutions.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatVideoResolution(int input){

        Iterator entries = videoResolutions.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> frameRates = null;
    private void initFrameRate(){
        if(frameRates != null){
            return;
        }
        // Keys are frame-rate strings, but values are indices 0 to 7, not the rates:
        // parseFrameRate("60") gives 3, while formatFrameRate(60) finds no entry and returns null.
        frameRates = new HashMap<String, Integer>();
        frameRates.put("15", 0);
        frameRates.put("25", 1);
        frameRates.put("30", 2);
        frameRates.put("60", 3);
        frameRates.put("90", 4);
        frameRates.put("100", 5);
        frameRates.put("120", 6);
        frameRates.put("200", 7);
    }

    protected int parseFrameRate(String str){

        Integer value = frameRates.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatFrameRate(int input){

        Iterator entries = frameRates.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> aspectRatios = null;
    private void initAspectRatio(){
        if(aspectRatios != null){
            return;
        }
        // Values step by 0x0100: "4:3" maps to 0x0400, which is 1024 in decimal, and the key "0"
        // maps to 0.
        aspectRatios = new HashMap<String, Integer>();
        aspectRatios.put("0", 0x0000);
        aspectRatios.put("1:1", 0x0100);
        aspectRatios.put("2:1", 0x0200);
        aspectRatios.put("3:2", 0x0300);
        aspectRatios.put("4:3", 0x0400);
        aspectRatios.put("16:9", 0x0500);
    }

    /**
     * Public, unlike most parsers here; an unknown ratio such as "21:9" falls back to 0, the value
     * of "0".
     */
    public int parseAspectRatio(String str){

        Integer value = aspectRatios.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    /**
     * formatAspectRatio(4) returns null, because the table holds 0x0400, not 4, for "4:3".
     */
    public String formatAspectRatio(int input){

        Iterator entries = aspectRatios.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> videoFormats = null;
    private void initVideoFormat(){
        if(videoFormats != null){
            return;
        }
        videoFormats = new HashMap<String, Integer>();
        // "mov" is 0x1000 (4096) and "mp4" is 0, which is also the value parseVideoFormat returns
        // for an unknown format.
        videoFormats.put("mp4", 0x0000);
        videoFormats.put("mov", 0x1000);
    }

    public int parseVideoFormat(String str){

        Integer value = videoFormats.get(str);
        if(value == null){
            log("ERROR!! input " + str + " not element", 0);
            return 0;
        }
        return value;
    }

    protected String formatVideoFormat(int input){

        Iterator entries = videoFormats.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    // Camera result codes (negative) mapped to the app's status codes
    private static Map<Integer, Integer> resultCodes = null;
    /**
     * Builds the table on the first call and returns the same map afterwards; the constructor
     * calls it, so mapResultCode finds the table filled.
     */
    private Map<Integer, Integer> getResultCodes(){
        if(resultCodes != null){
            return resultCodes;
        }
        resultCodes = new HashMap<Integer, Integer>();
        // -0 is just the int 0, so rst 0 maps to status 0.
        resultCodes.put(-0, 0);
        resultCodes.put(-1, 1);
        resultCodes.put(-2, 2);
        resultCodes.put(-3, 3);
        resultCodes.put(-4, 4);
        resultCodes.put(-5, 5);
        // Camera codes -7 to -9 shift down by one to 6 to 8, while -6 and -19 both map to 255.
        resultCodes.put(-7, 6);
        resultCodes.put(-8, 7);
        resultCodes.put(-9, 8);
        resultCodes.put(-19, 255);
        resultCodes.put(-6, 255);

        return resultCodes;
    }

    /**
     * Static lookup on the shared table; a code not in it, such as -10 or a positive 1, logs an
     * error and returns 0, the same status as rst 0.
     */
    private static int mapResultCode(int input){

        Integer value = resultCodes.get(input);
        if(value == null) {
            log("ERROR!! input " + input + " not element", 0);
            return 0;
        }
        return value;
    }

    private static Map<String, Integer> playControls = null;
    private void initPlayControl(){
        if(playControls != null){
            return;
        }
        playControls = new HashMap<String, Integer>();
        // playControls and playStates use the same names with different codes: "pause" is 1 here
        // but 0 in playStates.
        playControls.put("pause", 1);
        playControls.put("play", 2);
    }

    /**
     * formatPlayControl(0) has no match and returns null.
     */
    protected String formatPlayControl(int input){
        Iterator entries = playControls.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> playStates = null;
    private void initPlayState(){
        if(playStates != null){
            return;
        }
        playStates = new HashMap<String, Integer>();
        playStates.put("pause", 0);
        playStates.put("play", 1);
    }

    protected String formatPlayState(int input){
        Iterator entries = playStates.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            Integer value = (Integer)entry.getValue();
            if(value.equals(input)){
                return (String)entry.getKey();
            }
        }
        log("ERROR! can't find " + input + " in map", 0);
        return null;
    }

    private static Map<String, Integer> lockStates = null;
    private void initLockState(){
        if(lockStates != null){
            return;
        }
        lockStates = new HashMap<String, Integer>();
        // lockStates and lockCodes hold the same three entries, and each is read only through its
        // parse method.
        lockStates.put("not_exist", 0);
        lockStates.put("unlocked", 1);
        lockStates.put("locked", 2);
    }

    /**
     * Unknown text falls back to 0, the code of "not_exist".
     */
    public int parseLockState(String input){
        Integer value = lockStates.get(input);
        if(value == null){
            log("ERROR!! input " + input + " not element", 0);
            return 0;
        }
        return value;
    }

    private static Map<String, Integer> lockCodes = null;
    private void initLockCode(){
        if(lockCodes != null){
            return;
        }
        lockCodes = new HashMap<String, Integer>();
        lockCodes.put("not_exist", 0);
        lockCodes.put("unlocked", 1);
        lockCodes.put("locked", 2);
    }

    public int parseLockCode(String input){
        Integer value = lockCodes.get(input);
        if(value == null){
            log("ERROR!! input " + input + " not element", 0);
            return 0;
        }
        return value;
    }

    /**
     * Groups table set-up calls; their order does not matter, because each init method touches
     * only its own table.
     */
    private void initCommonMaps() {
        initAspectRatio();
        initFrameRate();
        initVideoFormat();
        initVideoResolution();
    }

    private void initModeMaps() {
        initPhotoMode();
        initVideoMode();
        initSourceApp();
    }

    /**
     * Stores the client, takes the RequestSender singleton, then makes sure every static table
     * exists. Each init step returns at once when its table is already built, so only the first
     * instance does the set-up work and all later instances share those tables.
     */
    protected CameraOptionTable(WifiXmlProcess client) {
        this.client = client;
        sender = RequestSender.getInstance();

        getResultCodes();

        initCommonMaps();
        initModeMaps();
        initIso();
        initCameraFacing();
        initCameraPosition();
        initFilter();
        initSharpness();
        initPlayState();
        initPlayControl();
        initLockState();
        initLockCode();
        initNetworkType();
        initEthernetState();
        initSecurity();
        initWifiState();
        initDhcpServer();
        initDhcpClient();
        initResolution();
        initImageSize();
    }

}
