/*
 * Turns a server JSON reply into a PageInfo keyed on its numeric code field. handleStatusCode
 * settles -6, -500 and -501 first, and the last two also post an SSOLoginEvent on the default
 * EventBus; otherwise code 1 is success and any other code is a failure. maxRetries is used as an
 * outcome tag (1 success, 2 parse error, 3 failure, 4 session event, -6 as is), and priority holds
 * the code.
 */
package com.dallavan.common.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.common.R;
import com.dallavan.common.model2.PageInfo;

import org.greenrobot.eventbus.EventBus;

class ResponseParser {
    private static String properties = "properties";

    private static class SingletonHolder {
        private static final ResponseParser INSTANCE = new ResponseParser();
    }

    private ResponseParser() {
    }

    public static ResponseParser getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // 此解析方法只处理服务器返回标准数据格式，也就是包含code和msg数据，否则，请以其他的方式进行解析
    PageInfo parse(String data) {
        // A null string skips parsing and returns this PageInfo with no fields set here.
        PageInfo info = new PageInfo();
        if (data != null) {
            try {
                JSONObject json = JSON.parseObject(data);
                // A missing code gives -88, which falls into the failure branch: {"msg":"x"}
                // yields priority -88, maxRetries 3, hint "x".
                int code = parseCode(json);
                info.priority = code;// 给服务器返回的状态码赋值，这个属性会通过回调传递给外界

                // A non-null result replaces info, so these codes skip the data and msg handling.
                PageInfo pageInfo = handleStatusCode(code, json);
                if (pageInfo != null) {
                    return pageInfo;
                }

                if (code == 1) {
                    info.maxRetries = 1;// 操作成功
                    if (json.containsKey("data")) {
                        info.title = json.getString("data");
                        // data is kept as raw JSON text, except that an empty object becomes null.
                        if (info.title.equals("{}")) {
                            info.title = null;
                        }
                    } else {
                        info.hint = "";
                    }
                    // 兼容msg和message两个字段，msg优先
                    if (json.containsKey("msg") && !json.getString("msg").isEmpty()) {
                        info.hint = json.getString("msg");
                    } else if (json.containsKey("message") && !json.getString("message").isEmpty()) {
                        info.hint = json.getString("message");
                    }
                    if (json.containsKey(properties)) {
                        info.iconUrl = json.getString(properties);
                    }
                } else {
                    info.maxRetries = 3;//结果为失败，获取msg
                    // Unlike the success branch, an empty msg is still used here, and message is
                    // read only when msg is absent.
                    if (json.containsKey("msg")) {
                        info.hint = json.getString("msg");

                    } else if (json.containsKey("message")) {
                        info.hint = json.getString("message");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception, such as a string that is not JSON, ends here with maxRetries 2
                // and keeps only the fields set before the throw.
                info.maxRetries = 2;// 解析错误
            }
        }
        return info;
    }

    private PageInfo handleStatusCode(int code, JSONObject json) {
        PageInfo info = new PageInfo();
        info.priority = code;
        if (code == -6) {
            info.maxRetries = -6;
            if (json.containsKey("msg")) {
                info.hint = json.getString("msg");
            }
            return info;
        }
        // -500 and -501 post the same event name and differ only in the message text.
        if (code == -500) {
            EventBus.getDefault()
                    .post(new Event("SSOLoginEvent",
                            ResourceUtils.getString(R.string.common_account_conflict)));
            info.maxRetries = 4;
            return info;
        }
        if (code == -501) {
            EventBus.getDefault()
                    .post(new Event("SSOLoginEvent",
                            ""));
            info.maxRetries = 4;
            return info;
        }
        return null;
    }

    private int parseCode(JSONObject json) {
        if (json != null) {
            if (json.containsKey("code")) {
                return json.getIntValue("code");
            } else {
                return -88;
            }
        } else {
            return -88;
        }
    }
}
