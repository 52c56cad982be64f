/*
 * Turns the server's JSON replies into RegisterResponse and LoginResponse objects. Both methods
 * follow one pattern. They read the top-level value and reject it unless it is an object with an
 * errno key. They then copy each optional key that is present into the matching field, leaving
 * absent keys at the object's defaults. The login parser reads one extra key, weekpass.
 */
package com.baidu.sapi;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SapiJSONParser {
    /**
     * Never returns null. Input lacking errno throws JSONException with an empty message,
     * malformed text throws from nextValue, and a top-level array or string fails the cast with
     * ClassCastException.
     */
    public static RegisterResponse parseRegistResponse(String jsonStr) throws JSONException {
        RegisterResponse data = null;
        
        JSONTokener jsonParser = new JSONTokener(jsonStr);  
        if (null != jsonParser) {
            JSONObject rootNode = (JSONObject) jsonParser.nextValue();
            if (rootNode.has(SapiConstants.ResponseJsonKey.ERRNO)) {
                data = new RegisterResponse();
            } else {
                throw new JSONException("");
            }
            // optInt coerces, so "errno": "4" yields 4, while a value that is not a number yields
            // 0, the same value as SUCCESS.
            data.mErrno = rootNode.optInt(SapiConstants.ResponseJsonKey.ERRNO);
            if (rootNode.has(SapiConstants.ResponseJsonKey.NEEDVCODE)) {
                // Only the number 1, or a string that parses to 1, sets the flag; 0, 2 or a
                // non-numeric value leaves it false.
                data.mNeedVerify = (1 == rootNode.optInt(SapiConstants.ResponseJsonKey.NEEDVCODE));
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.VCODESTR)) {
                data.mVcodeStr = rootNode.optString(SapiConstants.ResponseJsonKey.VCODESTR);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.UID)) {
                data.mUid = rootNode.optString(SapiConstants.ResponseJsonKey.UID);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.UNAME)) {
                data.mUname = rootNode.optString(SapiConstants.ResponseJsonKey.UNAME);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.BDUSS)) {
                data.mBduss = rootNode.optString(SapiConstants.ResponseJsonKey.BDUSS);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.PTOKEN)) {
                data.mPtoken= rootNode.optString(SapiConstants.ResponseJsonKey.PTOKEN);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.STOKEN)) {
            	data.mStoken= rootNode.optString(SapiConstants.ResponseJsonKey.STOKEN);
            }   
        }
        
        return data;
    }
    
    /**
     * Same contract as parseRegistResponse: a returned object always has mErrno set, and other
     * fields change only when their key is present.
     */
    public static LoginResponse parseLoginResponse(String jsonStr) throws JSONException {
        LoginResponse data = null;
        
        JSONTokener jsonParser = new JSONTokener(jsonStr);  
        if (null != jsonParser) {
            JSONObject rootNode = (JSONObject) jsonParser.nextValue();
            if (rootNode.has(SapiConstants.ResponseJsonKey.ERRNO)) {
                data = new LoginResponse();
            } else {
                throw new JSONException("");
            }
            data.mErrno = rootNode.optInt(SapiConstants.ResponseJsonKey.ERRNO);
            if (rootNode.has(SapiConstants.ResponseJsonKey.NEEDVCODE)) {
                data.mNeedVerify = (1 == rootNode.optInt(SapiConstants.ResponseJsonKey.NEEDVCODE));
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.VCODESTR)) {
                data.mVcodeStr = rootNode.optString(SapiConstants.ResponseJsonKey.VCODESTR);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.UID)) {
                data.mUid = rootNode.optString(SapiConstants.ResponseJsonKey.UID);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.UNAME)) {
                data.mUname = rootNode.optString(SapiConstants.ResponseJsonKey.UNAME);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.BDUSS)) {
                data.mBduss = rootNode.optString(SapiConstants.ResponseJsonKey.BDUSS);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.PTOKEN)) {
                data.mPtoken= rootNode.optString(SapiConstants.ResponseJsonKey.PTOKEN);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.STOKEN)) {
            	data.mStoken= rootNode.optString(SapiConstants.ResponseJsonKey.STOKEN);
            }
            if (rootNode.has(SapiConstants.ResponseJsonKey.WEEKPASS)) {
                // weekpass goes through optInt like errno, so for example "weekpass": 3 stores 3,
                // matching WeekPassType.VERY_WEEK.
                data.mWeakPass= rootNode.optInt(SapiConstants.ResponseJsonKey.WEEKPASS);
            }
        }
        
        return data;
    }
}
