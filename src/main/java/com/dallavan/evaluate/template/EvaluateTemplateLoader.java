/*
 * Fetches the evaluation template from the server and, when the service is on, opens the edit
 * screen with it. loadTemplate shows a cancellable loading dialog and reuses one ApiRequest across
 * calls. On success it parses the response into EvaluateTemplateVo and stops with a toast when
 * parsing gives null or the service is off. Otherwise it passes the template as JSON, together
 * with the order and doctor details, to the edit screen. LoadingFinishListener closes the dialog
 * when the request finishes, and cancelRequest stops a pending request.
 */
package com.dallavan.evaluate.template;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.evaluate.model.EvaluateTemplateVo;

/**
 * 评价模板加载器
 */
public class EvaluateTemplateLoader {
    /**
     * Created on the first load and reused afterwards, so a second loadTemplate call reconfigures
     * the same request object.
     */
    private ApiRequest request;

    /**
     * 加载评价模板
     */
    public void loadTemplate(BaseLoadingActivity activity,
                             String hisOrderNo,
                             String doctorCode,
                             String doctorName) {
        // On the first call the dialog appears before the request exists; the lambda reads the
        // field only when it runs, so a cancel then targets the request created just below.
        activity.showLoadingDialog(() -> RequestCanceller.cancel(request));

        if (request == null) {
            request = new ApiRequest();
        }
        request.setUrl("auth/evaluation/getEvaluationTemplate")
                .addParam("templateId", "2")
                .setSuccessListener((call, response, extra) -> {
                    EvaluateTemplateVo vo = JSON.parseObject(response, EvaluateTemplateVo.class);
                    if (vo == null) {
                        ToastUtils.showLongToast("评价模板获取失败");
                        return;
                    }
                    if (!vo.turnOnEvaluateService()) {
                        ToastUtils.showLongToast("暂未开启评价功能");
                        return;
                    }
                    // The template id 2 sent as the request parameter is passed on again, so the
                    // edit screen is tied to the same template as the parsed JSON.
                    ARouter.getInstance().build("/evaluate/EvaluateEditActivity")
                            .withString("templateJson", JSONObject.toJSONString(vo))
                            .withInt("evaluateTemplateId", 2)
                            .withString("hisOrderNo", hisOrderNo)
                            .withString("doctorCode", doctorCode)
                            .withString("doctorName", doctorName)
                            .navigation();
                })
                .setFailListener((code, message) -> ToastUtils.showLongToast(message))
                .setFinishListener(LoadingFinishListener.forActivity(activity))
                .get();
    }

    public void cancelRequest() {
        RequestCanceller.cancel(request);
    }
}
