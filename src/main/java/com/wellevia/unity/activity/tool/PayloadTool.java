/*
 * Reads fields from bridge request payloads and builds the JSON strings sent back. A request is a
 * JSON object holding an "id" and a "value", where "value" is a second JSON document stored as a
 * string. Each parse method reads either the outer level ("id", "message") or this inner level.
 * The generate methods produce small JSON strings that callers place in the "value" of
 * generateResultPayload, which wraps id, value, code and message into the reply. The bean builders
 * turn an inner value into upload, upload-signature or download request objects. Errors are caught
 * and printed, and each method falls back to null, "", false or a partly filled object as
 * described at that method.
 */
package com.wellevia.unity.activity.tool;

import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.bean.open.CosUploadSignatureBean;
import com.wellevia.activity.models.GameUserInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayloadTool {
    /**
     * Key names shared by request parsing and reply building. RESULT_CONTENT_MD5_KEY is spelled
     * "contentMD5" while the request key PAYLOAD_CONTENT_MD5_KEY is "contentMd5", so replies and
     * requests use different casing for the same field.
     */
    public static final String PAYLOAD_URLS_KEY = "urls";
    public static final String PAYLOAD_URL_KEY = "url";
    public static final String PAYLOAD_EXTEND_JSONS_KEY = "extendJsons";
    public static final String PAYLOAD_EXTEND_JSON_KEY = "extendJson";
    public static final String PAYLOAD_EXTEND_DIC_KEY = "extendDic";
    public static final String PAYLOAD_FILE_PATH_KEY = "filePath";
    public static final String PAYLOAD_NEED_ENCRYPT_KEY = "needEncrypt";
    public static final String PAYLOAD_SECURITY_TOKEN_KEY = "securityToken";
    public static final String PAYLOAD_CONTENT_MD5_KEY = "contentMd5";
    public static final String PAYLOAD_CONTENT_LENGTH_KEY = "contentLength";
    public static final String PAYLOAD_CONTENT_FILE_PATH_KEY = "contentFilePath";
    public static final String PAYLOAD_ID_KEY = "id";
    public static final String PAYLOAD_VALUE_KEY = "value";
    public static final String PAYLOAD_SIGNATURE_KEY = "signature";
    public static final String PAYLOAD_BUSINESS_TYPE_KEY = "businessType";
    public static final String PAYLOAD_CUT_RULE_KEY = "cutRule";
    public static final String PAYLOAD_WATERMARK_URL_KEY = "watermarkUrl";
    public static final String PAYLOAD_WATERMARK_RULE_EXTEND_KEY = "watermarkRuleExtend";
    public static final String PAYLOAD_TYPE_LIST_KEY = "typeList";
    public static final String PAYLOAD_REDEEM_CODE_KEY = "redeemCode";
    public static final String PAYLOAD_EXTRA_KEY = "extra";
    public static final String PAYLOAD_RECEIVE_TYPE_KEY = "receiveType";
    public static final String PAYLOAD_ACTIVITY_ID_KEY = "activityId";
    public static final String PAYLOAD_CUSTOM_FILE_NAME_KEY = "customFileName";
    public static final String PAYLOAD_COVER_URL_KEY = "coverUrl";
    public static final String RESULT_CONTENT_MD5_KEY = "contentMD5";
    public static final String PAYLOAD_PATH_PREFIX_KEY = "pathPrefix";
    public static final String PAYLOAD_UUID_KEY = "uuid";
    public static final String PAYLOAD_USERID_KEY = "userId";
    public static final String PAYLOAD_TOKEN_KEY = "token";
    public static final String PAYLOAD_SERVERID_KEY = "serverId";
    /**
     * These reply keys are private and only written by generateResultPayload and
     * generateRedeemJson.
     */
    private static final String PAYLOAD_CODE_KEY = "code";
    private static final String PAYLOAD_MSG_KEY = "message";
    private static final String PAYLOAD_SUCCESS_KEY = "success";
    /**
     * CODE_SUCCESS is the "code" sent on success. Failure replies in GCodeTool pass the SDK's own
     * code rather than CODE_FAIL.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;

    /**
     * Reads "message" from the outer level. It returns null for null or empty input, "" when the
     * text is not JSON or the key is missing, and the value otherwise.
     */
    public static String parseMessagePayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            return jsonObject.optString(PAYLOAD_MSG_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads "id" from the outer level, with the same null and "" fallbacks. GCodeTool passes the
     * result straight to generateResultPayload, where a null id removes the "id" key from the
     * reply.
     */
    public static String parseIdFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            return jsonObject.optString(PAYLOAD_ID_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads from the inner "value" document. It returns null when the payload or its "value" is
     * empty, and "" when either level fails to parse or "signature" is missing.
     */
    public static String parseSignatureFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return null;
            }
            JSONObject value = new JSONObject(valueString);
            return value.optString(PAYLOAD_SIGNATURE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same two-level read and fallbacks as parseSignatureFromPayload, for "businessType".
     */
    public static String parseBusinessTypeFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return null;
            }
            JSONObject value = new JSONObject(valueString);
            return value.optString(PAYLOAD_BUSINESS_TYPE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same two-level read and fallbacks, for "securityToken".
     */
    public static String parseSecurityTokenFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return null;
            }
            JSONObject value = new JSONObject(valueString);
            return value.optString(PAYLOAD_SECURITY_TOKEN_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same two-level read and fallbacks, for "filePath".
     */
    public static String parseFilePathFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return null;
            }
            JSONObject value = new JSONObject(valueString);
            return value.optString(PAYLOAD_FILE_PATH_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns false for every empty or unparsable case. optBoolean also accepts the strings "true"
     * and "false", so {"needEncrypt":"true"} in the inner value yields true.
     */
    public static boolean parseNeedEncryptFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return false;
            }
            JSONObject value = new JSONObject(valueString);
            return value.optBoolean(PAYLOAD_NEED_ENCRYPT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other string readers, every empty or failed case returns "" and never null.
     */
    public static String parseUrlFromPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return "";
            }
            JSONObject value = new JSONObject(valueString);
            return value.optString(PAYLOAD_URL_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Success shorthand with code 0 and a null message. A null message removes the "message" key
     * from the reply instead of writing an empty string.
     */
    public static String generateResultPayload(String id, String value) {
        return generateResultPayload(id, value, CODE_SUCCESS, null);
    }

    /**
     * Example: ("7", "{\"success\":true}", 0, "") gives
     * {"id":"7","value":"{\"success\":true}","code":0,"message":""}. The value stays an escaped
     * string and is not nested as an object. A null id, value or message removes that key.
     */
    public static String generateResultPayload(String id, String value, int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAYLOAD_ID_KEY, id);
            jsonObject.put(PAYLOAD_VALUE_KEY, value);
            jsonObject.put(PAYLOAD_CODE_KEY, code);
            jsonObject.put(PAYLOAD_MSG_KEY, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * "urls" is written as a real JSON array, but "extendJsons" is an array converted to a string,
     * so readers must parse the second one again. If building fails part way, the keys already
     * written are still returned.
     */
    public static String generateUrlsJson(String[] urls, String[] extendJsons) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAYLOAD_URLS_KEY, new JSONArray(urls));
            jsonObject.put(PAYLOAD_EXTEND_JSONS_KEY, new JSONArray(extendJsons).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * "uuid" is written only when non-empty. Any null argument for the other keys leaves that key
     * out.
     */
    public static String generateUrlInfoJson(String uuid, String url, String extendJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jsonObject.put(PAYLOAD_UUID_KEY, uuid);
            }
            jsonObject.put(PAYLOAD_URL_KEY, url);
            jsonObject.put(PAYLOAD_EXTEND_JSON_KEY, extendJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same as generateUrlInfoJson without the extend JSON.
     */
    public static String generateUrlJson(String uuid, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jsonObject.put(PAYLOAD_UUID_KEY, uuid);
            }
            jsonObject.put(PAYLOAD_URL_KEY, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same shape as generateUrlJson, but carries a local file path instead of a URL.
     */
    public static String generateFilePathJson(String uuid, String filePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jsonObject.put(PAYLOAD_UUID_KEY, uuid);
            }
            jsonObject.put(PAYLOAD_FILE_PATH_KEY, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Unlike the plain URL builders, "uuid" is written even when empty. Only a null argument drops
     * a key.
     */
    public static String generateVideoUrlInfoJson(String uuid, String url, String coverUrl, String extendJson) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAYLOAD_URL_KEY, url);
            jsonObject.put(PAYLOAD_UUID_KEY, uuid);
            jsonObject.put(PAYLOAD_COVER_URL_KEY, coverUrl);
            jsonObject.put(PAYLOAD_EXTEND_JSON_KEY, extendJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generateVideoUrlJson(String uuid, String url, String coverUrl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAYLOAD_URL_KEY, url);
            jsonObject.put(PAYLOAD_UUID_KEY, uuid);
            jsonObject.put(PAYLOAD_COVER_URL_KEY, coverUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Produces "{}" when uuid is null or empty, and {"uuid":"..."} otherwise.
     */
    public static String generateFailJson(String uuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uuid)) {
                jsonObject.put(PAYLOAD_UUID_KEY, uuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The length is stored as a decimal string, so 1024 becomes "1024" and not the number 1024.
     * The md5 goes under "contentMD5".
     */
    public static String generateMd5AndLengthJson(String md5, long length, String filePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(RESULT_CONTENT_MD5_KEY, md5);
            jsonObject.put(PAYLOAD_CONTENT_LENGTH_KEY, String.valueOf(length));
            jsonObject.put(PAYLOAD_CONTENT_FILE_PATH_KEY, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Builds an upload request from the inner value. A null or unparsable payload, or one missing
     * "pathPrefix", ends in the catch and returns null. An empty "value" also returns null. Every
     * other field defaults to "".
     */
    public static CosUploadBean generateCosUploadBean(String payload) {
        CosUploadBean uploadBean = null;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return uploadBean;
            }
            JSONObject content = new JSONObject(valueString);
            uploadBean = new CosUploadBean.Builder()
                    .setUuid(content.optString(PAYLOAD_UUID_KEY))
                    .setBusinessType(content.optString(PAYLOAD_BUSINESS_TYPE_KEY))
                    .setCustomFileName(content.optString(PAYLOAD_CUSTOM_FILE_NAME_KEY))
                    .setUploadUrl(content.getString(PAYLOAD_PATH_PREFIX_KEY))
                    .setFilePath(content.optString(PAYLOAD_FILE_PATH_KEY))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * With a positive length, the bytes in data are sent instead of a file path. With zero or a
     * negative length, this falls back to the file-path variant. The length itself is not stored
     * in this bean.
     */
    public static CosUploadBean generateCosUploadBean(String payload, byte[] data, int length) {
        if (length <= 0) {
            LogUtil.e("wp_log_console_wellevia" ,"generateCosUploadBean length=" + length );
            return generateCosUploadBean(payload);
        }
        CosUploadBean uploadBean = null;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return uploadBean;
            }
            JSONObject content = new JSONObject(valueString);
            uploadBean = new CosUploadBean.Builder()
                    .setUuid(content.optString(PAYLOAD_UUID_KEY))
                    .setBusinessType(content.optString(PAYLOAD_BUSINESS_TYPE_KEY))
                    .setCustomFileName(content.optString(PAYLOAD_CUSTOM_FILE_NAME_KEY))
                    .setUploadUrl(content.getString(PAYLOAD_PATH_PREFIX_KEY))
                    .setData(data)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * Every field is optional here, including "pathPrefix". contentLength uses optInt, so a
     * missing or non-numeric value gives 0, and the string "2048" gives 2048.
     */
    public static CosUploadSignatureBean generateCosUploadSignatureBean(String payload) {
        CosUploadSignatureBean uploadBean = null;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return uploadBean;
            }
            JSONObject content = new JSONObject(valueString);
            uploadBean = new CosUploadSignatureBean.Builder()
                    .setUuid(content.optString(PAYLOAD_UUID_KEY))
                    .setBusinessType(content.optString(PAYLOAD_BUSINESS_TYPE_KEY))
                    .setCustomFileName(content.optString(PAYLOAD_CUSTOM_FILE_NAME_KEY))
                    .setUploadUrl(content.optString(PAYLOAD_PATH_PREFIX_KEY))
                    .setContentMD5(content.optString(PAYLOAD_CONTENT_MD5_KEY))
                    .setContentLength(content.optInt(PAYLOAD_CONTENT_LENGTH_KEY))
                    .setFilePath(content.optString(PAYLOAD_FILE_PATH_KEY))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * The length argument overrides any "contentLength" in the payload, and data replaces
     * "filePath". A length of zero or less falls back to the payload-only variant.
     */
    public static CosUploadSignatureBean generateCosUploadSignatureBean(String payload, byte[] data, int length) {
        if (length <= 0) {
            LogUtil.e("wp_log_console_wellevia" ,"generateCosUploadSignatureBean length=" + length );
            return generateCosUploadSignatureBean(payload);
        }
        CosUploadSignatureBean uploadBean = null;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return uploadBean;
            }
            JSONObject content = new JSONObject(valueString);
            uploadBean = new CosUploadSignatureBean.Builder()
                    .setUuid(content.optString(PAYLOAD_UUID_KEY))
                    .setBusinessType(content.optString(PAYLOAD_BUSINESS_TYPE_KEY))
                    .setCustomFileName(content.optString(PAYLOAD_CUSTOM_FILE_NAME_KEY))
                    .setUploadUrl(content.optString(PAYLOAD_PATH_PREFIX_KEY))
                    .setContentMD5(content.optString(PAYLOAD_CONTENT_MD5_KEY))
                    .setContentLength(length)
                    .setData(data)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBean;
    }

    /**
     * Builds a download request. A null, empty or unparsable payload gives null, and each missing
     * field becomes "".
     */
    public static CosDownloadBean generateCosDownloadBean(String payload) {
        CosDownloadBean downloadBean = null;
        try {
            JSONObject jsonObject = new JSONObject(payload);
            String valueString = jsonObject.optString(PAYLOAD_VALUE_KEY);
            if (TextUtils.isEmpty(valueString)) {
                return downloadBean;
            }
            JSONObject content = new JSONObject(valueString);
            downloadBean = new CosDownloadBean.Builder()
                    .setUuid(content.optString(PAYLOAD_UUID_KEY))
                    .setBusinessType(content.optString(PAYLOAD_BUSINESS_TYPE_KEY))
                    .setUrl(content.optString(PAYLOAD_URL_KEY))
                    .setCustomFileName(content.optString(PAYLOAD_CUSTOM_FILE_NAME_KEY))
                    .setPathPrefix(content.optString(PAYLOAD_PATH_PREFIX_KEY))
                    .setReceiveType(0)
                    .setCutRule(content.optString(PAYLOAD_CUT_RULE_KEY))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadBean;
    }

    /**
     * Gives {"success":true} or {"success":false}, which GCodeTool uses as the redeem reply value.
     */
    public static String generateRedeemJson(boolean isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(PAYLOAD_SUCCESS_KEY, isSuccess);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reads a flat JSON object with no outer "value" wrapper. Null or empty input returns an empty
     * GameUserInfo rather than null.
     */
    public static GameUserInfo generateGameUserInfo(String jsonData) {
        GameUserInfo gameUserInfo = new GameUserInfo();
        if (TextUtils.isEmpty(jsonData)) {
            return gameUserInfo;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // All fifteen keys are required. getString turns numbers into strings, but a missing
            // key throws, leaving the setters before it applied and everything after it unset,
            // including extendMap. For example, input lacking "sect" fills appId through
            // offlineDuration only.
            gameUserInfo.setAppId(jsonObject.getString("appId"));
            gameUserInfo.setUid(jsonObject.getString("uid"));
            gameUserInfo.setToken(jsonObject.getString("token"));
            gameUserInfo.setServiceId(jsonObject.getString("serviceId"));
            gameUserInfo.setServiceName(jsonObject.getString("serviceName"));
            gameUserInfo.setRoleId(jsonObject.getString("roleId"));
            gameUserInfo.setRoleName(jsonObject.getString("roleName"));
            gameUserInfo.setRoleLevel(jsonObject.getString("roleLevel"));
            gameUserInfo.setRoleVip(jsonObject.getString("roleVip"));
            gameUserInfo.setGender(jsonObject.getString("gender"));
            gameUserInfo.setOccupation(jsonObject.getString("occupation"));
            gameUserInfo.setUserCharge(jsonObject.getString("userCharge"));
            gameUserInfo.setOfflineDuration(jsonObject.getString("offlineDuration"));
            gameUserInfo.setSect(jsonObject.getString("sect"));
            gameUserInfo.setAvatar(jsonObject.getString("avatar"));

            // optString returns a nested object as its JSON text, so "extendMap" works whether
            // sent as an object or as a JSON string. An empty object leaves extendMap unset.
            String extendMapString = jsonObject.optString("extendMap");
            if (!TextUtils.isEmpty(extendMapString)) {
                JSONObject extendMapObject = new JSONObject(extendMapString);
                if (extendMapObject.length() > 0) {
                    HashMap<String, String> extendMap = new HashMap<>();
                    Iterator<String> iterator = extendMapObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each value is read with getString, so numeric or boolean entries are
                        // stored as their string form.
                        String value = extendMapObject.getString(key);
                        extendMap.put(key, value);
                    }
                    gameUserInfo.setExtendMap(extendMap);
                }
            }
        } catch (Exception e) {
            // Unlike the other methods, this logs only the exception message and returns the
            // partly filled object.
            LogUtil.e("wp_log_console_wellevia", "GameUserInfo: " + e.getMessage());
        }
        return gameUserInfo;

    }
}
